/*
 * Simulates opening a case many times for the calling player and reports the prizes, grouped by
 * tier and then by reward name. It uses a throwaway CasePlayer whose open count is set to the
 * given luck level. Each roll's callback adds its prize to a per-tier map. The callback that
 * brings the shared counter to testCount builds a chat component, with tiers and rewards sorted by
 * descending count and the per-reward counts shown in hover text. Defaults are 100 openings and
 * luck level 0.
 */
package net.drasavel.bukkit.service.gamesystems.cases.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.cases.Case;
import net.drasavel.bukkit.service.gamesystems.cases.CasePlayer;
import net.drasavel.bukkit.service.gamesystems.cases.CasePrize;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Hover;
import net.drasavel.core.util.Try;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * The command bean is created only when a CaseService bean exists.
 */
@ConditionalOnBean(CaseService.class)
@Component
public class TestCaseCommand extends BukkitCommand {

    @Autowired
    private CaseService caseService;

    public TestCaseCommand() {
        super("testcase", "drasavel.libs.command.testcase");
    }

    @Nullable
    @Override
    public Collection<String> tab(@NotNull CommandEvent event) {
        // Suggestions by position: case names, then the opening-count hint "100", then the luck
        // hint "0".
        if (event.size() == 1) {
            return this.caseService.getCases().stream().map(Case::getName).collect(Collectors.toList());
        } else if (event.size() == 2) {
            return Collections.singletonList("100");
        } else if (event.size() == 3) {
            return Collections.singletonList("0");
        }
        return null;
    }

    @Override
    public void execute(@NotNull CommandEvent event) {
        event.requireSenderPlayer();

        if (event.size() == 0) {
            event.getSender().sendMessage("§7/testcase [имя кейса] <кол-во открытий> <уровень удачи>");
            return;
        }

        // The zero-argument case is handled above, so this only confirms that a case name is
        // present.
        event.requireSize(1);

        String caseName = event.arg(0);
        // A missing count defaults to 100 and a missing luck level defaults to 0.
        int testCount = (event.size() > 1) ? event.parseInt(event.arg(1)) : 100;
        int lucky = (event.size() > 2) ? event.parseInt(event.arg(2)) : 0;

        Case aCase = this.caseService.getCaseByName(caseName);
        if (aCase == null) {
            event.sendValueNotFound(caseName);
            return;
        }

        // Negative values are rejected. A count of 0 passes, but then the loop never runs and no
        // report is sent.
        event.requireRange(testCount, 0, Integer.MAX_VALUE);
        event.requireRange(lucky, 0, Integer.MAX_VALUE);

        // The CasePlayer is built with -1 instead of a real player id. Its open count carries the
        // luck level into getRandomPrize.
        CasePlayer caseSession = new CasePlayer(-1);
        caseSession.setOpenCaseAmount(lucky);

        // An AtomicInteger is used because the count is incremented inside the prize callback.
        AtomicInteger done = new AtomicInteger();
        Map<String, List<CasePrize>> result = new HashMap<>();
        for (int i = 0; i < testCount; i++) {
            // A roll that throws ends the run and its error is sent to the sender. The report
            // appears only after testCount callbacks.
            try {
                aCase.getRandomPrize(event.getSession(), caseSession, (prize) -> {
                // Tiers are keyed by their display text in the sender's language, prefixed with a
                // colour code.
                result.computeIfAbsent("§7" + prize.getPrizeTier().getDisplay(event.getSenderLang()), (s) -> new ArrayList<>()).add(prize);

                // The report is built once, in the callback that reaches testCount. With 100
                // openings, that is the 100th prize.
                if (done.incrementAndGet() >= testCount) {
                    ChatComponent component = new ChatComponent("§eПризы за открытие " + testCount + " кейсов:");
                    List<Map.Entry<String, List<CasePrize>>> tiers = new ArrayList<>(result.entrySet());
                    // Tiers are sorted by descending drop count, so a tier with 70 drops is listed
                    // before one with 25.
                    tiers.sort((o1, o2) -> o2.getValue().size() - o1.getValue().size());
                    tiers.forEach((entry) -> {
                        // Within a tier, prizes are grouped by reward name in the sender's
                        // language and then sorted by descending count.
                        ArrayList<Map.Entry<String, List<CasePrize>>> prizes = new ArrayList<>(entry.getValue().stream().collect(Collectors.groupingBy(prize1 -> prize1.getReward().getName(event.getSenderLang()))).entrySet());
                        prizes.sort((o1, o2) -> o2.getValue().size() - o1.getValue().size());
                        // Each tier line shows its total. Its hover text lists one line per reward
                        // with that reward's count.
                        component.addText("\n  §7" + entry.getKey() + "§7- " + entry.getValue().size() + " выпадений [Наведи мышкой]", Hover.show_text, prizes.stream().map((entryInner) -> "§7" + entryInner.getKey() + " §7- " + entryInner.getValue().size() + " выпадений").collect(Collectors.joining("\n")));
                    });
                    component.send(event.getSender());
                }
            });
            } catch (Exception e) {
                // The remaining rolls are skipped. Prizes already collected are not reported,
                // because the counter never reaches testCount.
                event.getSender().sendMessage("§cОшибка при открытии кейса: " + e.getMessage());
                return;
            }
        }
    }

}
