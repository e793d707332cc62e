/*
 * Plays a Bukkit sound at the executing player's location, as a Spring component registered only
 * alongside a DefaultCommandService bean. Sound constant names are computed once per instance and
 * offered for the first argument. Execution requires a player sender and at least one argument,
 * and resolves the sound name case-insensitively. It then reads optional volume and pitch, plays
 * the sound through the world, and reports the sound name in a translated message.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.send;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class SendSoundCommand extends BukkitCommand {

    /**
     * Built once when the component is constructed and returned unchanged for every first-argument
     * completion.
     */
    private final List<String> sounds = Stream.of(Sound.values()).map(Enum::name).collect(Collectors.toList());

    public SendSoundCommand() {
        // Passes the command name, the permission node and a third string, sendsound, to
        // BukkitCommand.
        super("sound", "drasavel.libs.command.sound", "sendsound");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {

        final String[] args = event.getArgs();

        if (args.length == 1) {

            return sounds;
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {

        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();

        event.requireSenderPlayer();
        event.requireSize(1);

        final Player player = (Player) sender;
        Sound sound = null;

        try {
            // Upper-casing makes the lookup case-insensitive. An unknown name throws, and the
            // catch reports a bad value and stops.
            sound = Sound.valueOf(args[0].toUpperCase());
        } catch (Exception e) {
            event.sendBadValue(args[0]);
            return;
        }

        // Volume and pitch default to 1. For example "<sound> 2 0.5" gives volume 2.0 and pitch
        // 0.5, each parsed as a double and narrowed to float.
        float volume = 1, pitch = 1;

        if (args.length > 1) {
            volume = (float) event.parseDouble(args[1]);
        }

        if (args.length > 2) {
            pitch = (float) event.parseDouble(args[2]);
        }

        // Played through the World rather than the Player, so players near that location hear it
        // as well.
        player.getWorld().playSound(player.getLocation(), sound, volume, pitch);

        // The language here comes from the player's Session, and %name% is replaced with the sound
        // constant's name.
        player.sendMessage(Message.getTranslation("проигрывание_звука", Session.getSession(player).getLang())
                .replace("%name%", sound.name()));
    }
}
