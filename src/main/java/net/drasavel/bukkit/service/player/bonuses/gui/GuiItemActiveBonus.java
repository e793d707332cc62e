/*
 * Builds a display-only menu item for one bonus that is already running. It fills the
 * "bonuses_menu_active_bonus" template with the bonus's group label, description, name, value mark
 * and remaining time, all translated into the session's language.
 */
package net.drasavel.bukkit.service.player.bonuses.gui;

import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.player.bonuses.Bonus;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;

public class GuiItemActiveBonus extends GuiItemText {

    public GuiItemActiveBonus(IndividualGuiPage guiPage, int x, int y, Bonus bonus) {
        // Remaining time is activation time plus duration minus now, in milliseconds, divided by
        // 1000 and truncated. For example, a bonus started at 1,000,000 with a duration of
        // 600,000, viewed at 1,300,000, shows 300 seconds. A bonus past its end gives a negative
        // count.
        super(guiPage, x, y, bonus.getType().getIcon(), "bonuses_menu_active_bonus",
                "%group%",
                Message.getTranslation(bonus.isVirtual() ? "bonuses_menu_active_bonus_virtual" : "bonuses_menu_active_bonus_normal", guiPage.getGuiMenu().getSession().getLang()),
                "%description%",
                Message.getTranslation(bonus.getType().getDescriptionKey(), guiPage.getGuiMenu().getSession().getLang()),
                "%type%",
                Message.getTranslation(bonus.getType().getNameKey(), guiPage.getGuiMenu().getSession().getLang()),
                "%mark%",
                Message.getTranslation(bonus.getType().getMarkKey(), guiPage.getGuiMenu().getSession().getLang(), "%value%", String.valueOf(bonus.getValue())),
                "%time%",
                TimeUtils.displaySecond((bonus.getActivationTime() + bonus.getTime() - System.currentTimeMillis()) / 1000L, guiPage.getGuiMenu().getSession().getLang())

        );

        // The glow marks virtual bonuses, which also get the "virtual" group label above.
        if (bonus.isVirtual()) setEnchantEffect(true);
    }
}
