/*
 * Grants an experience multiplier for a number of days through ExperienceService. The record is
 * supplied by a callback, and giveMultiplier receives both values unchanged. getName shows the
 * multiplier as a bonus percentage together with the duration.
 */
package net.drasavel.bukkit.service.gamesystems.content.defaultcontents;

import net.drasavel.bukkit.service.gamesystems.content.ContentType;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class ContentMultipliers extends DefaultContent {
    private final ExperienceService experienceService = ExperienceService.getInstance();
    private final float multiplier;
    /**
     * Duration is a count of days, passed to giveMultiplier as is.
     */
    private final int durationDay;

    public ContentMultipliers(String key, float multiplier, int durationDay) {
        super(key, ContentType.MULTIPLIERS);
        this.multiplier = multiplier;
        this.durationDay = durationDay;
    }

    @Override
    public void give(int playerId) {
        experienceService.getExperience(playerId, experiencePlayer -> experiencePlayer.giveMultiplier(multiplier, durationDay));
    }

    @Override
    public String getName(Lang lang) {
        // Percent bonus is (multiplier - 1) × 100, e.g. 1.5 gives "50.0" and 2.0 gives "100.0".
        return Message.getTranslation("content.multiplier", lang, "{multiplier}",
                                      String.valueOf((multiplier - 1.f) * 100.f), "{duration}", String.valueOf(durationDay));
    }

    @Override
    public void addPrize(ItemStack itemStack) {

    }
}
