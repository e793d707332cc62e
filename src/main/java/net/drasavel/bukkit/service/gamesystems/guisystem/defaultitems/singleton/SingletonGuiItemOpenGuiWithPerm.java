/*
 * Defines a shared-GUI button that opens another GUI only for sessions holding a given permission.
 * Each constructor stores the target key and the permission, then writes one label per language
 * already present in the item's map: the caller's text followed by that language's translation of
 * "gui.need_perm." plus the permission. The class-based constructor converts the class to its
 * lowercase simple name and delegates to the material variant.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.SingletonGuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class SingletonGuiItemOpenGuiWithPerm extends SingletonGuiItem {

    private final String openedKeyGui;
    private final String needPermission;

    public SingletonGuiItemOpenGuiWithPerm(SingletonGui gui, int x, int y, Material material,
                                           int amount, String text, String openedKeyGui,
                                           String needPermission) {
        // Passes the amount on to the base item, unlike the other two constructors.
        super(gui, x, y, material, amount);
        this.needPermission = needPermission;
        this.openedKeyGui = openedKeyGui;

        // Only languages already keyed in getGuiItemMap get a label; for permission "vip" each
        // language appends its translation of "gui.need_perm.vip" to the same text.
        getGuiItemMap().keySet().forEach(lang -> {
            String finalText = text + Message.getTranslation("gui.need_perm." + needPermission, lang);
            setTextByLang(lang, finalText);
        });
    }

    /**
     * Takes a prepared ItemStack instead of a material.
     */
    public SingletonGuiItemOpenGuiWithPerm(SingletonGui gui, int x, int y, ItemStack item,
                                           String text, String openedKeyGui,
                                           String needPermission) {
        super(gui, x, y, item);
        this.needPermission = needPermission;
        this.openedKeyGui = openedKeyGui;

        getGuiItemMap().keySet().forEach(lang -> {
            String finalText = text + Message.getTranslation("gui.need_perm." + needPermission, lang);
            setTextByLang(lang, finalText);
        });
    }

    public SingletonGuiItemOpenGuiWithPerm(SingletonGui gui, int x, int y, Material material,
                                           String text, String openedKeyGui,
                                           String needPermission) {
        super(gui, x, y, material);
        this.needPermission = needPermission;
        this.openedKeyGui = openedKeyGui;


        getGuiItemMap().keySet().forEach(lang -> {
            String finalText = text + Message.getTranslation("gui.need_perm." + needPermission, lang);
            setTextByLang(lang, finalText);
        });

    }

    public SingletonGuiItemOpenGuiWithPerm(SingletonGui individualGuiMenu, int x, int y,
                                           Material material, String text, Class<?> clazz, String needPermission) {
        // A class named ShopMenu becomes the target key "shopmenu".
        this(individualGuiMenu, x, y, material, text, clazz.getSimpleName().toLowerCase(),
                needPermission);
    }

    @Override
    public void click(GuiClickEvent event) {
        // Without the permission this method does nothing, so no GUI opens.
        if (event.getSession().hasPermission(needPermission))
            DefaultNewGuiService.getInstance().openGui(event.getSession(), openedKeyGui);
    }
}
