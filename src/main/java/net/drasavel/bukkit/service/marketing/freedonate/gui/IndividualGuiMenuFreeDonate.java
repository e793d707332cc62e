/*
 * Builds a four-row menu holding the timed reward button, three social-link buttons, an invite
 * button and a help item. A background query then reads the player's bot_users row and restyles
 * each link as completed when its properties text lacks the matching zero marker. The invite
 * button sets a session flag and closes the menu, so FreeDonateService reads the player's next
 * chat line as the inviter's name.
 */
package net.drasavel.bukkit.service.marketing.freedonate.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenURL;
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
        addItem(new GuiItemFreeDonate(this, 2, 2));

        // The items are kept in variables so the async task below can change their icon and text
        // after the query.
        GuiItem vk = addItem(new GuiItemOpenURL(this, 4, 2, Material.DIAMOND, "https://project.example/vk", "free_donate.vk"));
        GuiItem discord = addItem(new GuiItemOpenURL(this, 5, 2, Material.GOLD_INGOT, "https://project.example/discord", "free_donate.ds"));
        GuiItem telegram = addItem(new GuiItemOpenURL(this, 6, 2, Material.CYAN_WOOL, "https://project.example/telegram", "free_donate.telegram"));

        AsyncScheduler.run(() -> {
            Record result = SQL.getJooq().fetchOne("SELECT `properties` FROM `bot_users` WHERE `id`=?", session.getId());
            // With no row, all three buttons keep their default look.
            if (result != null && result.size() != 0) {
                String properties = result.get("properties", String.class);
                // This is a plain substring test. Only the exact text "vk":0 keeps the link in its
                // default state, so a row without that key also shows it as complete.
                if (!properties.contains("\"vk\":0")) {
                    vk.setItem(new ItemStack(MaterialUtils.getMaterial("MINECART")));
                    vk.setText(Message.getTranslation("free_donate.complete", session.getLang(), "{name}", Message.getTranslation("vk.name", session.getLang())));
                }
                if (!properties.contains("\"ds\":0")) {
                    discord.setItem(new ItemStack(MaterialUtils.getMaterial("MINECART")));
                    discord.setText(Message.getTranslation("free_donate.complete", session.getLang(), "{name}", Message.getTranslation("discord.name", session.getLang())));
                }
                if (!properties.contains("\"tg\":0")) {
                    telegram.setItem(new ItemStack(MaterialUtils.getMaterial("MINECART")));
                    telegram.setText(Message.getTranslation("free_donate.complete", session.getLang(), "{name}", Message.getTranslation("telegram.name", session.getLang())));
                }
            }
        });

        // An anonymous item lets the click handler use the session captured by the constructor.
        addItem(new GuiItem(this, 8, 2, Material.GOLD_NUGGET, Message.getTranslation("free_donate.item.inviteme", session.getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                session.sendTranslation("free_donate.indicate_inviter");
                // FreeDonateService reads and removes this flag on the player's next chat message.
                session.setMetadata("click_item_inviteme", true);
                session.getPlayer().closeInventory();
            }
        });

        addItem(new GuiItemHelp(this, 5, 4, new String[]{"free_donate.help"}));
    }
}
