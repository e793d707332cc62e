/*
 * Provides a menu item that selects a bonus group. A click stores the group in the session
 * metadata under "bonuses-group" and then opens the "bonuses" menu. The later bonus menus read
 * that key to filter their contents.
 */
package net.drasavel.bukkit.service.player.bonuses.gui;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.player.bonuses.BonusesGroup;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemSelectBonusesGroup extends GuiItem {
    private final BonusesGroup bonusesGroup;

    public GuiItemSelectBonusesGroup(IndividualGuiMenu individualGuiMenu, int x, int y, BonusesGroup bonusesGroup) {
        // The group's icon is cloned, so this item holds its own stack rather than the group's
        // shared one.
        super(individualGuiMenu, x, y, bonusesGroup.getIcon().clone(),
                Message.getTranslation("select_bonuses_group_item_text", individualGuiMenu.getSession().getLang(),
                "%name%", Message.getTranslation(bonusesGroup.getNameKey(), individualGuiMenu.getSession().getLang())));
        this.bonusesGroup = bonusesGroup;
    }

    @Override
    public void click(InventoryClickEvent event) {
        // The metadata must be set before the menu opens, because the bonus menus read it in their
        // constructors.
        getSession().setMetadata("bonuses-group", bonusesGroup);
        guiService.openGui(getSession(), "bonuses");
    }
}
