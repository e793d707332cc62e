/*
 * Shows one question as a clickable item in the staff question list. The icon comes from the game
 * type of the question's server, and the item glows once a moderator is set. A middle click by
 * staff with the transfer permission publishes the question id on the Redis channel "ask.reload"
 * and logs it. Any other click stores the question under the session metadata key "question.load"
 * and opens IndividualGuiMenuQuestion, which reads it back from there.
 */
package net.drasavel.bukkit.service.staff.questions.gui;

import java.util.logging.Logger;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.service.staff.questions.Question;
import net.drasavel.core.api.Redis;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemQuestion extends GuiItem {

    private static final Logger log = Logger.getLogger(GuiItemQuestion.class.getName());
    private final Question question;

    public GuiItemQuestion(GuiMenu guiMenu, int pos, Question question) {
        // The item starts with the "lang:item.loading" text, and the constructor then replaces it
        // with the question rendered in the viewer's language.
        super(guiMenu, pos, GameType.getByServer(question.getServer().getName()).getItemStack(), "lang:item.loading");
        this.question = question;
        setText(question.toString(getSession().getLang()));

        if (question.getModer() != null)
            setEnchantEffect(true);
    }

    @Override
    public void click(InventoryClickEvent event) {
        // A middle click always ends here, with or without the permission, so it never opens the
        // detail menu.
        if (event.getClick().equals(ClickType.MIDDLE)) {
            if (getSession().hasPermission("drasavel.ask.transfer")) {
                Redis.getJedis().publish("ask.reload", String.valueOf(question.getId()));
                log.info("Transferred report " + question.getPlayerName() + " (" + question.getText() + ") to " + question.getLang().getName().toUpperCase());
            }
            return;
        }

        // The metadata must be set before openGui, because the detail menu's constructor reads
        // "question.load" as soon as it is built.
        getSession().setMetadata("question.load", question);
        (this.guiService).openGui(getSession(), IndividualGuiMenuQuestion.class);
    }
}
