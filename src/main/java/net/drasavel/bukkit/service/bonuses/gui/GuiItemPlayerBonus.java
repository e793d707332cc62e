/*
 * Icon for a bonus the player owns but has not started. Its text shows the group, description,
 * type, value, full duration, whether the type sums, and a hint that depends on the allow flag. A
 * click activates the bonus when allowed, then reopens the menu. When not allowed, the click only
 * plays a break sound.
 */
package net.drasavel.bukkit.service.bonuses.gui;

import net.drasavel.bukkit.service.bonuses.Bonus;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiPage;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemPlayerBonus extends GuiItem {

    private final Bonus bonus;
    private final boolean allow;

    /**
     * The caller decides allow; the owned-bonus menu passes the player's isAllowToActivate result.
     * Duration is shown as bonus.getTime() divided by 1000, so 5,400,000 ms appears as 5400 s.
     */
    public GuiItemPlayerBonus(IndividualGuiPage guiPage, int x, int y, Bonus bonus, boolean allow) {
        super(guiPage,
                x, y,
                bonus.getType().getIcon(),
                Message.getTranslation("bonuses_menu_player_bonus",
                        guiPage.getGuiMenu().getSession().getLang(),

                        "%group%",
                        Message.getTranslation("bonuses_menu_active_bonus_normal",
                                guiPage.getGuiMenu().getSession().getLang()),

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
                        TimeUtils.displaySecond(bonus.getTime() / 1000L,
                                guiPage.getGuiMenu().getSession().getLang()),

                        "%summable%",
                        Message.getTranslation(
                                bonus.getType().isSummable() ? "caps_yes" : "caps_no",
                                guiPage.getGuiMenu().getSession().getLang()),

                        "%allow%",
                        Message.getTranslation(allow
                                        ? "click_for_activate_bonus"
                                        : "already_activated_bonus_type",
                                guiPage.getGuiMenu().getSession().getLang()
                        )
                )
        );
        // Virtual bonuses get the same enchant glint as on the active-bonus icon.
        if (bonus.isVirtual())
            this.setEnchantEffect(true);

        this.allow = allow;
        this.bonus = bonus;

    }

    @Override
    public void click(InventoryClickEvent event) {
        if (this.allow) {
            // Guards against starting the same bonus twice, for example from a stale menu; the
            // menu is reopened either way.
            if (!bonus.isActivated()) {
                bonus.activate();
                getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1);
            }
            // Reopening rebuilds the list, and the owned-bonus menu keeps only bonuses that are
            // not activated, so the one just started drops out.
            getGuiMenu().reopen(getSession());
        } else {
            getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 1);
        }
    }

}
