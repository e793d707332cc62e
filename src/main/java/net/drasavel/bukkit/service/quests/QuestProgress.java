/*
 * Tracks one player's progress on one quest, with every time check comparing the epoch-millisecond
 * start time against the current clock and the quest's duration.
 */
package net.drasavel.bukkit.service.quests;

import lombok.Getter;
import lombok.Setter;

import net.drasavel.bukkit.api.Session;

@Getter
public class QuestProgress {

    private final Quest quest;
    private final Session user;
    @Setter
    private long startTime;
    private int questProgress;

    public boolean isCompleted() {
        return questProgress >= quest.getRequiredProgress();
    }

    /**
     * Expires once start plus duration is in the past; a DAILY quest started at t expires after t
     * + 86,400,000 ms.
     */
    public boolean isExpired() {
        return startTime + quest.getDuration().getTime() < System.currentTimeMillis();
    }

    /**
     * False while the start lies in the future, which finishQuest causes by moving it one day
     * ahead.
     */
    public boolean isAvailable() {
        return startTime < System.currentTimeMillis();
    }

    public boolean isStarted() {
        return startTime > 0;
    }

    /**
     * Negative once the quest has expired.
     */
    public long getLeftTime() {
        return (startTime + quest.getDuration().getTime()) - System.currentTimeMillis();
    }

    public void addQuestProgress(int times) {
        this.questProgress += times;
    }

    public QuestProgress(Quest quest, Session user, long startTime, int questProgress) {
        this.quest = quest;
        this.user = user;
        this.startTime = startTime;
        this.questProgress = questProgress;
    }
}
