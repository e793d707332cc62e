/*
 * Reward that grants a display-name suffix identified by a numeric id. Both give and getName look
 * the suffix up at call time, through the display name service held by the DefaultContentService
 * singleton. The id is therefore not resolved when the content is built.
 */
package net.drasavel.bukkit.service.content.defaultcontents;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.service.content.DefaultContentService;
import net.drasavel.bukkit.service.displayname.BukkitDisplayNameService;
import net.drasavel.bukkit.service.displayname.Suffix;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class ContentSuffixes implements Content {

    private final String key;
    private final int suffixId;

    public ContentSuffixes(String key, int suffixId){
        this.key = key;
        this.suffixId = suffixId;
    }

    @Override
    public void give(int playerId) {
        BukkitDisplayNameService bukkitDisplayNameService = DefaultContentService.getInstance().getBukkitDisplayNameService();
        bukkitDisplayNameService.giveSuffix(playerId, bukkitDisplayNameService.getSuffixById(suffixId));
    }

    @Override
    public String getName(Lang lang) {
        BukkitDisplayNameService bukkitDisplayNameService = DefaultContentService.getInstance().getBukkitDisplayNameService();
        Suffix suffix = bukkitDisplayNameService.getSuffixById(suffixId);
        // An unknown id still yields a name, with a placeholder text in place of the suffix, so
        // listings of contents do not fail.
        return Message.getTranslation("context.suffix", lang, "{suffix}", (suffix == null ? "404 - Suffix not found" : suffix.getSuffix()));
    }

    @Override
    public String getKey() {
        return key;
    }


}
