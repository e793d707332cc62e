/*
 * Defines the three quest periods, each with its length in milliseconds, how many quests of that
 * period a player holds at once, an icon material, and message keys built from the constant name.
 */
package net.drasavel.bukkit.service.player.quests;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Material;

@Getter
public enum QuestDuration {
    DAILY(1, 5, MaterialUtils.getMaterial("ENCHANTING_TABLE")),
    WEEKLY(7, 2, MaterialUtils.getMaterial("CHEST")),
    MONTHLY(30, 2, MaterialUtils.getMaterial("ENDER_CHEST"))
    ;
    private final long time;
    private final int maxQuests;
    private final Material material;
    /**
     * For WEEKLY this gives the key quest.duration.WEEKLY, and the description key below becomes
     * quest.WEEKLY.description.
     */
    private final Message name = new Message("quest.duration." + name());
    private final Message description = new Message("quest." + name() + ".description");

    QuestDuration(int days, int maxQuests, Material material) {
        // WEEKLY's 7 days become 604800000 ms, the span QuestProgress adds to startTime for
        // expiry.
        this.time = TimeUnit.DAYS.toMillis(days);
        this.maxQuests = maxQuests;
        this.material = material;
    }
}
