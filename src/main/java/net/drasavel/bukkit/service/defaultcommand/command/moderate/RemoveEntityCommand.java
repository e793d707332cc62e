/*
 * Moderation command, usable only by a player, that deletes entities around them. With a radius
 * argument it removes each non-player entity in the player's world within that distance and
 * reports the count. In that mode, armor stands and item frames are skipped unless the second
 * argument is -all. With no arguments it removes only the single non-player entity closest to the
 * player.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class RemoveEntityCommand extends BukkitCommand {
    /**
     * Types spared by the radius mode unless -all is given; the no-argument mode does not consult
     * this list.
     */
    private final ArrayList<EntityType> ignore;

    public RemoveEntityCommand() {
        super("removeentity", "drasavel.libs.command.removeentity");

        ignore = new ArrayList<>(3);
        ignore.add(EntityType.ARMOR_STAND);
        ignore.add(EntityType.ITEM_FRAME);
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        // Suggests a sample radius for the first argument and -all for the second; no suggestions
        // after that.
        if (event.size() == 1) {
            return Collections.singletonList("10");
        }

        if (event.size() == 2) {
            return Collections.singletonList("-all");
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        // Checked before the sender is cast to `Player` below.
        event.requireSenderPlayer();

        Player player = (Player) sender;
        Location loc = player.getLocation();

        if (args.length > 0) {
            // The radius mode needs this extra permission node on top of the command's own.
            event.requirePermission("drasavel.libs.command.removeentity.radius");

            int r = event.parseInt(args[0]);
            int size = 0;
            // -all is matched case-insensitively; any other second argument leaves the ignore list
            // in effect.
            boolean all = args.length > 1 && args[1].equalsIgnoreCase("-all");

            // Only the player's own world is scanned, so every distance below compares locations
            // in the same world.
            for (Entity entity : player.getWorld().getEntities()) {
                EntityType type = entity.getType();

                if (type.equals(EntityType.PLAYER)) continue;
                if (!all && ignore.contains(type)) continue;

                // Straight-line distance, with the boundary included: with r = 10, an entity
                // exactly 10 blocks away is removed.
                if (loc.distance(entity.getLocation()) <= r) {
                    entity.remove();
                    size++;
                }
            }

            // The removed count replaces %size% in the message, translated into the sender
            // session's language.
            player.sendMessage(Message.getTranslation(
                    "мобы_удалены", Session.getSession(player).getLang()
            ).replace("%size%", String.valueOf(size)));
            return;
        }

        // Picks the entity with the smallest distance, excluding only players, so armor stands and
        // item frames can be removed here. An empty candidate stream leaves `result` null.
        Entity result = loc.getWorld().getEntities().stream()
                .filter(entity -> !entity.getType().equals(EntityType.PLAYER))
                .min((o1, o2) -> Double.compare(loc.distance(o1.getLocation()), loc.distance(o2.getLocation())))
                .orElse(null);

        if (result == null) {
            sender.sendMessage("key:мобов.нет");
            return;
        }

        result.remove();
        sender.sendMessage("key:моб.удален");
    }
}
