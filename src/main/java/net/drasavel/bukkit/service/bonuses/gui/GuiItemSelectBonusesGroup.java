/*
 * Button for one bonus group. A click stores that group in session metadata under "bonuses-group"
 * and opens the "bonuses" hub. The list and shop menus read that key to decide which group they
 * show.
 */
package net.drasavel.bukkit.service.bonuses.gui;

import net.drasavel.bukkit.service.bonuses.BonusesGroup;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemSelectBonusesGroup extends GuiItem {

    private final BonusesGroup bonusesGroup;

    public GuiItemSelectBonusesGroup(IndividualGuiMenu individualGuiMenu, int x, int y, BonusesGroup bonusesGroup) {
        // The group's icon is cloned so that changes made to this item do not alter the group's
        // shared ItemStack.
        super(individualGuiMenu,
                x, y,
                bonusesGroup.getIcon().clone(),
                Message.getTranslation("select_bonuses_group_item_text",
                        individualGuiMenu.getSession().getLang(),
                        "%name%",
                        Message.getTranslation(bonusesGroup.getNameKey(),
                                individualGuiMenu.getSession().getLang()
                        ))
        );
        this.bonusesGroup = bonusesGroup;
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Metadata must be set before opening, because the next menus read it in their
        // constructors.
        getSession().setMetadata("bonuses-group", bonusesGroup);
        guiService.openGui(getSession(), "bonuses");
    }
}
