/*
 * Grants a display-name suffix, identified by a numeric id, through BukkitDisplayNameService. The
 * service is fetched from the DefaultContentService singleton on every call instead of being
 * stored. So give and getName see whatever suffix that id maps to at call time, and a missing
 * suffix in getName is shown as placeholder text.
 */
package net.drasavel.bukkit.service.gamesystems.content.defaultcontents;

import net.drasavel.bukkit.service.gamesystems.content.ContentType;
import net.drasavel.bukkit.service.gamesystems.content.DefaultContentService;
import net.drasavel.bukkit.service.player.displayname.BukkitDisplayNameService;
import net.drasavel.bukkit.service.player.displayname.Suffix;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class ContentSuffixes extends DefaultContent {
    private final int suffixId;

    public ContentSuffixes(String key, int suffixId) {
        super(key, ContentType.SUFFIXES);
        this.suffixId = suffixId;
    }

    @Override
    public void give(int playerId) {
        BukkitDisplayNameService bukkitDisplayNameService = DefaultContentService.getInstance().getBukkitDisplayNameService();
        // The result of getSuffixById is passed to giveSuffix as is.
        bukkitDisplayNameService.giveSuffix(playerId, bukkitDisplayNameService.getSuffixById(suffixId));
    }

    @Override
    public String getName(Lang lang) {
        BukkitDisplayNameService bukkitDisplayNameService = DefaultContentService.getInstance().getBukkitDisplayNameService();
        Suffix suffix = bukkitDisplayNameService.getSuffixById(suffixId);
        // When the id has no suffix, fixed text is shown in place of the suffix, so getName still
        // returns a name.
        return Message.getTranslation("context.suffix", lang,
                "{suffix}", suffix == null ? "404 - Suffix not found" : suffix.getSuffix());
    }

    @Override
    public void addPrize(ItemStack itemStack) {

    }
}
