/*
 * Reward that grants an experience multiplier for a number of days. It is applied to the player's
 * record, which the experience service passes to a callback, and getName describes it through the
 * content.multiplier translation.
 */
package net.drasavel.bukkit.service.content.defaultcontents;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.service.experience.ExperienceService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class ContentMultipliers implements Content {

    private final ExperienceService experienceService = ExperienceService.getInstance();

    private final String key;
    private final float multiplier;
    private final int durationDay;

    public ContentMultipliers(String key, float multiplier, int durationDay){
        this.key = key;
        this.multiplier = multiplier;
        this.durationDay = durationDay;
    }

    @Override
    public void give(int playerId) {
        experienceService.getExperience(playerId, experiencePlayer -> experiencePlayer.giveMultiplier(multiplier, durationDay));
    }

    @Override
    public String getName(Lang lang) {
        // The multiplier is shown as a percentage bonus: 1.5 becomes (1.5 - 1) * 100 = 50.0, and
        // float formatting keeps the decimal part.
        return Message.getTranslation("content.multiplier", lang, "{multiplier}", String.valueOf((multiplier - 1) * 100),
                "{duration}", String.valueOf(durationDay));
    }

    @Override
    public String getKey() {
        return key;
    }

}
