/*
 * Handles the admin experience command by requiring a player sender and then dispatching on the
 * first argument, with each branch returning once it has replied. The add, take, set and info
 * branches resolve the named player's session and pass it to ExperienceService.getExperience, then
 * act on the experience record handed to the callback. The setnpc and removenpc branches pass a
 * copy of the sender's own location to the service. With no arguments the sender gets help, and a
 * first argument that matches no branch gets the argument-not-found reply.
 */
package net.drasavel.bukkit.service.player.experience.command;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandExperienceAdmin extends BukkitCommand {

    @Autowired
    private ExperienceService experienceService;

    /**
     * Suggested only for the first argument, and tab returns this same list instance every time.
     */
    private final List<String> subCommands = Arrays.asList("add", "take", "set", "info", "setnpc", "removenpc");

    public CommandExperienceAdmin() {
        super("expadm", "drasavel.admin.command.expadm");
    }

    @Override
    @Nullable
    public List<String> tab(CommandEvent event) {
        // event.size() of 1 means the first argument is being typed; for any later argument
        // nothing is suggested from here.
        if (event.size() == 1)
            return subCommands;
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // The NPC branches read event.getPlayer().getLocation(), which needs a player sender, so
        // this check comes before any branch.
        event.requireSenderPlayer();
        CommandSender sender = event.getSender();
        String[] args = event.getArgs();

        if (args.length == 0) {
            sendCommandHelp(event.getSession());
            return;
        }

        // setnpc and removenpc take no further arguments, and the NPC position is wherever the
        // sender is standing.
        if (event.has(0, "setnpc")) {
            experienceService.addNPC(event.getPlayer().getLocation().clone());
            sender.sendMessage(Message.getTranslation("experience.admin.npc.set", event.getSenderLang()));
            return;

        }
        if (event.has(0, "removenpc")) {
            experienceService.removeNPC(event.getPlayer().getLocation().clone());
            sender.sendMessage(Message.getTranslation("experience.admin.npc.remove", event.getSenderLang()));
            return;
        }

        if (event.has(0, "add")) {
            // Needs "add <player> <amount>". The amount is parsed before the lookup, so a
            // non-numeric amount gets the bad-value reply and changes nothing.
            if (args.length > 2) {
                int amount = event.parseInt(event.arg(2));
                experienceService.getExperience(Session.getSession(event.arg(1)), experiencePlayer -> {
                    int newExp = experiencePlayer.addExperienceNotMultiplier(amount);
                    // The reply is built inside the callback so it can report the total returned
                    // by addExperienceNotMultiplier rather than the amount added.
                    sender.sendMessage(Message.getTranslation("опыт_добавлен", event.getSenderLang(), "{player}", event.arg(1), "{exp}", String.valueOf(newExp)));
                });
            } else {
                sender.sendMessage("key:не_указано_сколько");
            }
            return;
        }
        if (event.has(0, "take")) {
            // args.length > 2 means both the player name and the amount are present, as in take
            // <player> 50, which has three arguments.
            if (args.length > 2) {
                int amount = event.parseInt(event.arg(2));
                experienceService.getExperience(Session.getSession(event.arg(1)), experiencePlayer -> {
                    experiencePlayer.takeExperience(amount);
                });
                // Unlike add, this confirmation is sent after the getExperience call returns
                // rather than from inside the callback, so it does not depend on the change having
                // run.
                sender.sendMessage("key:опыт_забран");
            } else {
                sender.sendMessage("key:не_указано_сколько");
            }
            return;
        }

        if (event.has(0, "set")) {
            if (args.length > 2) {
                int amount = event.parseInt(event.arg(2));
                experienceService.getExperience(Session.getSession(event.arg(1)), experiencePlayer -> {
                    experiencePlayer.setExperience(amount);
                });
                sender.sendMessage("key:опыт_установлен");
            } else {
                sender.sendMessage("key:не_указано_сколько");
            }
            return;
        }

        if (event.has(0, "info")) {
            // info needs only the player name, so one argument after the subcommand is enough.
            if (args.length > 1) {
                experienceService.getExperience(Session.getSession(event.arg(1)), experiencePlayer -> {
                    // Reports level, current experience, experience still needed for the next
                    // level and the multiplier, all read from the record handed to the callback.
                    sender.sendMessage(Message.getTranslation("инфо_о_опыте", event.getSenderLang(), "{player}", event.arg(1), "{level}", String.valueOf(experiencePlayer.getLevel()),
                            "{experience}", String.valueOf(experiencePlayer.getExperience()), "{need}", String.valueOf(experiencePlayer.getNeedExperienceToNextLevel()),
                            "{multiplier}", String.valueOf(experiencePlayer.getMultiplier())));
                });
            } else {
                sender.sendMessage("key:не_указан_игрок");
            }

            return;
        }

        event.sendArgumentNotFound();
    }

}
