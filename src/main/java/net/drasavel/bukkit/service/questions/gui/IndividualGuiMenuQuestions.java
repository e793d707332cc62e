/*
 * Lists all pending questions in a six-row paged menu, 45 per page, each shown as a
 * GuiItemQuestion. QuestionsService delivers the questions through a callback, and until it fires
 * reportList is null and onLoadPage draws nothing. When the callback runs it sets the page count
 * and redraws the page the viewer currently has open, if any.
 */
package net.drasavel.bukkit.service.questions.gui;

import java.util.List;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.questions.Question;
import net.drasavel.bukkit.service.questions.QuestionsService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuQuestions extends IndividualGuiMenuPages {


    private final static Logger log = Logger.getLogger(IndividualGuiMenuQuestions.class.getName());
    private List<Question> reportList = null;

    public IndividualGuiMenuQuestions(String key, Session session) {
        super(key, session, 6, "menu.questions", 1);

        QuestionsService.getInstance().getQuestions(reports -> {
            this.reportList = reports;
            // Page count from list size: 45 questions give (44/45)+1 = 1 page, 46 give (45/45)+1 =
            // 2, and an empty list still gives 1 page because of the max with 0.
            setCountPage((Math.max(this.reportList.size() - 1, 0) / 45) + 1);
            // A result of -1 is treated as the viewer having no page of this menu open, so nothing
            // is redrawn.
            if (getCurrentPage(session) != -1)
                onLoadPage(getPage(getCurrentPage(session), session), session);
        });
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {
        if (reportList == null)
            return;

        // Pages are numbered from 0: page 2 covers list indices 90 to 134, with the end clipped to
        // the list size by Math.min.
        int start = page.getPage() * 45;
        int i = 0;
        for (Question question : reportList.subList(start, Math.min(reportList.size(), start + 45))) {
            // A question whose item fails to build is logged and skipped, but i still advances, so
            // its slot stays empty and later questions keep their positions.
            try {
                page.addItem(new GuiItemQuestion(page, i, question));
            } catch (Exception e) {
                log.warning("Не удалось загрузить вопрос #" + question.getId());
                e.printStackTrace();
            }
            i++;
        }
        if (page.getPage() < page.getGuiMenu().getCountPage() - 2) {
            page.addItem(new GuiItem(page, 2, 6, new ItemStack(MaterialUtils.getMaterial("ARROW")),
                    Message.getTranslation("гуи_меню_следующая_страница", getSession().getLang(), "%page%", String.valueOf(page.getGuiMenu().getCountPage()))) {
                @Override
                public void click(InventoryClickEvent event) {
                    page.getGuiMenu().openPage(getSession(), page.getGuiMenu().getCountPage() - 1);
                }
            });
        }
        if (page.getPage() > 1) {
            page.addItem(new GuiItem(page, 8, 6, new ItemStack(MaterialUtils.getMaterial("ARROW")),
                    Message.getTranslation("гуи_меню_предыдущая_страница", getSession().getLang(), "%page%", String.valueOf(1))) {
                @Override
                public void click(InventoryClickEvent event) {
                    page.getGuiMenu().openPage(getSession(), 0);
                }
            });
        }
    }
}
