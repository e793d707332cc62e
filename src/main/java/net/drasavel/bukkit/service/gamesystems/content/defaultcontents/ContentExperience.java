/*
 * Grants a fixed amount of experience. ExperienceService supplies the player's experience record
 * through a callback, and count is added to that record. The name is the "content.experience"
 * translation with {count} filled in.
 */
package net.drasavel.bukkit.service.gamesystems.content.defaultcontents;

import net.drasavel.bukkit.service.gamesystems.content.ContentType;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class ContentExperience extends DefaultContent {
    /**
     * The service singleton is fetched once per instance, when the content is constructed.
     */
    private final ExperienceService experienceService = ExperienceService.getInstance();
    private final int count;

    public ContentExperience(String key, int count) {
        super(key, ContentType.EXPERIENCES);
        this.count = count;
    }

    @Override
    public void give(int playerId) {
        // The grant happens inside the callback, so it may complete after give returns.
        experienceService.getExperience(playerId, experiencePlayer -> experiencePlayer.addExperience(count));
    }

    @Override
    public String getName(Lang lang) {
        return Message.getTranslation("content.experience", lang, "{count}", String.valueOf(count));
    }

    @Override
    public void addPrize(ItemStack itemStack) {

    }
}
