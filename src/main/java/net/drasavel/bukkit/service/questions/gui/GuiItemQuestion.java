/*
 * Shows one pending question as a clickable inventory icon in the question list menu. The
 * constructor picks the icon from the game type of the question's server, falling back to paper.
 * It shows the question text in the viewer's language and adds an enchant glow once a moderator is
 * set. A middle click publishes the question id on a Redis channel for users with the transfer
 * permission; any other click opens the single-question menu.
 */
package net.drasavel.bukkit.service.questions.gui;

import java.util.logging.Logger;

import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.service.questions.Question;
import net.drasavel.core.api.Redis;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemQuestion extends GuiItem {

    private final static Logger log = Logger.getLogger(GuiItemQuestion.class.getName());
    private final Question question;

    public GuiItemQuestion(GuiMenu guiMenu, int pos, Question question) {
        // The superclass needs an icon and text before this.question is assigned, so the icon
        // comes from a static helper and a loading key serves as placeholder text, replaced right
        // after.
        super(guiMenu, pos, iconFor(question), "lang:item.loading");
        this.question = question;
        setText(question.toString(getSession().getLang()));
        if (question.getModer() != null) {
            setEnchantEffect(true);
        }
    }

    private static ItemStack iconFor(Question question) {
        GameType type = GameType.getByServer(question.getServer().getName());
        return type != null ? type.getItemStack() : new ItemStack(Material.PAPER);
    }

    @Override
    public void click(InventoryClickEvent event) {
        // A middle click always returns here, even without the permission, so it never falls
        // through to opening the detail menu.
        if (event.getClick().equals(ClickType.MIDDLE)) {
            if (getSession().hasPermission("drasavel.ask.transfer")) {
                Redis.getJedis().publish("ask.reload", String.valueOf(question.getId()));
                log.info("Transferred report " + question.getPlayerName() + " (" + question.getText() + ") to " + question.getLang().getName().toUpperCase());
            }
            return;
        }
        // The metadata must be stored before openGui, because IndividualGuiMenuQuestion's
        // constructor reads "question.load" back.
        getSession().setMetadata("question.load", question);
        guiService.openGui(getSession(), IndividualGuiMenuQuestion.class);
    }
}
