/*
 * Per-session view of a player's quest progress map that drops expired entries and tops up each
 * duration's list with randomly chosen new quests. The map passed in is stored, not copied, so
 * removals and additions made here stay on this object for later calls.
 */
package net.drasavel.bukkit.service.quests;

import gnu.trove.map.TIntObjectMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import lombok.Getter;

import net.drasavel.bukkit.api.Session;

import org.jetbrains.annotations.NotNull;

public class QuestSessionInfo {

    private final QuestService questService = QuestService.getInstance();
    private final Session session;
    @Getter
    private final TIntObjectMap<QuestProgress> currentQuests;

    public QuestSessionInfo(@NotNull Session session, @NotNull TIntObjectMap<QuestProgress> currentQuests) {
        this.session = session;
        this.currentQuests = currentQuests;
    }

    public List<QuestProgress> getPlayerQuests(@NotNull QuestDuration questDuration) {
        // The target is capped at the number of known quests for this duration, so the top-up loop
        // can finish; DAILY with 3 defined quests gives min(5, 3) = 3.
        List<Quest> durationQuests = questService.getQuests().filter(it -> it.getDuration() == questDuration).collect(Collectors.toList());
        int maxQuests = Math.min(questDuration.getMaxQuests(), durationQuests.size());
        List<QuestProgress> availableQuestList = new ArrayList<>();

        // iterate over a copy, expired quests are removed from the map
        for (QuestProgress questProgress : new ArrayList<>(currentQuests.valueCollection())) {
            Quest quest = questProgress.getQuest();
            if (quest.getDuration() != questDuration) continue;

            if (questProgress.isExpired()) {
                currentQuests.remove(quest.getId());
                continue;
            }
            availableQuestList.add(questProgress);
        }

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Draws random quests until the list is full, skipping any already present so each quest
        // appears once; every new pick is persisted asynchronously and added to the map under its
        // id.
        while (availableQuestList.size() < maxQuests) {
            Quest quest = durationQuests.get(random.nextInt(durationQuests.size()));
            if (availableQuestList.stream().map(QuestProgress::getQuest).collect(Collectors.toList()).contains(quest)) continue;
            // A new quest starts now with zero progress.
            QuestProgress questProgress = new QuestProgress(quest, session, new Date().getTime(), 0);

            questService.startQuestProgress(questProgress);

            availableQuestList.add(questProgress);
            currentQuests.put(quest.getId(), questProgress);
        }
        return availableQuestList;
    }

    /**
     * Returns unexpired entries of every duration whose start is in the past; because availability
     * is checked first, entries in their post-finish cooldown are skipped but stay in the map,
     * while expired ones are removed.
     */
    public List<QuestProgress> getActiveQuests() {
        List<QuestProgress> availableQuestList = new ArrayList<>();
        for (QuestProgress questProgress : new ArrayList<>(currentQuests.valueCollection())) {
            Quest quest = questProgress.getQuest();
            if (!questProgress.isAvailable()) continue;
            if (questProgress.isExpired()){
                currentQuests.remove(quest.getId());
                continue;
            }
            availableQuestList.add(questProgress);
        }
        return availableQuestList;
    }
}
