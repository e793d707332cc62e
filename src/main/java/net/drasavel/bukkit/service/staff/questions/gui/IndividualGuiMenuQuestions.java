/*
 * Lists all open questions for staff across pages of 45 items, in a six-row menu. The questions
 * arrive asynchronously from QuestionsService. The callback stores them, sets the page count and
 * refills any page the viewer already has open. onLoadPage slices the stored list by page index
 * and builds one GuiItemQuestion per question. Items that fail to build are logged and skipped.
 * Until the callback runs, every page stays empty.
 */
package net.drasavel.bukkit.service.staff.questions.gui;

import java.util.List;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.staff.questions.Question;
import net.drasavel.bukkit.service.staff.questions.QuestionsService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuQuestions extends IndividualGuiMenuPages {
    
    private static final Logger log = Logger.getLogger(IndividualGuiMenuQuestions.class.getName());
    private List<Question> reportList = null;

    public IndividualGuiMenuQuestions(String key, Session session) {
        super(key, session, 6, "menu.questions", 1);
        // Questions arrive through a callback. Until it fires, reportList stays null and
        // onLoadPage adds nothing.
        // The list is taken on the main thread, after the opening that built this menu: a page open by
        // then is filled now, one opened later fills itself.
        QuestionsService.getInstance().getQuestions(reports -> Scheduler.run(() -> {
            this.reportList = reports;
            // Each page holds 45 questions, so 0 or 45 questions give (0/45)+1 = 1 page, and 46
            // give (45/45)+1 = 2 pages. The max keeps an empty list from giving -1/45.
            this.setCountPage(Math.max(reportList.size() - 1, 0) / 45 + 1);

            // A current page of -1 is treated as no page open, so nothing is refilled here. Such a
            // page fills itself through onLoadPage when it opens later.
            if (this.getCurrentPage(session) != -1)
                this.onLoadPage(this.getPage(this.getCurrentPage(session), session), session);
        }));
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {

        if (this.reportList == null)
            return;

        // The page index picks the slice: with 50 questions, page 1 starts at 45 and the subList
        // below takes questions 45 to 49, placed in slots 0 to 4.
        int i = page.getPage() * 45;
        int pos = 0;

        for (Question question : this.reportList.subList(i, Math.min(this.reportList.size(), i + 45))) {
            try {
                // pos is incremented as an argument before the constructor runs, so a question
                // whose item throws leaves its slot empty instead of shifting later ones.
                page.addItem(new GuiItemQuestion(page, pos++, question));
            } catch (Exception e) {
                log.warning("Не удалось загрузить вопрос #" + question.getId());
                e.printStackTrace();
            }
        }

        if (page.getPage() < page.getGuiMenu().getCountPage() - 2) {
            page.addItem(new GuiItem(page, 2, 6, new ItemStack(MaterialUtils.getMaterial("ARROW")),
                    Message.getTranslation("гуи_меню_следующая_страница", this.getSession().getLang(), "%page%", String.valueOf(page.getGuiMenu().getCountPage()))) {
                @Override
                public void click(InventoryClickEvent event) {
                    page.getGuiMenu().openPage(getSession(), page.getGuiMenu().getCountPage() - 1);
                }
            });
        }
        if (page.getPage() > 1) {
            page.addItem(new GuiItem(page, 8, 6, new ItemStack(MaterialUtils.getMaterial("ARROW")),
                    Message.getTranslation("гуи_меню_предыдущая_страница", this.getSession().getLang(), "%page%", String.valueOf(1))) {
                @Override
                public void click(InventoryClickEvent event) {
                    page.getGuiMenu().openPage(getSession(), 0);
                }
            });
        }
    }
}
