/*
 * Fixed quest periods, each turning a day count into milliseconds and carrying the per-period
 * quest limit, a menu material and message keys derived from the constant's name.
 */
package net.drasavel.bukkit.service.quests;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Material;

@Getter
public enum QuestDuration {

    DAILY(1, 5, MaterialUtils.getMaterial("ENCHANTING_TABLE")),
    WEEKLY(7, 2, MaterialUtils.getMaterial("CHEST")),
    MONTHLY(30, 2, MaterialUtils.getMaterial("ENDER_CHEST"));

    private final long time;
    private final int maxQuests;
    private final Material material;
    /**
     * For DAILY the name key is quest.duration.DAILY and the description key is
     * quest.DAILY.description.
     */
    private final Message name = new Message("quest.duration." + name());
    private final Message description = new Message("quest." + name() + ".description");

    QuestDuration(int days, int maxQuests, Material material) {
        this.time = TimeUnit.DAYS.toMillis(days);
        this.maxQuests = maxQuests;
        this.material = material;
    }
}
