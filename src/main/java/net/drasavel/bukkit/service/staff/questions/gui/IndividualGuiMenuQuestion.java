/*
 * Builds a three-row detail menu for the question that GuiItemQuestion stored in the session
 * metadata. The centre slot shows the question and prints it to chat when clicked. The paper item
 * re-checks the question in the database off the main thread, then makes the viewer its moderator.
 * The banner item opens IndividualGuiMenuQuickAnswer, which reads the same metadata, but only if
 * the viewer has the quick-reply permission. When the inventory closes, the menu is removed from
 * the player's open GUI list.
 */
package net.drasavel.bukkit.service.staff.questions.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.service.staff.questions.Question;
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
    /**
     * Black pane shared by all instances, used when GameType.getByServer finds no type for the
     * question's server.
     */
    private final static ItemStack defaultItem = ItemStackUtils.createColoredPane(DyeColor.BLACK);
    private final Question question;

    public IndividualGuiMenuQuestion(String key, Session session) {
        super(key, session, 3, Message.getTranslation("menu.question", session.getLang()));
        // Throws or fails later if "question.load" was not set, so this menu must only be opened
        // after that metadata is stored.
        this.question = (Question) session.getMetadata("question.load");
        GameType gameType = GameType.getByServer(this.question.getServer().getName());

        addItem(new GuiItem(this, 5, 2, gameType == null ? defaultItem : gameType.getItemStack(),
                question.toString(getSession().getLang())) {
            @Override
            public void click(InventoryClickEvent event) {
                event.getWhoClicked().sendMessage(question.toString(getSession().getLang()));
            }
        });

        addItem(new GuiItem(this, 3, 2, new ItemStack(MaterialUtils.getMaterial("PAPER")),
                "lang:question.reply") {
            @Override
            public void click(InventoryClickEvent event) {
                AsyncScheduler.run(() -> {
                    // The row is used only to check that it exists. Its columns are never read, so
                    // a deleted question ends the flow without a moderator being assigned.
                    Record record = SQL.getJooq().fetchOne("SELECT `id`, `player_id`, `server_id`, `text`, `date` FROM `asks` WHERE `id`=?", question.getId());

                    if (record == null) {
                        // Closing an inventory is a Bukkit call, so it is handed back to the main
                        // thread instead of running on the async worker.
                        Scheduler.run(() -> session.getPlayer().closeInventory());
                        session.sendTranslation("репорт.не.найден");
                        return;
                    }

                    // The moderator is set only after the row is confirmed. From then on a new
                    // GuiItemQuestion for this question shows the enchant glow.
                    question.setModer(session);
                    Scheduler.run(() -> session.getPlayer().closeInventory());
                    session.sendTranslation("как_ответить_на_репорт");
                });
            }
        });

        addItem(new GuiItem(this, 7, 2, new ItemStack(MaterialUtils.getMaterial("BANNER")),
                "lang:question.quick_replies") {
            @Override
            public void click(InventoryClickEvent event) {
                if (session.hasPermission("drasavel.libs.questions.quick_reply"))
                    guiService.openGui(session, IndividualGuiMenuQuickAnswer.class);
                else
                    session.sendTranslation("нет_прав");
            }
        });
    }

    @Override
    protected void onInventoryCloseEvent(InventoryCloseEvent event) {
        // Unregistering on close keeps the session's GUI list from holding menus that are no
        // longer shown.
        guiService.getGuisPlayer(getSession()).remove(this);
    }
}
