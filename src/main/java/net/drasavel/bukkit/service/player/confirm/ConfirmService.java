package net.drasavel.bukkit.service.player.confirm;

import java.util.function.Consumer;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Click;
import net.drasavel.core.api.Message;

import org.bukkit.DyeColor;
import org.bukkit.inventory.ItemStack;
import org.springframework.stereotype.Service;

/**
 * Yes/no questions to a player in a small menu.
 */
@Service
public class ConfirmService {

    /**
     * Shows the (already translated) question with a "yes" and a "no" button. The first click on
     * one of them closes the menu and then hands true or false to the callback, on the main
     * thread. Closing the menu without an answer calls nothing. May be called from any thread.
     */
    public void confirm(Session session, String question, Consumer<Boolean> callback) {
        Scheduler.run(() -> DefaultGuiService.getInstance().openGui(session, new ConfirmMenu(session, question, callback)));
    }

    /**
     * Asks whether to open the link; on "yes" the player gets it as a clickable chat line, on "no"
     * back runs (e.g. to reopen the menu the player came from).
     */
    public void openURL(Session session, String url, Runnable back) {
        confirm(session, Message.getTranslation("ссылка.подтверждение", session.getLang(), "{url}", url), open -> {
            if (open) {
                new ChatComponent()
                        .addText(Message.getTranslation("ссылка.открыть", session.getLang(), "{url}", url), Click.open_url, url)
                        .send(session.getPlayer());
            } else {
                back.run();
            }
        });
    }

    /**
     * Unloaded when closed, so every question builds a new one.
     */
    private static class ConfirmMenu extends IndividualGuiMenu {
        private final Consumer<Boolean> callback;
        private boolean answered = false;

        ConfirmMenu(Session session, String question, Consumer<Boolean> callback) {
            super("confirm", session, 3, Message.getTranslation("гуи_подтверждение", session.getLang()));
            this.callback = callback;
            setUnloadOnClose();

            addItem(new ItemStack(MaterialUtils.getMaterial("PAPER")), 5, 1, question, event -> {
            });
            addItem(ItemStackUtils.createColoredPane(DyeColor.LIME), 3, 2,
                    Message.getTranslation("гуи_предмет_подтвердить", session.getLang()), event -> answer(true));
            addItem(ItemStackUtils.createColoredPane(DyeColor.RED), 7, 2,
                    Message.getTranslation("гуи_предмет_отменить", session.getLang()), event -> answer(false));
        }

        private void answer(boolean result) {
            if (answered) return;
            answered = true;
            Scheduler.run(() -> {
                getSession().getPlayer().closeInventory();
                callback.accept(result);
            });
        }
    }
}
