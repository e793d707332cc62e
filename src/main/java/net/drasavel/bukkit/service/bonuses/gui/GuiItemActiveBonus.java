/*
 * Builds a display-only menu icon for a bonus that is already running. The text template is filled
 * with the group label, description, type name, value mark and remaining time, all translated into
 * the session's language. Virtual bonuses get the enchant glint so they stand apart from normal
 * ones.
 */
package net.drasavel.bukkit.service.bonuses.gui;

import net.drasavel.bukkit.service.bonuses.Bonus;
import net.drasavel.bukkit.service.gui.IndividualGuiPage;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;

public class GuiItemActiveBonus extends GuiItemText {


    /**
     * Remaining time is activation time plus duration minus now, in milliseconds, then
     * integer-divided to whole seconds. For example, activated at 1,000,000 with a duration of
     * 600,000 and now at 1,300,000, this gives 300,000 ms, which shows as 300 s; any fraction of a
     * second is dropped.
     */
    public GuiItemActiveBonus(IndividualGuiPage guiPage, int x, int y, Bonus bonus) {
        super(guiPage,
                x,
                y,
                bonus.getType().getIcon(),
                "bonuses_menu_active_bonus",

                "%group%",
                Message.getTranslation(bonus.isVirtual()
                                ? "bonuses_menu_active_bonus_virtual"
                                : "bonuses_menu_active_bonus_normal",
                        guiPage.getGuiMenu().getSession().getLang()
                ),

                "%description%",
                Message.getTranslation(bonus.getType().getDescriptionKey(),
                        guiPage.getGuiMenu().getSession().getLang()),

                "%type%",
                Message.getTranslation(bonus.getType().getNameKey(),
                        guiPage.getGuiMenu().getSession().getLang()),

                "%mark%",
                Message.getTranslation(bonus.getType().getMarkKey(),
                        guiPage.getGuiMenu().getSession().getLang(),
                        "%value%",
                        String.valueOf(bonus.getValue())
                ),

                "%time%",
                TimeUtils.displaySecond((bonus.getActivationTime() + bonus.getTime() - System.currentTimeMillis()) / 1000L,
                        guiPage.getGuiMenu().getSession().getLang())
        );
        if (bonus.isVirtual())
            this.setEnchantEffect(true);
    }


}
