/*
 * Three-row menu listing the servers stored in the session under "choose_server", with one grass
 * button per server plus a back button to the GUI key stored under "previously_gui".
 */
package net.drasavel.bukkit.service.goldshop;

import java.util.List;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuServerSelector extends IndividualGuiMenu {

    IndividualGuiMenuServerSelector(String key, Session session) {
        super(key, session, 3, Message.getTranslation("servers_selector_gui_shop", session.getLang()));

        List<BukkitServer> typeList = (List<BukkitServer>) getSession().getMetadata("choose_server");

        // Buttons fill slots in list order, so a list of three servers takes slots 0, 1 and 2.
        int x = 0;
        for (BukkitServer type : typeList) {
            addItem(new GuiItemServer(this, x++,
                    new ItemStack(MaterialUtils.getMaterial("GRASS")), type));
        }
        addItem(new GuiItemBack(this, getSession().getMetadata("previously_gui", String.class)));
    }
}
