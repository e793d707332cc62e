/*
 * Admin command that places, removes and lists delivery NPCs and top holograms at the player's
 * position through DeliveryManService, dispatching on the first argument. Each branch returns once
 * it has run, so only the first matching subcommand executes, and any other argument falls through
 * to the not-found reply. The bean is created only when a DeliveryManService bean exists.
 */
package net.drasavel.bukkit.service.marketing.delivery.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.cliententity.ClientEntity;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.service.gamesystems.npc.DefaultNPC;
import net.drasavel.bukkit.service.marketing.delivery.DeliveryManService;
import net.drasavel.bukkit.service.marketing.delivery.NPCDelivery;
import net.drasavel.bukkit.util.LocationUtils;

import org.bukkit.Location;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(DeliveryManService.class)
@Component
public class DeliveryAdminCommand extends BukkitCommand {

	private final DeliveryManService deliveryManService;
	/**
	 * Offered as completions for the first argument; see tab.
	 */
	private final List<String> subcommands = Arrays.asList("addtop", "addnpc", "removetop", "removenpc", "listtop", "listnpc", "rewards");

	public DeliveryAdminCommand(DeliveryManService deliveryManService) {
		super("deliveryadmin", "drasavel.hub.command.deliveryadmin");
		this.deliveryManService = deliveryManService;
	}

	@Nullable
	@Override
	public Collection<String> tab(CommandEvent e) {
		// Only the first argument position is completed; every later position gets null.
		if (e.size() == 1)
			return subcommands;
		return null;
	}

	@Override
	public void execute(CommandEvent e) {
		// Runs before any branch, and the branches read the player's location through getPlayer.
		e.requireSenderPlayer();
		// With no arguments the sender gets help instead of the not-found reply.
		if (e.size() == 0) {
			sendCommandHelp(e.getSession());
			return;
		}

		if (e.has(0, "addtop")) {
			Location loc = e.getPlayer().getLocation();
			// Location.add changes the object it is called on, so the clone leaves loc untouched.
			// The top is placed 1.5 blocks below the player, so a player at y 64.0 gives a top at
			// y 62.5.
			deliveryManService.addTop(loc.clone().add(0, -1.5, 0));
			e.getSender().sendMessage("key:параметр_добавлен");
			return;
		}
		if (e.has(0, "addnpc")) {
			Location loc = e.getPlayer().getLocation();
			// The NPC goes at the player's exact location, with no offset.
			deliveryManService.addDelivery(loc);
			e.getSender().sendMessage("key:параметр_добавлен");
			return;
		}

		if (e.has(0, "removetop")) {
			Location loc = e.getPlayer().getLocation();
			// LocationUtils.min picks one hologram from getTops relative to the player's position,
			// keyed by each hologram's location. It returns null when it finds none, and that ends
			// the branch before removeTop is called.
			Holo holo = LocationUtils.min(loc, deliveryManService.getTops(), ClientEntity::getLocation);
			if (holo == null) {
				e.getSender().sendMessage("key:топов.не.осталось");
				return;
			}
			deliveryManService.removeTop(holo);
			e.getSender().sendMessage("key:параметр_удален");
			return;
		}
		if (e.has(0, "removenpc")) {
			Location loc = e.getPlayer().getLocation();
			// Same selection as removetop, applied to the delivery NPCs through
			// DefaultNPC::getLocation.
			NPCDelivery npc = LocationUtils.min(loc, deliveryManService.getDeliveries(), DefaultNPC::getLocation);
			if (npc == null) {
				e.getSender().sendMessage("key:delivery.не.осталось");
				return;
			}
			deliveryManService.removeDelivery(npc);
			e.getSender().sendMessage("key:параметр_удален");
			return;
		}


		if (e.has(0, "listtop")) {
			// A header line, then one line per entry; with nothing registered only the header is
			// sent.
			StringBuilder builder = new StringBuilder("§eTops:");
			deliveryManService.getTops().forEach(top -> builder.append("\n§a - ").append(LocationUtils.toString(top.getLocation())));
			e.getSender().sendMessage(builder.toString());
			return;
		}
		if (e.has(0, "listnpc")) {
			StringBuilder builder = new StringBuilder("§eNPCs:");
			deliveryManService.getDeliveries().forEach(npc -> builder.append("\n§a - ").append(LocationUtils.toString(npc.getLocation())));
			e.getSender().sendMessage(builder.toString());
			return;
		}

		// Reached only when the first argument matches none of the branches above.
		e.sendArgumentNotFound();


	}
}
