/*
 * Builds a five-row menu whose title is a translation in the session's language. It holds six link
 * buttons. Four tier buttons sit on row 2 in columns 2, 4, 6 and 8, in the order pro, guru,
 * master, legend. A store button and a help button sit on row 4. Each button pairs a material icon
 * with a URL and a message key, and its click behavior comes from GuiItemOpenURL.
 */
package net.drasavel.bukkit.service.marketing.donate.gui.ranks;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.core.api.Message;

import org.bukkit.Material;

public class IndividualGuiMenuRanks extends IndividualGuiMenu {
    public IndividualGuiMenuRanks(String key, Session session) {
        super(key, session, 5, Message.getTranslation("donate_gui_главная", session.getLang()));


        addItem(new GuiItemOpenURL(this, 2, 2, Material.GOLD_INGOT, "https://project.example/shop/pay/1", "donate.pro"));

        addItem(new GuiItemOpenURL(this, 4, 2, Material.EMERALD, "https://project.example/shop/pay/2", "donate.guru"));

        addItem(new GuiItemOpenURL(this, 6, 2, Material.DIAMOND, "https://project.example/shop/pay/3", "donate.master"));
        addItem(new GuiItemOpenURL(this, 8, 2, Material.TOTEM_OF_UNDYING, "https://project.example/shop/pay/4", "donate.legend"));

        addItem(new GuiItemOpenURL(this, 3, 4, Material.ENCHANTED_BOOK, "https://project.example/shop", "donate.store"));

        addItem(new GuiItemOpenURL(this, 7, 4, Material.BOOK, "https://vk.com/example_project", "donate.help"));
    }
}
