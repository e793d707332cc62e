/*
 * Reward that adds a fixed amount of experience to a player. give asks the experience service for
 * the player's experience record and adds count inside the callback it passes, and getName renders
 * the amount through the content.experience translation.
 */
package net.drasavel.bukkit.service.content.defaultcontents;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.service.experience.ExperienceService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class ContentExperience implements Content {

    private final ExperienceService experienceService = ExperienceService.getInstance();

    private final String key;
    private final int count;

    public ContentExperience(String key, int count){
        this.key = key;
        this.count = count;
    }

    @Override
    public void give(int playerId) {
        experienceService.getExperience(playerId, experiencePlayer -> experiencePlayer.addExperience(count));
    }

    @Override
    public String getName(Lang lang) {
        return Message.getTranslation("content.experience", lang, "{count}", String.valueOf(count));
    }

    @Override
    public String getKey() {
        return key;
    }

}
