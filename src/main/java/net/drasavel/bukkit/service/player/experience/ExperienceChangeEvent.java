/*
 * Bukkit event carrying one experience change: the old and new experience totals, the resulting
 * level and the ExperiencePlayer it belongs to. Bukkit finds listeners through the single static
 * handler list that both handler accessors return.
 */
package net.drasavel.bukkit.service.player.experience;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ExperienceChangeEvent extends Event {
    private static final HandlerList handlerList = new HandlerList();

    private final int oldExperience, newExperience, newLevel;
    private final ExperiencePlayer experiencePlayer;

    /**
     * Package-private, so only code in this package fires it; the constructor already refreshes
     * the player's progress percent, so listeners read the updated value.
     */
    ExperienceChangeEvent(int oldExperience, int newExperience, int newLevel, ExperiencePlayer experiencePlayer) {
        this.oldExperience = oldExperience;
        this.newExperience = newExperience;
        this.newLevel = newLevel;
        this.experiencePlayer = experiencePlayer;
        experiencePlayer.updateProgressPercent();
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    public int getOldExperience() {
        return oldExperience;
    }

    public int getNewExperience() {
        return newExperience;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public ExperiencePlayer getExperiencePlayer() {
        return experiencePlayer;
    }

}
