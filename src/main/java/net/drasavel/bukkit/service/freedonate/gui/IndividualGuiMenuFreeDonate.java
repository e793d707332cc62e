/*
 * Builds a 4-row per-player menu with these parts: the reward item; a link item that switches to a
 * minecart with "complete" text when the player's id is found in bot_users; an invite item that
 * arms FreeDonateService's chat capture; and a help item. All labels are translated into the
 * session's language.
 */
package net.drasavel.bukkit.service.freedonate.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;

public class IndividualGuiMenuFreeDonate extends IndividualGuiMenu {

    public IndividualGuiMenuFreeDonate(String key, Session session) {
        super(key, session, 4, Message.getTranslation("free_donate.name", session.getLang()));

        // Arguments after the menu are column, then row.
        addItem(new GuiItemFreeDonate(this, 3, 2));

        GuiItem discord = addItem(new GuiItemOpenURL(this, 5, 2, Material.DIAMOND,
                "https://server.example/discord", "free_donate.ds"));

        // The lookup runs off the constructing thread, so the menu is built first and the link
        // item is changed in place once the query returns.
        AsyncScheduler.run(() -> {
            Record botUser = SQL.getJooq().fetchOne("SELECT `id` FROM `bot_users` WHERE `id`=?", session.getId());
            // A returned record means the player's id exists in bot_users.
            if (botUser != null && botUser.size() != 0) {
                discord.setItem(new ItemStack(MaterialUtils.getMaterial("MINECART")));
                discord.setText(Message.getTranslation("free_donate.ds.complete", session.getLang()));
            }
        });

        addItem(new GuiItem(this, 7, 2, Material.GOLD_NUGGET, Message.getTranslation("free_donate.item.inviteme", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.sendTranslation("free_donate.indicate_inviter");

                // FreeDonateService.onChatEvent reads and clears this flag; closing the inventory
                // lets the player type the inviter name.
                session.setMetadata("click_item_inviteme", true);
                session.getPlayer().closeInventory();
            }
        });

        addItem(new GuiItemHelp(this, 5, 4, new String[]{"free_donate.help"}));
    }
}
