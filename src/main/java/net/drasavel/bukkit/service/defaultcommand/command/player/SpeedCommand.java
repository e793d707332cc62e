/*
 * Sets the speed of the sender, or of another online player, from a number between -10 and 10
 * divided by ten, then reports the new value to the sender. The argument count, range and
 * permission checks all run before any speed changes. The bean exists only when a
 * DefaultCommandService bean does.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import java.util.ArrayList;
import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class SpeedCommand extends BukkitCommand {
    /**
     * Holds the 21 strings "-10" through "10", and every tab request gets this same list.
     */
    private final ArrayList<String> values = new ArrayList<>(20);
    public SpeedCommand() {
        super("speed", "drasavel.libs.command.speed");
        for (int i = -10; i <= 10; i++) {
            values.add("" + i);
        }
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return values;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        Player player = (Player) sender;

        event.requireSize(1);

        // Only the last argument is read as the speed, so "/speed 5" and "/speed Name 5" both give
        // 0.5.
        double value = event.parseDouble(args[args.length-1]) / 10D;
        // The range check uses the tenfold value rounded away from zero, so 7.5 is checked as 8.
        event.requireRange((int) (value > 0 ? Math.ceil(value*10) : Math.floor(value*10)), -10, 10);

        Player set = player;

        // Another player is used only when the first argument is an exact online name and exactly
        // two arguments were given; otherwise the sender's own speed changes.
        if (Bukkit.getPlayerExact(args[0]) != null && args.length == 2) {
            event.requirePermission("drasavel.libs.command.speed.others");
            set = event.getPlayer(args[0]);
            player.sendMessage(Message.getTranslation("скорость_игроку_установлена", Session.getSession(player).getLang())
                    .replace("%value%", "" + (int) (value * 10)).replace("%player%", set.getName()));
        }

        // A flying player gets fly speed and anyone else gets walk speed; the other speed is left
        // as it was.
        if(set.isFlying()) {
            set.setFlySpeed((float) value);
        }
        else set.setWalkSpeed((float) value);

        player.sendMessage(Message.getTranslation("скорость_установлена", Session.getSession(player).getLang())
                .replace("%value%", "" + (int) (value*10)));
    }

}
