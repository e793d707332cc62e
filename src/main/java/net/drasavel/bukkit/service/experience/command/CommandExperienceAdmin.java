/*
 * Handles the admin experience command by matching the first argument against a fixed chain of
 * subcommand checks, where each branch replies to the sender and returns. setnpc and removenpc
 * pass the sender's location to ExperienceService. add, take, set and info resolve a session from
 * the second argument and work on the experience record that getExperience hands to a callback.
 */
package net.drasavel.bukkit.service.experience.command;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.experience.ExperienceService;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandExperienceAdmin extends BukkitCommand {

    @Autowired
    private ExperienceService experienceService;

    /**
     * Offered by tab only for the first argument; execute matches the same words through
     * event.has(0, ...).
     */
    private final List<String> subcommands = Arrays.asList("add", "take", "set", "info", "setnpc", "removenpc");

    public CommandExperienceAdmin() {
        super("expadm", "drasavel.admin.command.expadm");
    }

    @Override
    @Nullable
    public List<String> tab(CommandEvent event) {
        if (event.size() == 1) return subcommands;
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // Runs before any branch, because setnpc and removenpc read event.getPlayer().
        event.requireSenderPlayer();

        CommandSender sender = event.getSender();
        String[] args = event.getArgs();
        // With no arguments the sender gets the command description reply instead of the
        // argument-not-found fallback at the end.
        if (args.length == 0) {
            sender.sendMessage("key:описание.команды.expadm");
            return;
        }
        if (event.has(0, "setnpc")) {
            // A clone of the location is handed over, so the service gets its own Location object;
            // removenpc passes the admin's spot the same way.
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
            // Usage is "add <player> <amount>". The amount is parsed before the lookup, so a
            // non-numeric amount gets the bad-value reply. The reply carries the value returned by
            // addExperienceNotMultiplier.
            if (args.length > 2) {
                int amount = event.parseInt(event.arg(2));
                experienceService.getExperience(Session.getSession(event.arg(1)), experiencePlayer -> {
                    int newExp = experiencePlayer.addExperienceNotMultiplier(amount);
                    sender.sendMessage(Message.getTranslation("опыт_добавлен", event.getSenderLang(), "{player}", event.arg(1), "{exp}", String.valueOf(newExp)));
                });
            } else sender.sendMessage("key:не_указано_сколько");
            return;
        }

        if (event.has(0, "take")) {
            // As with add, args.length > 2 requires subcommand, player and amount; "take <player>"
            // has length 2 and gets the missing-amount reply.
            if (args.length > 2) {
                int amount = event.parseInt(event.arg(2));
                experienceService.getExperience(Session.getSession(event.arg(1)), experiencePlayer ->
                        experiencePlayer.takeExperience(amount));
                // Unlike add, the confirmation is sent straight after getExperience is called, not
                // from the callback, and it carries no amount.
                sender.sendMessage("key:опыт_забран");
            } else sender.sendMessage("key:не_указано_сколько");
            return;
        }

        if (event.has(0, "set")) {
            if (args.length > 2) {
                int amount = event.parseInt(event.arg(2));
                experienceService.getExperience(Session.getSession(event.arg(1)), experiencePlayer ->
                        experiencePlayer.setExperience(amount));
                sender.sendMessage("key:опыт_установлен");
            } else sender.sendMessage("key:не_указано_сколько");
            return;
        }
        if (event.has(0, "info")) {
            // Only a player name is needed, so one argument after the subcommand is enough; the
            // reply is built inside the callback from level, experience, experience still needed
            // and multiplier.
            if (args.length > 1) experienceService.getExperience(Session.getSession(event.arg(1)), experiencePlayer ->
                    sender.sendMessage(Message.getTranslation("инфо_о_опыте", event.getSenderLang(), "{player}", event.arg(1), "{level}", String.valueOf(experiencePlayer.getLevel()), "{experience}", String.valueOf(experiencePlayer.getExperience()), "{need}", String.valueOf(experiencePlayer.getNeedExperienceToNextLevel()), "{multiplier}", String.valueOf(experiencePlayer.getMultiplier()))));
            else sender.sendMessage("key:не_указан_игрок");
            return;
        }
        // Reached for any first argument not handled above.
        event.sendArgumentNotFound();
    }

}
