/*
 * Spawns a particle effect at the sending player's own position, as a Spring component registered
 * only alongside a DefaultCommandService bean. Tab completion offers every Particle constant for
 * the first argument and true/false for the second, and otherwise sends a raw hint string.
 * Execution parses up to seven positional arguments (particle, force flag, count, three offsets,
 * speed), each with a default when absent. It collects any further arguments as integers and
 * passes everything, with the player's coordinates, to the object returned by NMS.getSender().
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.send;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.NMS;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class SendParticleCommand extends BukkitCommand {

    /**
     * Suggestions for the second argument, which is parsed as the force flag.
     */
    private final List<String> args2 = Arrays.asList("true", "false");

    public SendParticleCommand() {
        super("sendparticle", "drasavel.libs.command.sendparticle");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {

        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();

        switch (args.length) {
            case 1:
                // The name list is rebuilt from Particle.values() on every completion request at
                // this position.
                return Stream.of(Particle.values()).map(Enum::name).collect(Collectors.toList());
            case 2:
                return args2;
            default:

                sender.sendMessage("key:подсказка_введите_число");
                return null;
        }
    }

    @Override
    public void execute(CommandEvent event) {

        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();

        event.requireSenderPlayer();

        // With no arguments only the usage line is shown; the player-sender check above has
        // already run by this point.
        if (args.length == 0) {

            sender.sendMessage("§7/sendparticle [particle] <bool> <count> <offsetx> <offsety> <offsetz> <speed> <parameters...>");
            return;
        }

        Particle particle = null;

        try {
            // Upper-casing lets "flame" match FLAME. An unknown name makes valueOf throw, and the
            // catch below reports the value as not found.
            particle = Particle.valueOf(args[0].toUpperCase());
        } catch (Exception e) {

            event.sendValueNotFound(args[0]);
            return;
        }

        if (particle == null) {

            event.sendValueNotFound(args[0]);
            return;
        }

        // Defaults for omitted arguments: "/sendparticle flame" sends FLAME with force true, count
        // 0, zero offsets, speed 0 and an empty parameter array.
        boolean force = true;

        if (args.length > 1) {
            force = event.parseBoolean(args[1]);
        }

        int count = 0;

        if (args.length > 2) {
            count = event.parseInt(args[2]);
        }

        double offsetX = 0, offsetY = 0, offsetZ = 0;

        if (args.length > 3) {
            offsetX = event.parseDouble(args[3]);
        }

        if (args.length > 4) {
            offsetY = event.parseDouble(args[4]);
        }

        if (args.length > 5) {
            offsetZ = event.parseDouble(args[5]);
        }

        double speed = 0;
        if (args.length > 6) {
            speed = event.parseDouble(args[6]);
        }

        // Every argument after the speed is an extra integer particle parameter
        final List<Integer> parameters = new ArrayList<>(args.length);

        // Index 7 is the first argument after the speed. For example, with speed at index 6
        // followed by "1 2" at indexes 7 and 8, the parameters are [1, 2].
        for (int i = 7; i < args.length; i++) {

            parameters.add(event.parseInt(args[i]));
        }

        // The boxed list is copied element by element into a primitive int array, which is the
        // form the sendParticle call below receives.
        final int parametersArray[] = new int[parameters.size()];

        int i = 0;
        for (final Integer parameter : parameters) {

            parametersArray[i++] = parameter;
        }

        final Player player = (Player) sender;
        // The position comes from the sender, so the effect is always placed where the executing
        // player stands.
        final Location loc = player.getLocation();

        NMS.getSender().sendParticle(player, particle, force, loc.getX(), loc.getY(), loc.getZ(), count, offsetX, offsetY, offsetZ, speed, parametersArray);
        player.sendMessage("key:эффект_отправен");
    }
}
