/*
 * Offers quick replies for the question stored under "question.load". Each reply comes from the
 * "quick-reply" config list and is shown as a randomly coloured banner in a grid. Clicking a reply
 * answers the asker in their language and tells the staff member. The question is then removed and
 * the question list reopens. A barrier item, which needs the remove permission, mutes the asker
 * for two hours and answers with a removal notice. Both actions run off the main thread and return
 * to it only for inventory and chat calls.
 */
package net.drasavel.bukkit.service.staff.questions.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.staff.questions.Question;
import net.drasavel.bukkit.service.staff.questions.QuestionsService;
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
        // Each entry is a translation key. It is resolved once in the staff member's language for
        // the label, and again in the asker's language when sent.
        List<String> quickReplies = questionsService.getConfig().getStringList("quick-reply");
        List<ItemStack> banners = new ArrayList<>();

        // Builds one plain banner for each DyeColor. Each reply later takes a random one, so two
        // replies can share a colour.
        for (DyeColor color : DyeColor.values())
            banners.add(ItemStackUtils.createBanner(Collections.singletonList(new Pattern(color, PatternType.BASE))));

        // With no replies configured, only the placeholder is added and the method returns, so the
        // punish button does not appear either.
        if (quickReplies.isEmpty()) {
            this.addItem(new GuiItemText(this, 5, 2, MaterialUtils.getMaterial("BUCKET"), "меню_пусто"));
            return;
        }

        // Replies fill the grid from column 1 to 9, one row after another, starting at row 1.
        int x = 1;
        int y = 1;

        for (String quickReply : quickReplies) {
            this.addItem(new GuiItem(this, x++, y, RandomUtils.getRandomObject(banners),
                    Message.getTranslation("question.quick_reply", session.getLang(), "%name%", Message.getTranslation(quickReply, session.getLang()))) {
                @Override
                public void click(InventoryClickEvent event) {
                    AsyncScheduler.run(() -> {
                        // The asker's data is looked up when the reply is clicked, so their
                        // language reflects its value at that moment, not when the menu was built.
                        PlayerData questionPlayer = playerService.getPlayer(question.getPlayerId());
                        Lang lang = questionPlayer.getLang();
                        // The mail body is built for each asker answered, in that asker's language.
                        questionsService.answerQuestion(question, session, questionPlayer, Message.getTranslation(quickReply, lang),
                                asker -> Message.getTranslation("репорт.ответ.почта", asker.getLang(),
                                        "{text}", question.getText(),
                                        "{player}", asker.getName(),
                                        "{reply}", Message.getTranslation(quickReply, asker.getLang())), true);
                        Scheduler.run(() -> session.getPlayer().closeInventory());
                        // The staff summary shows the reply as the asker received it, in the
                        // asker's language, together with that language's name.
                        session.sendTranslation("репорт_отвечен_full", "%question%", question.getText(), "%server%", question.getServer().getName(),
                                "%lang%", lang.name(), "%answer%", Message.getTranslation(quickReply, lang));

                        // The question is removed before the list reopens, and the reopen is
                        // scheduled on the main thread like the inventory close.
                        question.remove();
                        Scheduler.run(() -> guiService.openGuiPages(session, IndividualGuiMenuQuestions.class));
                    });
                }
            });

            // After nine replies, x reaches 10 and wraps to 1 on the next row. The tenth reply
            // goes to (1,2) and the nineteenth to (1,3).
            if (x == 10) {
                x = 1;
                ++y;
            }
        }

        // Bottom-right slot of the three-row menu. It is added only when at least one quick reply
        // exists.
        this.addItem(new GuiItem(this, 9, 3, new ItemStack(MaterialUtils.getMaterial("BARRIER")),
                "lang:question.punish") {
            @Override
            public void click(InventoryClickEvent event) {
                if (session.hasPermission("drasavel.libs.questions.remove")) {
                    AsyncScheduler.run(() -> {
                        PlayerData questionPlayer = playerService.getPlayer(question.getPlayerId());
                        Lang lang = questionPlayer.getLang();
                        // Only Lang.RU gets the Russian rule text; every other language gets the
                        // English one.
                        String rule = lang == Lang.RU ? "Пункт 2.1.1 - Недопустимый вопрос/репорт" : "Rule 2.1.1 - Forbidden question/report";
                        // The mute is issued as a chat command by the player who clicked, on the
                        // main thread, with a fixed duration of 2h and the rule text as the
                        // reason.
                        Scheduler.run(() -> Session.getSession((Player) event.getWhoClicked()).getPlayer().chat("/bungeechat /mute " + questionPlayer.getName() + " 2h " + rule));

                        // The asker is answered with a fixed reply string. The mail body is built
                        // from the removal template in each asker's own language.
                        questionsService.answerQuestion(question, session, questionPlayer, "репорт был удалён <<",
                                asker -> Message.getTranslation("репорт.ответ.удаление", asker.getLang(),
                                        "{text}", question.getText(),
                                        "{player}", asker.getName()), true);
                        Scheduler.run(() -> session.getPlayer().closeInventory());
                        question.remove();
                    });
                } else {
                    session.sendTranslation("нет_прав");
                }
            }
        });
    }

    @Override
    protected void onInventoryCloseEvent(InventoryCloseEvent event) {
        // Same cleanup as the question menu: the closed menu leaves the session's GUI list.
        guiService.getGuisPlayer(getSession()).remove(this);
    }
}
