/*
 * Admin command that edits the delivery setup from where the sending player stands. It adds or
 * removes top holograms and delivery NPCs through the injected service, and it lists their
 * locations. The first argument picks the action. Each branch replies with a message key and
 * returns, and an unmatched argument falls through to the not-found reply. Removal targets the
 * single entry that LocationUtils.min picks for the player's current location.
 */
package net.drasavel.bukkit.service.delivery.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.ClientEntity;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Holo;
import net.drasavel.bukkit.service.delivery.DeliveryManService;
import net.drasavel.bukkit.service.delivery.NPCDelivery;
import net.drasavel.bukkit.service.npc.DefaultNPC;
import net.drasavel.bukkit.util.LocationUtils;

import org.bukkit.Location;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * Spring creates this command only when a DeliveryManService bean exists in the context.
 */
@ConditionalOnBean(DeliveryManService.class)
@Component
public class DeliveryAdminCommand extends BukkitCommand {

    private final DeliveryManService deliveryManService;
    /**
     * Suggestions for the first argument, returned as-is by tab.
     */
    private final List<String> subCommands = Arrays.asList("addtop", "addnpc", "removetop", "removenpc", "listtop", "listnpc", "rewards");

    public DeliveryAdminCommand(DeliveryManService deliveryManService) {
        super("deliveryadmin", "drasavel.hub.command.deliveryadmin");
        this.deliveryManService = deliveryManService;
    }

    @Override
    public @Nullable Collection<String> tab(CommandEvent event) {
        // Suggestions cover only the first argument position; later positions get null.
        if (event.size() == 1) {
            return subCommands;
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
      // Runs before any branch because the add and remove branches read the player's location
      // through getPlayer().
      event.requireSenderPlayer();
        // With no arguments the command replies with its description key and does nothing else.
        if (event.size() == 0) {
         event.getSender().sendMessage("key:описание.команды.deliveryadmin");
            return;
        }
        if (event.has(0, "addtop")) {
            Location loc = event.getPlayer().getLocation();
            // The clone keeps the player's own Location unchanged, since add mutates it in place.
            // A player standing at y=64 places the top at y=62.5.
            deliveryManService.addTop(loc.clone().add(0, -1.5, 0));
           event.getSender().sendMessage("key:параметр_добавлен");
            return;
        }
        if (event.has(0, "addnpc")) {
            Location loc = event.getPlayer().getLocation();
            // Unlike addtop, the NPC goes at the player's exact location with no offset.
            deliveryManService.addDelivery(loc);
           event.getSender().sendMessage("key:параметр_добавлен");
            return;
        }
        if (event.has(0, "removetop")) {
            Location loc = event.getPlayer().getLocation();
            // A null result is reported as no tops left, and nothing is removed.
            Holo holo = LocationUtils.min(loc, deliveryManService.getTops(), ClientEntity::getLocation);
            if (holo == null) {
               event.getSender().sendMessage("key:топов.не.осталось");
                return;
            }
            deliveryManService.removeTop(holo);
           event.getSender().sendMessage("key:параметр_удален");
            return;
        }
        if (event.has(0, "removenpc")) {
            Location loc = event.getPlayer().getLocation();
            // Same selection as removetop, but over delivery NPCs by their location.
            NPCDelivery npc = LocationUtils.min(loc, deliveryManService.getDeliveries(), DefaultNPC::getLocation);
            if (npc == null) {
               event.getSender().sendMessage("key:delivery.не.осталось");
                return;
            }
            deliveryManService.removeDelivery(npc);
           event.getSender().sendMessage("key:параметр_удален");
            return;
        }
        if (event.has(0, "listtop")) {
            // The § codes colour the header yellow and each entry green. Each location goes on its
            // own line.
            StringBuilder builder = new StringBuilder("§eTops:");
            deliveryManService.getTops().forEach(top -> builder.append("\n§a - ").append(LocationUtils.toString(top.getLocation())));
           event.getSender().sendMessage(builder.toString());
            return;
        }
        if (event.has(0, "listnpc")) {
            StringBuilder builder = new StringBuilder("§eNPCs:");
            deliveryManService.getDeliveries().forEach(npc -> builder.append("\n§a - ").append(LocationUtils.toString(npc.getLocation())));
           event.getSender().sendMessage(builder.toString());
            return;
        }
        // Reached only when the first argument matched none of the branches above.
        event.sendArgumentNotFound();
    }
}
