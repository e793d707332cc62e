/*
 * Menu shared by all players, with one GuiInventory per language built from Lang.getValues(). A
 * SingletonGuiItem brings one GuiItem per language. addItem puts each of them into the matching
 * inventory and into guiItems for click dispatch, and records the item by position. open picks the
 * inventory for the session's language, so every player with the same language sees the same
 * inventory.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import java.util.HashMap;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton.SingletonGuiItemHelp;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.GuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.SingletonGuiItem;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SingletonGui extends Gui {

    @NotNull
    private final HashMap<Lang, GuiInventory> langGuiMenuMap = new HashMap<>();
    @NotNull
    private final HashMap<Integer, SingletonGuiItem> guiSingletonItems = new HashMap<>();


    public SingletonGui(String key, int height) {
        super(key, height);
        Lang.getValues().forEach(lang -> langGuiMenuMap
                .put(lang, new GuiInventory(this, lang, height, Message.getTranslation(getClass().getSimpleName().toLowerCase(), lang))));
    }

    public SingletonGui(String key, int height, String titleKey, String... replace) {
        super(key, height);
        Lang.getValues().forEach(lang -> langGuiMenuMap.put(lang, new GuiInventory(this, lang, height, Message.getTranslation(titleKey, lang, replace))));
        // Only this constructor adds the help item; the plain one leaves the menu empty.
        addItem(new SingletonGuiItemHelp(this));
    }


    public SingletonGuiItem addItem(SingletonGuiItem item) {
        langGuiMenuMap.forEach((lang, guiInventory) -> {
            // getGuiItemMap() must hold an entry for every language in the map, otherwise null is
            // handed to GuiInventory.addItem.
            GuiItem guiItem = guiInventory.addItem(item.getGuiItemMap().get(lang));
            this.guiItems.add(guiItem);
        });

        // Returns the SingletonGuiItem previously stored at that position, or null, not the item
        // just added.
        return guiSingletonItems.put(item.getPos(), item);
    }

    public void removeItem(SingletonGuiItem item) {
        // Only the click list and the position map change here; each GuiInventory keeps its own
        // item set.
        langGuiMenuMap.forEach((lang, guiInventory) -> guiItems.remove(item.getGuiItemMap().get(lang)));
        guiSingletonItems.remove(item.getPos());
    }

    public void open(Player player) {
        open(Session.getSession(player));
    }

    public void open(Session session) {
        // The inventory is chosen by the session's language at the moment of opening.
        langGuiMenuMap.get(session.getLang()).open(session);
    }


    @NotNull
    public HashMap<Lang, GuiInventory> getLangGuiMenuMap() {
        return langGuiMenuMap;
    }

    @NotNull
    public HashMap<Integer, SingletonGuiItem> getGuiSingletonItems() {
        return guiSingletonItems;
    }
}
