/*
 * An item that opens another GUI by key, but only for sessions that hold a given permission. Each
 * of the three main constructors checks the item's session: if the permission is missing, a
 * translated note is appended to the label before setText. The note's key is the need-perm prefix
 * plus the permission node. The click checks again against the clicking session, so a player
 * without the permission sees the note and the click does nothing.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class IndividualGuiItemOpenGuiWithPerm extends IndividualGuiItem {

    /**
     * This key is passed to DefaultNewGuiService.openGui. The class-based constructor derives it
     * as the lower-cased simple class name.
     */
    private final String openedKeyGui;
    private final String needPermission;

    public IndividualGuiItemOpenGuiWithPerm(IndividualGui gui, int x, int y, Material material,
                                            int amount, String text, String openedKeyGui, String needPermission) {
        // The amount goes to the superclass together with the material. The label rule matches the
        // other constructors.
        super(gui, x, y, material, amount);
        this.needPermission = needPermission;
        // The permission is read only once, here, so the label keeps or lacks the note even if the
        // permission changes while the GUI is open. Example: node "vip.fly" looks up
        // "gui.need_perm.vip.fly" in the session's language.
        if (!getSession().hasPermission(needPermission))
            text += Message.getTranslation(Constants.GuiItemOpenGuiWithPerm.NEED_PERM_KEY_PREFIX + needPermission, getSession().getLang()); // Приписываем требуем право.
        setText(text);
        this.openedKeyGui = openedKeyGui;
    }

    public IndividualGuiItemOpenGuiWithPerm(IndividualGui gui, int x, int y, ItemStack item,
                                            String text, String openedKeyGui, String needPermission) {
        // Same label rule, but the item's look comes from a ready ItemStack.
        super(gui, x, y, item);
        this.needPermission = needPermission;
        if (!getSession().hasPermission(needPermission))
            text += Message.getTranslation(Constants.GuiItemOpenGuiWithPerm.NEED_PERM_KEY_PREFIX + needPermission, getSession().getLang()); // Приписываем требуем право.
        setText(text);
        this.openedKeyGui = openedKeyGui;
    }

    public IndividualGuiItemOpenGuiWithPerm(IndividualGui gui, int x, int y, Material material, String text,
                                            String openedKeyGui, String needPermission) {
        super(gui, x, y, material);
        this.needPermission = needPermission;
        if (!getSession().hasPermission(needPermission))
            text += Message.getTranslation(Constants.GuiItemOpenGuiWithPerm.NEED_PERM_KEY_PREFIX + needPermission, getSession().getLang()); // Приписываем требуем право.
        setText(text);
        this.openedKeyGui = openedKeyGui;
    }

    public IndividualGuiItemOpenGuiWithPerm(IndividualGui gui, int x, int y, Material material, String text,
                                            Class<?> clazz, String needPermission) {
        // Converts the class to its lower-cased simple name, the same key form that
        // IndividualGuiItemOpenGui uses.
        this(gui, x, y, material, text, clazz.getSimpleName().toLowerCase(), needPermission);
    }

    @Override
    public void click(GuiClickEvent event) {
        // The permission is checked again on every click instead of relying on the label, so a
        // permission gained or lost after construction decides whether the GUI opens.
        if (event.getSession().hasPermission(needPermission))
            DefaultNewGuiService.getInstance().openGui(event.getSession(), openedKeyGui);
    }
}
