/*
 * Stops players from opening the inventory of any ChestedHorse while the service's
 * isVehicleDupeKostil flag is set, and tells the player why when that inventory holds items.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.InventoryUtils;

import org.bukkit.entity.ChestedHorse;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.InventoryHolder;

public class ChestedVehicleDupeFix implements Listener {
	private static final Logger log = Logger.getLogger(ChestedVehicleDupeFix.class.getName());

	private final BukkitFixService bukkitFixService;

	public ChestedVehicleDupeFix(BukkitFixService bukkitFixService) {
		this.bukkitFixService = bukkitFixService;
	}

	@EventHandler
	public void onInventoryOpen(InventoryOpenEvent e) {
		InventoryHolder h = e.getInventory().getHolder();
		// The open is cancelled whether or not the inventory is empty. Only the message depends on
		// the contents, and it is sent only when the viewer is a Player, because sendTranslation
		// needs a Session.
		if (h instanceof ChestedHorse && bukkitFixService.isVehicleDupeKostil()) {
			e.setCancelled(true);
			if (!InventoryUtils.isEmpty(h.getInventory()) && e.getPlayer() instanceof Player) {
				Session.getSession((Player) e.getPlayer()).sendTranslation("open_inv_dupe_deny");
			}
		}
	}
}
