/*
 * Builds the three-row server picker that opens after a shop click. It reads the server list saved
 * under "choose_server" and places one grass-block GuiItemServer per server. It then adds a back
 * button that points to the menu key stored under "previously_gui".
 */
package net.drasavel.bukkit.service.marketing.goldshop;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuServerSelector extends IndividualGuiMenu {
	IndividualGuiMenuServerSelector(String key, Session session) {
		super(key, session, 3, Message.getTranslation("servers_selector_gui_shop", session.getLang()));
		List<BukkitServer> typeList = (List<BukkitServer>) getSession().getMetadata("choose_server");
		// x is the slot index, so three servers land in slots 0, 1 and 2.
		int x = 0;
		for (BukkitServer type: typeList){
			addItem(new GuiItemServer(this, x++, new ItemStack(MaterialUtils.getMaterial("GRASS")), type));
		}
		addItem(new GuiItemBack(this, getSession().getMetadata("previously_gui", String.class)));
	}
}
