/*
 * Base for items in a GUI shared by players of different languages. One element holds a GuiItem
 * for each language, each bound to that language's GuiInventory from the SingletonGui map, and all
 * of them share this element's slot. Bulk setters apply to every language and translate per entry
 * when given a key, while the Lang-specific methods change a single language's copy. The map is
 * filled only in the constructor, so a language added to the SingletonGui afterwards gets no item.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.item;

import java.util.HashMap;
import java.util.Map;

import net.drasavel.bukkit.service.gamesystems.gui.GuiUtils;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.NewGuiService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class SingletonGuiItem extends GuiElement {
    /**
     * Field injection runs after construction, so this is null inside the constructors.
     */
    @Autowired
    protected NewGuiService guiService;
    private Map<Lang, GuiItem> guiItemMap = new HashMap<>();

    protected SingletonGuiItem(SingletonGui singletonGuiMenu, int pos, ItemStack item) {
        super(pos);
        // Each language's GuiItem starts with the same ItemStack object. With no title key, none
        // of them is placed yet.
        singletonGuiMenu.getLangGuiMenuMap().forEach((lang, guiMenu) -> {
            GuiItem guiItem = new GuiItem(guiMenu, this, item);
            guiItemMap.put(lang, guiItem);
        });
    }

    protected SingletonGuiItem(SingletonGui singletonGuiMenu, int x, int y, Material material) {
        this(singletonGuiMenu, GuiUtils.getPosByCord(x, y), new ItemStack(material));
    }

    protected SingletonGuiItem(SingletonGui singletonGuiMenu, int x, int y, Material material, int amount) {
        this(singletonGuiMenu, GuiUtils.getPosByCord(x, y), new ItemStack(material, amount));
    }

    protected SingletonGuiItem(SingletonGui singletonGuiMenu, int x, int y, ItemStack item) {
        this(singletonGuiMenu, GuiUtils.getPosByCord(x, y), item);
    }

    protected SingletonGuiItem(SingletonGui singletonGuiMenu, int pos, ItemStack item, String titleKey, String... replaced) {
        super(pos,titleKey,replaced);
        // Each GuiItem translates the title into its own language and places its icon. If pos is
        // -1, the first one shown picks the slot and the rest reuse it.
        singletonGuiMenu.getLangGuiMenuMap().forEach((lang, guiMenu) -> {
            GuiItem guiItem = new GuiItem(guiMenu, this, item);
            guiItemMap.put(lang, guiItem);
        });
    }

    protected SingletonGuiItem(SingletonGui singletonGuiMenu, int x, int y, ItemStack item, String titleKey, String... replaced) {
        this(singletonGuiMenu, GuiUtils.getPosByCord(x, y), item, titleKey, replaced);
    }

    protected SingletonGuiItem(SingletonGui singletonGuiMenu, int x, int y, Material material, String titleKey, String... replaced) {
        this(singletonGuiMenu, x, y, new ItemStack(material), titleKey, replaced);
    }

    @Override
    public void setTextByKey(String key, String... replaced) {
        // Translates the key separately for each language entry.
        guiItemMap.forEach((lang, guiItem) -> guiItem.setText(Message.getTranslation(key, lang, replaced)));
    }

    protected void setText(Lang lang, String key, String... replaced){
        // Throws NullPointerException if the language has no GUI in the map.
        guiItemMap.get(lang).setText(Message.getTranslation(key, lang, replaced));
    }

    protected void setTextByLang(Lang lang, String text){
        guiItemMap.get(lang).setText(text);
    }

    @Override
    public void setAmount(int amount){
        guiItemMap.forEach((lang, guiItem) -> guiItem.setAmount(amount));
    }

    @Override
    public void setText(String text) {
        guiItemMap.values().forEach(guiItem -> guiItem.setText(text));
    }
    @Override
    public void setEnchantEffect(boolean isEnchanted){
        guiItemMap.values().forEach(guiItem -> guiItem.setEnchantEffect(isEnchanted));
    }
    @Override
    public void setType(Material material){
        guiItemMap.values().forEach(guiItem -> guiItem.setType(material));
    }

    /**
     * Also throws NullPointerException for a language missing from the map.
     */
    public String getText(Lang lang){
        return guiItemMap.get(lang).getText();
    }

    public Map<Lang, GuiItem> getGuiItemMap() {
        return guiItemMap;
    }
}
