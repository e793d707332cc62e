/*
 * Toggles flight for the sender or, when the first argument exactly matches an online player, for
 * that player. It flips a per-session "isFlyingByCommand" marker and the Bukkit allow-flight flag
 * as two separate toggles, then tells the affected player whether flight is now on or off. The
 * sender must be a player; a matched target additionally needs the ".others" permission.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class FlyCommand extends BukkitCommand {

    public FlyCommand() {
        super("fly", "drasavel.libs.command.fly", "полет");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        event.getSender();
        if (args.length == 1 && event.getSender().hasPermission(this.getPermission() + ".others")) {
            return event.defaultTabComplete();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        Player player = (Player) sender;
        Player set = player;
        Session session = Session.getSession(player);
        player.sendMessage("УРАААА");
        // An argument naming no online player is ignored and the sender is toggled instead, so the
        // ".others" permission is only demanded once a match exists.
        if (args.length > 0 && Bukkit.getPlayerExact(args[0]) != null) {
            event.requirePermission(this.getPermission() + ".others");
            set = event.getPlayer(args[0]);
            session = Session.getSession(set);
            // The key is picked from the state before toggling: a player now allowed to fly is
            // reported as switched off.
            String key = set.getAllowFlight() ? "полет_выключен_игроку" : "полет_включен_игроку";
            player.sendMessage(Message.getTranslation(key, Session.getSession(player).getLang()).replace("%player%", set.getName()));
        }
        // The marker is added when absent and removed when present, regardless of the allowFlight
        // value read below.
        boolean isFlyingByCommand = !session.hasMetadata("isFlyingByCommand");
        if (isFlyingByCommand) {
            session.setMetadata("isFlyingByCommand", true);
        } else {
            session.removeMetadata("isFlyingByCommand");
        }
        // The new state comes from getAllowFlight, not isFlying. A player who is allowed to fly
        // but standing still is switched off.
        boolean allowFlight = set.getAllowFlight();
        set.setAllowFlight(!allowFlight);
        set.setFlying(!allowFlight);
        if (!allowFlight) {
            // Enabling flight also gives a small upward velocity of 0.001 on the y axis.
            set.setVelocity(new Vector(0.0, 0.001, 0.0));
        }
        // Also based on the old value: allowFlight false before the toggle means flight was just
        // turned on.
        String key = !allowFlight ? "полет_включен" : "полет_выключен";
        set.sendMessage(Message.getTranslation(key, Session.getSession(set).getLang()));
    }
}
