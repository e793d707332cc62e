/*
 * Three hide stages, each with a translation key, an icon material and the name of the stage a
 * click moves to. They cycle from NONE to ALL to DONATERS and back to NONE.
 */
package net.drasavel.bukkit.service.player.playerhider;

import java.util.Arrays;
import java.util.List;

import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Material;

public enum PlayerHiderStage {
    NONE("playerhider.hide_none", MaterialUtils.getMaterial("FIREBALL"), "ALL"),
    ALL("playerhider.hide_all", MaterialUtils.getMaterial("SLIME_BALL"), "DONATERS"),
    DONATERS("playerhider.exclude_donaters", MaterialUtils.getMaterial("MAGMA_CREAM"), "NONE"),;

    private final String displayName;
    private final Material icon;
    /**
     * Kept as a name and resolved in next(), because a constant cannot take a later-declared
     * constant as a constructor argument.
     */
    private final String nextStage;

    PlayerHiderStage(String displayName, Material icon, String next) {
        this.displayName = displayName;
        this.icon = icon;
        this.nextStage = next;
    }

    PlayerHiderStage next() {
        return PlayerHiderStage.valueOf(nextStage);
    }

    String getDisplayName(Lang lang) {
        // Translates this stage's key, then inserts it at the "%stage%" placeholder of the
        // "playerhider.item_format" translation.
        return Message.getTranslation("playerhider.item_format",
                lang,
                "%stage%",
                Message.getTranslation(displayName, lang));
    }

    public Material getIcon() {
        return icon;
    }

    /**
     * Fixed list in declaration order, which PlayerHiderService uses to turn a stored ordinal back
     * into a stage.
     */
    private static final List<PlayerHiderStage> values = Arrays.asList(values());

    public static List<PlayerHiderStage> getValues() {
        return values;
    }

}
