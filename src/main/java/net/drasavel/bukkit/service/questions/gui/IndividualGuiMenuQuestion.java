/*
 * Shows a three-row detail menu for the question stored in the viewer's session metadata under
 * "question.load". Clicking the centre item resends the question text to chat. The reply button
 * first checks that the question's row still exists in the asks table, and only then records the
 * viewer as moderator. The quick-replies button opens IndividualGuiMenuQuickAnswer for permitted
 * users. On close the menu removes itself from the session's open GUI list.
 */
package net.drasavel.bukkit.service.questions.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.questions.Question;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

import org.bukkit.DyeColor;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;

public class IndividualGuiMenuQuestion extends IndividualGuiMenu {

    private final static ItemStack defaultItem = ItemStackUtils.createColoredPane(DyeColor.BLACK);
    private final Question question;

    public IndividualGuiMenuQuestion(String key, Session session) {
        super(key, session, 3, Message.getTranslation("menu.question", session.getLang()));
        // Cast without a null check: this menu only works when the caller has already stored a
        // Question under this key, as GuiItemQuestion does before opening it.
        this.question = (Question) session.getMetadata("question.load");

        GameType gameType = GameType.getByServer(question.getServer().getName());
        // Positions are column then row, so column 5 of row 2 is the centre of this nine-wide,
        // three-row menu; servers with no matching game type get a black pane.
        addItem(new GuiItem(this, 5, 2, gameType == null ? defaultItem : gameType.getItemStack(),
                question.toString(getSession().getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                event.getWhoClicked().sendMessage(question.toString(getSession().getLang()));
            }
        });

        addItem(new GuiItem(this, 3, 2, new ItemStack(MaterialUtils.getMaterial("PAPER")), "lang:question.reply") {
            @Override
            public void click(InventoryClickEvent event) {
                // The database lookup runs off the main thread, and closing the inventory is
                // handed back through Scheduler.run because Bukkit inventory calls belong on the
                // server thread.
                AsyncScheduler.run(() -> {
                    Record record = SQL.getJooq().fetchOne("SELECT `id`, `player_id`, `server_id`, `text`, `date` FROM `asks` WHERE `id`=?", question.getId());
                    // A missing row means the question is gone from the asks table, so the viewer
                    // gets a not-found message and no moderator is recorded.
                    if (record == null){
                        Scheduler.run(() -> session.getPlayer().closeInventory());
                        session.sendTranslation("репорт.не.найден");
                    }else {
                        question.setModer(session);
                        Scheduler.run(() -> session.getPlayer().closeInventory());
                        session.sendTranslation("как_ответить_на_репорт");
                    }
                });
            }
        });

        addItem(new GuiItem(this, 7, 2, new ItemStack(MaterialUtils.getMaterial("BANNER")), "lang:question.quick_replies") {
            @Override
            public void click(InventoryClickEvent event) {
                // Permission is checked at click time, not when the menu is built, so every viewer
                // sees this button.
                if (session.hasPermission("drasavel.libs.questions.quick_reply")) {
                    guiService.openGui(session, IndividualGuiMenuQuickAnswer.class);
                }else{
                    session.sendTranslation("нет_прав");
                }
            }
        });
    }

    @Override
    protected void onInventoryCloseEvent(InventoryCloseEvent event) {
        // Only the menu is unregistered; "question.load" stays in the session, which the
        // quick-answer menu relies on when it reads the same key.
        guiService.getGuisPlayer(getSession()).remove(this);
    }
}
