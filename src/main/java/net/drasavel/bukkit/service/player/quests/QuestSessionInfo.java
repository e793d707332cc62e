/*
 * Wraps one player's cached quest progress, keyed by quest id, and picks which quests to show.
 * getPlayerQuests drops expired entries of one duration, then fills the list up with random
 * distinct quests of that duration and starts each through QuestService. getActiveQuests lists
 * entries whose start time has passed and drops expired ones. Both methods change the same map
 * that QuestService.get caches for the session.
 */
package net.drasavel.bukkit.service.player.quests;

import gnu.trove.map.TIntObjectMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;

import org.jetbrains.annotations.NotNull;

public class QuestSessionInfo {
    /**
     * Read at construction, so QuestService must already be enabled, or this field is null.
     */
    private final QuestService questService = QuestService.getInstance();
    private final Session session;
    private final TIntObjectMap<QuestProgress> currentQuests;

    public QuestSessionInfo(@NotNull Session session, @NotNull TIntObjectMap<QuestProgress> currentQuests) {
        this.session = session;
        this.currentQuests = currentQuests;
    }

    /**
     * Возвращает текущие квесты игрока на этот тип, убирая просроченные.
     * Недостающие до максимума квесты выбираются случайно и запускаются.
     */
    public List<QuestProgress> getPlayerQuests(@NotNull QuestDuration questDuration) {
        final List<Quest> durationQuests = questService.getQuests().filter(it -> it.getDuration() == questDuration).collect(Collectors.toList());// Все квесты на этот тип
        // Capped by how many quests exist: DAILY allows 5, but with only 3 DAILY quests the target
        // is 3. This lets the fill loop below end, and with no quests the target is 0, so nextInt
        // is never called.
        final int maxQuests = Math.min(questDuration.getMaxQuests(), durationQuests.size());
        final List<QuestProgress> availableQuestList = new ArrayList<>();
        // Loops over a copy because expired entries are removed from currentQuests during the
        // loop.
        for(final QuestProgress questProgress : new ArrayList<>(currentQuests.valueCollection())) {
            final Quest quest = questProgress.getQuest();
            if(quest.getDuration() != questDuration) continue;
            if(questProgress.isExpired()) {
                currentQuests.remove(quest.getId());
                continue;
            }
            availableQuestList.add(questProgress);
        }

        final ThreadLocalRandom random = ThreadLocalRandom.current();
        // Random picks that are already in the list are thrown away, and drawing repeats until
        // enough distinct quests are held.
        while(availableQuestList.size() < maxQuests) {
            final Quest quest = durationQuests.get(random.nextInt(durationQuests.size()));
            if(!availableQuestList.stream().map(QuestProgress::getQuest).collect(Collectors.toList()).contains(quest)) {
                // Starts now; startQuestProgress inserts the row asynchronously, and the map entry
                // makes later calls reuse this quest.
                final QuestProgress questProgress = new QuestProgress(quest, session, new Date().getTime(), 0);
                questService.startQuestProgress(questProgress);
                availableQuestList.add(questProgress);
                currentQuests.put(quest.getId(), questProgress);
            }
        }

        return availableQuestList;
    }

    public List<QuestProgress> getActiveQuests()
    {
        final List<QuestProgress> availableQuestList = new ArrayList<>();
        for(QuestProgress questProgress : new ArrayList<>(currentQuests.valueCollection())) {


            final Quest quest = questProgress.getQuest();
            // Skips entries whose start lies in the future, such as quests finishQuest pushed
            // ahead; they stay in the map and are not checked for expiry.
            if(!questProgress.isAvailable()) continue;
            if(questProgress.isExpired()) {
                currentQuests.remove(quest.getId());
                continue;
            }

            availableQuestList.add(questProgress);
        }

        return availableQuestList;
    }
    /**
     * Returns the live map, so a caller's changes alter this session's cache.
     */
    public TIntObjectMap<QuestProgress> getCurrentQuests() {
        return currentQuests;
    }
}
