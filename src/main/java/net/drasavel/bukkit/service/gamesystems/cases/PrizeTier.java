/*
 * Holds one immutable rarity tier of case prizes: its name, an integer chance, a translation key
 * for its display text, and flags that RewardOnCase reads to decide whether to broadcast the win
 * and launch a firework.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class PrizeTier {
    private final String name;
    private final int chance;
    private final String displayKey;
    private final boolean firework;
    private final boolean printMessage;

    PrizeTier(String displayKey, int chance, boolean firework, String name, boolean printMessage) {
        this.displayKey = displayKey;
        this.chance = chance;
        this.firework = firework;
        this.name = name;
        this.printMessage = printMessage;
    }

    /**
     * Resolves the stored key through the translation table, so each language gets its own text.
     */
    public String getDisplay(Lang lang) {
        return Message.getTranslation(displayKey, lang);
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

    @Override
    public String toString() {
        return "PrizeTier{" +
                "name='" + name + '\'' +
                ", chance=" + chance +
                ", displayKey='" + displayKey + '\'' +
                ", firework=" + firework +
                ", printMessage=" + printMessage +
                '}';
    }
}
