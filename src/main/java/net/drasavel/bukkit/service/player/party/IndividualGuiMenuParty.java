/*
 * Shows a three-row party menu with invite, list and leave buttons. The list and leave buttons
 * close the inventory and then run the corresponding "bungeechat /party" command as the player.
 */
package net.drasavel.bukkit.service.player.party;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuParty extends IndividualGuiMenuPages {

    public IndividualGuiMenuParty(String key, Session session) {
        super(key, session, 3, "меню_пати", 1);
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {

        // Items sit at columns 2, 5 and 8 of row 2, spaced evenly across the row.
        final GuiItem invite = page.addItem(2, 2, new ItemStack(MaterialUtils.getMaterial("SLIME_BALL")), (click) -> {
        });
        // Given a text key here, whereas the other two buttons get text translated immediately
        // into the session's language.
        invite.setTextKey("пати_пригласить_предмет");

        final GuiItem list = page.addItem(5, 2, new ItemStack(MaterialUtils.getMaterial("JACK_O_LANTERN")), (click) -> {
            // Closing the inventory first keeps the menu from staying open while the command runs.
            session.getPlayer().closeInventory();
            session.getPlayer().performCommand("bungeechat /party list");
        });
        list.setText(Message.getTranslation("пати_список_предмет", session.getLang()));

        final GuiItem leave = page.addItem(8, 2, new ItemStack(MaterialUtils.getMaterial("NETHER_BRICK")), (click) -> {
            session.getPlayer().closeInventory();
            session.getPlayer().performCommand("bungeechat /party leave");
        });
        leave.setText(Message.getTranslation("пати_покинуть_предмет", session.getLang()));
    }
}
