/*
 * Lists other players near the sending player, nearest first, each with a rounded-down distance.
 * Players whose session has "vanish" metadata are left out. The translated count line is sent
 * before the names.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class NearCommand extends BukkitCommand {
    public NearCommand() {
        super("near", "drasavel.libs.command.near", "рядом");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        Player player = (Player) sender;
        Location loc = player.getLocation();
        // getNearbyEntities takes half-sizes of a box, so the search is a cube reaching 1000
        // blocks each way. The sort and the printed figures use true distance.
        List<Player> players = player.getWorld().getNearbyEntities(loc, 1000, 1000, 1000)
                .stream()
                .filter(entity -> entity instanceof Player && !Session.getSession((Player) entity).hasMetadata("vanish"))
                .map(Player.class::cast)
                .collect(Collectors.toList());
        // The sender is inside the box too and is removed, so the count and list cover only
        // others.
        players.remove(player);
        // Nearest first. Distances are compared as doubles.
        players.sort((o1, o2) -> Double.compare(loc.distance(o1.getLocation()), loc.distance(o2.getLocation())));
        player.sendMessage(Message.getTranslation("рядом_игроки", Session.getSession(player).getLang()).replace("%size%",String.valueOf(players.size())));

        Location pos = player.getLocation();

        // Casting the distance to int truncates, so a player 12.9 blocks away is shown as "12m".
        players.stream().map(pl -> "§a - "+pl.getDisplayName()+" ("+(int)pos.distance(pl.getLocation())+"m)").forEach(player::sendMessage);

    }
}
