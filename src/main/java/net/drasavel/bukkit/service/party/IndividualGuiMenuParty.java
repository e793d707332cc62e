/*
 * A paged party menu with three buttons on one page: invite, list and leave. The list and leave
 * buttons close the inventory and then make the player run a party command through the bungeechat
 * command.
 */
package net.drasavel.bukkit.service.party;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuParty extends IndividualGuiMenuPages {
    public IndividualGuiMenuParty(String key, Session session) {
        super(key, session, 3, Message.getTranslation("меню_пати", session.getLang()), 1);
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {
        GuiItem invite = page.addItem(2, 2, new ItemStack(MaterialUtils.getMaterial("SLIME_BALL")), event -> {

        });

        invite.setTextKey("пати_пригласить_предмет");

        GuiItem list = page.addItem(5, 2, new ItemStack(MaterialUtils.getMaterial("JACK_O_LANTERN")), event -> {
            // Each command button closes the inventory before its command runs, so the menu is not
            // left open after a click.
            session.getPlayer().closeInventory();
            session.getPlayer().performCommand("bungeechat /party list");
        });


        // Button texts are resolved once, in the session's language, when the page loads.
        list.setText(Message.getTranslation("пати_список_предмет", session.getLang()));

        GuiItem leave = page.addItem(8, 2, new ItemStack(MaterialUtils.getMaterial("NETHER_BRICK")), event -> {
            session.getPlayer().closeInventory();
            session.getPlayer().performCommand("bungeechat /party leave");
        });
        
        leave.setText(Message.getTranslation("пати_покинуть_предмет", session.getLang()));
    }
}
