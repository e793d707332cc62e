/*
 * Offers moderators canned answers for the question stored in session metadata under
 * "question.load", taken from the "quick-reply" list in the questions service config. Each reply
 * becomes a plain banner of random colour, laid out nine per row. Clicking one sends the answer in
 * the asker's language, closes the menu, removes the question and reopens the question list. A
 * barrier button instead mutes the asker for two hours and sends a removal message. Both actions
 * run their lookups on an async task and hand inventory and GUI calls back through Scheduler.run.
 */
package net.drasavel.bukkit.service.questions.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.questions.Question;
import net.drasavel.bukkit.service.questions.QuestionsService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.util.RandomUtils;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuQuickAnswer extends IndividualGuiMenu {

    private final Question question;

    public IndividualGuiMenuQuickAnswer(String key, Session session, PlayerService playerService, QuestionsService questionsService) {
        super(key, session, 3, Message.getTranslation("menu.question", session.getLang()));
        this.question = (Question) session.getMetadata("question.load");

        List<String> quickReplies = questionsService.getConfig().getStringList("quick-reply");

        List<ItemStack> banners = new ArrayList<>();

        // One banner per dye colour, each a single BASE pattern in that colour, so every reply
        // button gets a plain banner picked at random.
        for (DyeColor color : DyeColor.values()) {
            banners.add(ItemStackUtils.createBanner(Collections.singletonList(new Pattern(color, PatternType.BASE))));
        }

        int x, y;
        x = 1;
        y = 1;

        // With no configured replies, a single empty-menu item goes in the centre and the
        // constructor returns early, so the punish button is not added either.
        if (quickReplies.isEmpty()){
            addItem(new GuiItemText(this, 5, 2, MaterialUtils.getMaterial("BUCKET"),"меню_пусто"));
            return;
        }

        // x is used and then incremented for each button; after column 9 it reaches 10 and wraps
        // to column 1 of the next row, so 20 replies fill rows 1 and 2 and put two buttons on row
        // 3.
        for (String quickReply : quickReplies) {
            addItem(new GuiItem(this, x++, y,
                    RandomUtils.getRandomObject(banners),
                    Message.getTranslation("question.quick_reply", session.getLang(), "%name%", Message.getTranslation(quickReply, session.getLang()))) {
                @Override
                public void click(InventoryClickEvent event) {

                    AsyncScheduler.run(() -> {

                        // The asker's stored language, not the moderator's, decides the answer
                        // text: both the short reply and the chosen entry of the full message use
                        // lang.
                        PlayerData questionPlayer = playerService.getPlayer(question.getPlayerId());
                        Lang lang = questionPlayer.getLang();

                        // getAllTranslations builds the message in every language with the
                        // placeholders filled in; only the asker's language entry is passed on.
                        Map<Lang, String> fullAnswer = Message.getAllTranslations("репорт.ответ.почта",
                                "{text}", question.getText(),
                                "{player}", questionPlayer.getName(),
                                "{reply}", Message.getTranslation(quickReply, lang));
                        questionsService.answerQuestion(question, session, questionPlayer, Message.getTranslation(quickReply, lang), fullAnswer.get(lang));
                        Scheduler.run(() -> session.getPlayer().closeInventory());
                        // The moderator's confirmation quotes the answer as the asker will see it,
                        // along with the server name and the asker's language name.
                        session.sendTranslation("репорт_отвечен_full", "%question%",
                                question.getText(),
                                "%server%", question.getServer().getName(),
                                "%lang%", lang.name(),
                                "%answer%", Message.getTranslation(quickReply, lang));

                        // The question is removed after the answer is sent and before the list is
                        // reopened, so the reopened list is built after the removal call.
                        question.remove();
                        // Opening the list is an inventory operation, so it is scheduled back onto
                        // the server thread.
                        Scheduler.run(() -> guiService.openGuiPages(session, IndividualGuiMenuQuestions.class));
                    });
                }
            });
            if (x == 10){
                x = 1;
                ++y;
            }
        }
        addItem(new GuiItem(this, 9,3,
                new ItemStack(MaterialUtils.getMaterial("BARRIER")), "lang:question.punish") {
            @Override
            public void click(InventoryClickEvent event) {
                // Permission is checked at click time; without it the viewer only gets a
                // no-permission message and nothing is sent.
                if (session.hasPermission("drasavel.libs.questions.remove")) {
                    AsyncScheduler.run(() -> {
                        PlayerData questionPlayer = playerService.getPlayer(question.getPlayerId());
                        Lang lang = questionPlayer.getLang();
                        /* Выдача мута */
                        String rule = lang == Lang.RU ? "Пункт 2.1.1 - Недопустимый вопрос/репорт" : "Rule 2.1.1 - Forbidden question/report" ;
                        // The mute is issued by making the clicking player chat the command on the
                        // server thread, so it runs with that player's own permissions; the rule
                        // text is Russian only for Russian-language askers and English otherwise.
                        Scheduler.run(() -> Session.getSession((Player) event.getWhoClicked()).getPlayer().chat("/bungeechat /mute " + questionPlayer.getName() + " 2h " + rule));
                        Map<Lang, String> punishAnswer = Message.getAllTranslations("репорт.ответ.удаление",
                                "{text}", question.getText(),
                                "{player}", questionPlayer.getName());
                        // A fixed text is passed as the short answer instead of a translation key,
                        // while the full removal message again uses the asker's language.
                        questionsService.answerQuestion(question, session, questionPlayer, "репорт был удалён<<", punishAnswer.get(lang));
                        Scheduler.run(() -> session.getPlayer().closeInventory());
                        // Unlike a quick reply, this path only closes the inventory and does not
                        // reopen the question list.
                        question.remove();
                    });
                }else{
                    session.sendTranslation("нет_прав");
                }
            }
        });
    }

    @Override
    protected void onInventoryCloseEvent(InventoryCloseEvent event) {
        // Only the menu is unregistered here; "question.load" stays in the session metadata.
        guiService.getGuisPlayer(getSession()).remove(this);
    }
}
