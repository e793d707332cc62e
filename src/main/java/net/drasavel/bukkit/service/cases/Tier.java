/*
 * Immutable settings for a prize tier: a translation key for its display name, an integer chance,
 * a name, and two flags that RewardOnCase reads to decide on a firework and on broadcasting the
 * win to all sessions with case chat enabled.
 */
package net.drasavel.bukkit.service.cases;

import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class Tier {

    private final String displayKey;
    private final int chance;
    private final boolean firework;

    private final String name;
    private final boolean printMessage;

    Tier(String displayKey, int chance, boolean firework, String name, boolean printMessage) {
        this.displayKey = displayKey;
        this.chance = chance;
        this.firework = firework;
        this.name = name;
        this.printMessage = printMessage;
    }

    public String getDisplay(Lang lang) {
        // Translated on each call for the given language; nothing is cached.
        return Message.getTranslation(this.displayKey, lang);
    }

    public int getChance() {
        return chance;
    }

    public String getName() {
        return name;
    }

    public boolean isPrintMessage() {
        return printMessage;
    }

    public boolean isFirework() {
        return firework;
    }
}
