/*
 * Tracks one player's progress on one quest as a start time in epoch milliseconds plus a counter.
 * Completion, expiry, availability and remaining time are all computed from these against the
 * quest's required progress and duration.
 */
package net.drasavel.bukkit.service.player.quests;

import lombok.Getter;

import net.drasavel.bukkit.api.player.Session;

@Getter
public class QuestProgress {

    private final Quest quest;
    private final Session user;

    private long startTime;
    private int questProgress;
    public boolean isCompleted() {
        return questProgress >= quest.getRequiredProgress();
    }

    public boolean isExpired() {
        // A DAILY quest started at time 1000 expires once the clock passes 1000 + 86400000.
        return startTime + quest.getDuration().getTime() < System.currentTimeMillis();
    }
    public boolean isAvailable()
    {
        // A start time in the future, as finishQuest sets, keeps the quest unavailable until that
        // moment.
        return startTime < System.currentTimeMillis();
    }
    public boolean isStarted()
    {
        return startTime > 0;
    }

    public long getLeftTime()
    {
        // Same sum as isExpired, so the result turns negative exactly when the quest expires.
        return (startTime + quest.getDuration().getTime()) - System.currentTimeMillis();
    }
    public void addQuestProgress(int times)
    {
        // Not capped, so progress can pass requiredProgress and isCompleted stays true.
        questProgress = questProgress + times;
    }
    public QuestProgress(Quest quest, Session user, long startTime, int questProgress) {
        this.quest = quest;
        this.user = user;
        this.startTime = startTime;
        this.questProgress = questProgress;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
