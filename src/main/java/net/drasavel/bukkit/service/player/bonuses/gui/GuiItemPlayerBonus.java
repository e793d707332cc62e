/*
 * Provides a menu item for one owned bonus that is not yet active. The constructor translates the
 * description into the item text. A click activates the bonus when the menu allowed it, then
 * reopens the menu so the list is rebuilt without the activated bonus.
 */
package net.drasavel.bukkit.service.player.bonuses.gui;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiPage;
import net.drasavel.bukkit.service.player.bonuses.Bonus;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemPlayerBonus extends GuiItem {
    private final Bonus bonus;
    /**
     * Fixed when the menu page is built. A change in the player's state after that is not seen
     * until the menu reopens.
     */
    private final boolean allow;

    public GuiItemPlayerBonus(IndividualGuiPage guiPage, int x, int y, Bonus bonus, boolean allow) {
        // Unlike the active-bonus item, %time% shows the full duration, not the time left. For
        // example, a duration of 3,600,000 ms shows as 3600 seconds. %allow% picks the hint that
        // tells the player whether a click will activate the bonus.
        super(guiPage, x, y, bonus.getType().getIcon(), Message.getTranslation("bonuses_menu_player_bonus",
                guiPage.getGuiMenu().getSession().getLang(),
                "%group%",
                Message.getTranslation("bonuses_menu_active_bonus_normal", guiPage.getGuiMenu().getSession().getLang()),
                "%description%",
                Message.getTranslation(bonus.getType().getDescriptionKey(), guiPage.getGuiMenu().getSession().getLang()),
                "%type%",
                Message.getTranslation(bonus.getType().getNameKey(), guiPage.getGuiMenu().getSession().getLang()),
                "%mark%",
                Message.getTranslation(bonus.getType().getMarkKey(), guiPage.getGuiMenu().getSession().getLang(), "%value%", String.valueOf(bonus.getValue())),
                "%time%",
                TimeUtils.displaySecond(bonus.getTime() / 1000L, guiPage.getGuiMenu().getSession().getLang()),
                "%summable%",
                Message.getTranslation(bonus.getType().isSummable() ? "caps_yes" : "caps_no", guiPage.getGuiMenu().getSession().getLang()),
                "%allow%",
                Message.getTranslation(allow ? "click_for_activate_bonus" : "already_activated_bonus_type", guiPage.getGuiMenu().getSession().getLang())
        ));

        if (bonus.isVirtual()) setEnchantEffect(true);

        this.allow = allow;
        this.bonus = bonus;
    }

    @Override
    public void click(InventoryClickEvent event) {
        if (allow) {
            // Activation and the pickup sound happen only once. A bonus that is already active
            // just causes the reopen.
            if (!bonus.isActivated()){
                bonus.activate();
                getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1);
            }
            // Reopening rebuilds the list, so the bonus now shows among the active ones.
            getGuiMenu().reopen(getSession());
        } else {
            getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 1);
        }
    }
}
