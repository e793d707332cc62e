/*
 * Builds a menu that keeps one Bukkit inventory and one set of clickable items for each language,
 * so each player sees the copy that matches their session language. Constructors create the
 * per-language inventories, filled with gray panes and with titles cut to 32 characters. The
 * addItem variants register GuiItem objects into the per-language sets, and a GuiSlot groups the
 * items in different languages that share one position. A click is routed by finding the item
 * equal to the clicked stack in the clicker's language set, running it and sending a feature
 * statistic. Reload and reopen go through a static GuiService that must first be set with
 * setGuiService.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.statistic.featurestatistic.Statistic;
import net.drasavel.bukkit.util.InventoryUtils;
import net.drasavel.bukkit.util.ItemData;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public abstract class GuiMenu extends Gui implements GuiControl {

    /**
     * Shared by all menus. It is set only through setGuiService, which ignores null, so reload and
     * reopen need it set before they are called.
     */
    protected static GuiService guiService;
    /**
     * getSize and getWidth read whichever entry comes first, so they assume at least one entry
     * exists and that all entries share one size and type.
     */
    private final HashMap<Lang, Inventory> inventories = new HashMap<>();
    /**
     * Per-language click targets, searched by onInventoryClickEvent, getItemByPos and
     * getGuiItemByItem.
     */
    private final HashMap<Lang, Set<GuiItem>> items = new HashMap<>();

    /**
     * Keyed by raw inventory position. getSlot creates entries on first use and removeSlot drops
     * them.
     */
    private final HashMap<Integer, GuiSlot> activeSlots = new HashMap<>();

    /**
     * When true, matching clicks are cancelled, so players cannot take the pane or item icons.
     */
    private boolean defaultCancelled = true;
    private boolean unloadOnClose = false;
    private String titleKey;

    // size is the number of rows
    public GuiMenu(String key, int size, String titleKey) {
        // size counts rows, so 3 gives a 27-slot inventory. The key is stored lower-cased.
        this.key = key.toLowerCase();
        this.titleKey = titleKey;

        Lang.getValues().forEach((lang) -> {
            String title = Message.getTranslation(titleKey, lang);
            // A translated title longer than 32 characters keeps only its first 32. For example, a
            // 40-character title loses its last 8.
            Inventory inventory = Bukkit.createInventory(null, size * 9, title.length() > 32 ? title.substring(0, 32) : title);
            this.inventories.put(lang, inventory);
            this.items.put(lang, new HashSet<>());

            GuiUtils.fillInventory(inventory, ItemStackUtils.createColoredPane(DyeColor.GRAY));
        });
    }

    /**
     * No inventories are created here. getSize needs at least one registered inventory, and
     * getInventory relies on getSize when it builds a copy for a new language. A subclass using
     * this constructor should therefore call addInventory before either is used.
     */
    public GuiMenu(String key) {
        this.key = key;

        Lang.getValues().forEach((lang) -> {
            this.items.put(lang, new HashSet<>());
        });
    }

    public GuiMenu(int size, String title) {
        // The key comes from the lower-cased simple class name. The same literal title is used for
        // every language and is kept as titleKey, so getInventory later translates it for any
        // language it adds.
        this.key = this.getClass().getSimpleName().toLowerCase();
        this.titleKey = title;

        Lang.getValues().forEach((lang) -> {
            Inventory inventory = Bukkit.createInventory(null, size * 9, title.length() > 32 ? title.substring(0, 32) : title);
            this.inventories.put(lang, inventory);
            this.items.put(lang, new HashSet<>());
            GuiUtils.fillInventory(inventory, ItemStackUtils.createColoredPane(DyeColor.GRAY));
        });
    }

    public GuiMenu(String key, InventoryType type, String title) {
        this.key = key.toLowerCase();
        this.titleKey = title;

        Lang.getValues().forEach((lang) -> {
            // The InventoryType fixes the slot count, and here the title is not shortened.
            Inventory inventory = Bukkit.createInventory(null, type, title);
            this.inventories.put(lang, inventory);
            this.items.put(lang, new HashSet<>());
            GuiUtils.fillInventory(inventory, ItemStackUtils.createColoredPane(DyeColor.GRAY));
        });
    }

    @Deprecated
    public GuiMenu(String key, int size, String title, List<Lang> langs) {
        this.key = key.toLowerCase();
        this.titleKey = title;

        langs.forEach((lang) -> {
            Inventory inventory = Bukkit.createInventory(null, size * 9, title.length() > 32 ? title.substring(0, 32) : title);
            this.inventories.put(lang, inventory);
            this.items.put(lang, new HashSet<>());
            GuiUtils.fillInventory(inventory, ItemStackUtils.createColoredPane(DyeColor.GRAY));
        });
    }

    public GuiMenu(String key, int size, HashMap<Lang, String> titles) {
        this.key = key.toLowerCase();
        // Only the languages present in the map get an inventory, each with its own shortened
        // title.
        titles.forEach((lang, title) -> {
            Inventory inventory = Bukkit.createInventory(null, size * 9, title.length() > 32 ? title.substring(0, 32) : title);
            this.inventories.put(lang, inventory);
            this.items.put(lang, new HashSet<>());
            GuiUtils.fillInventory(inventory, ItemStackUtils.createColoredPane(DyeColor.GRAY));
        });
    }

    public GuiMenu(int size, String title, List<Lang> langs) {
        this.key = this.getClass().getSimpleName().toLowerCase();
        langs.forEach((lang) -> {
            Inventory inventory = Bukkit.createInventory(null, size * 9, title.length() > 32 ? title.substring(0, 32) : title);
            this.inventories.put(lang, inventory);
            this.items.put(lang, new HashSet<>());
            GuiUtils.fillInventory(inventory, ItemStackUtils.createColoredPane(DyeColor.GRAY));
        });
    }

    public GuiMenu(String key, InventoryType type, String title, List<Lang> langs) {
        this.key = key.toLowerCase();
        langs.forEach((lang) -> {
            Inventory inventory = Bukkit.createInventory(null, type, title);
            this.inventories.put(lang, inventory);
            GuiUtils.fillInventory(inventory, ItemStackUtils.createColoredPane(DyeColor.GRAY));
        });
    }

    public GuiMenu(String key, int size, String title, Lang lang) {
        this.key = key.toLowerCase();

        // Builds a menu for one language only.
        Inventory inventory = Bukkit.createInventory(null, size * 9, title.length() > 32 ? title.substring(0, 32) : title);
        this.inventories.put(lang, inventory);
        this.items.put(lang, new HashSet<>());
        GuiUtils.fillInventory(inventory, ItemStackUtils.createColoredPane(DyeColor.GRAY));
    }

    @Override
    public void setTitle(String newTitle) {
        // Applies one untranslated title to every language copy through the NMS manager.
        inventories.forEach((lang, inventory) -> NMS.getManager().setInventoryTitle(inventory, newTitle));
    }

    public final void open(Player player) {
        open(Session.getSession(player));
    }

    public void open(Session session) {
        // Skips opening when the player already views this language's copy, so no needless reopen
        // happens.
        if (!Objects.equals(session.getPlayer().getOpenInventory().getTopInventory(), this.inventories.get(session.getLang())))
            session.getPlayer().openInventory(this.inventories.get(session.getLang()));
    }

    public boolean isOpened(Session session) {
        // Viewing another language's copy of this menu counts as not opened.
        return equals(session.getPlayer().getOpenInventory().getTopInventory(), session.getLang());
    }

    public boolean equals(Inventory inventory, Lang lang) {
        // The null check keeps a language with no inventory (a null map value) from matching a
        // null inventory.
        return inventory != null && Objects.equals(inventory, this.inventories.get(lang));
    }

    public void onInventoryClickEvent(InventoryClickEvent event) {
        final InventoryAction action = event.getAction();
        final Session session = Session.getSession((Player) event.getWhoClicked());

        // With defaultCancelled true, any click inside this menu is cancelled. Outside it, every
        // action except PICKUP_ALL and PLACE_ALL is cancelled too. For example, a shift-click in
        // the player's own inventory is cancelled, while a plain pick-up there is left alone.
        if (Objects.equals(event.getClickedInventory(), getInventory(session.getLang())) || (!action.equals(InventoryAction.PICKUP_ALL) && !action.equals(InventoryAction.PLACE_ALL))) {
            event.setCancelled(defaultCancelled);
        }

        ItemStack item = event.getCurrentItem();
        // Empty slots and double-clicks run no item action.
        if (item == null || event.getClick() == ClickType.DOUBLE_CLICK) return;
        // The first item equal to the stack handles the click. The statistic name for menu key
        // shop and an item at x=2, y=3 is "click.shop.2_3".
        for (GuiItem guiItem : items.get(session.getLang())) {
            if (guiItem.equals(item)) {
                if (guiItem.hasStatistic())
                    guiItem.runStatisticClick();

                guiItem.click(event);

                Statistic.sendFeatureStatistic(session, "click." + key + "." + guiItem.getX() + "_" + guiItem.getY());
                // Stopping at the first match means two equal items never both fire for one click.
                break;
            }
        }
    }

    /**
     * Marks the menu to be unloaded when it is closed. The package-private getter below exposes
     * this flag to the gui package.
     */
    protected void setUnloadOnClose() {
        unloadOnClose = true;
    }

    boolean isUnloadOnClose() {
        return unloadOnClose;
    }

    @Deprecated
    public <T extends GuiItem> T addItem(T item) {
        // The same GuiItem instance goes into every language set, so its text is not localised.
        this.items.forEach((lang, itemsByLang) -> {
            itemsByLang.add(item);
        });
        item.update();
        return item;
    }

    public <T extends GuiItem> T addItem(T item, Lang lang) {
        this.items.get(lang).add(item);
        item.update();
        return item;
    }

    public void addItem(GuiItem item, String key) {
        this.items.forEach((lang, itemsByLang) -> {
            // For each language, the object returned by setText with that language's translation
            // is what gets stored and updated.
            GuiItem guiItem = item.setText(Message.getTranslation(key, lang));
            System.out.println("Добавляем " + guiItem);
            itemsByLang.add(guiItem);
            guiItem.update();
        });
    }

    public void addItem(GuiItem item, String key, Lang lang) {
        // The language must already have an item set; otherwise get returns null and add throws a
        // NullPointerException.
        item.setText(Message.getTranslation(key, lang));
        this.items.get(lang).add(item);
        item.update();
    }

    @Deprecated
    public GuiItem addItem(int pos, ItemStack icon, String text, RunnableClickEvent runnableClickEvent) {
        // The anonymous GuiItem forwards its click to the callback and is registered in every
        // language through the shared-item addItem.
        GuiItem guiItem = new GuiItem(this, pos, icon, text) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        addItem(guiItem);
        return guiItem;
    }

    @Deprecated
    public GuiItem addItem(int pos, ItemData itemData, String text, RunnableClickEvent runnableClickEvent) {
        return addItem(pos, itemData.toItemStack(), text, runnableClickEvent);
    }

    @Deprecated
    public GuiItem addItem(int pos, ItemStack icon, RunnableClickEvent runnableClickEvent) {
        GuiItem guiItem = new GuiItem(this, pos, icon) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        addItem(guiItem);
        return guiItem;
    }

    @Deprecated
    public GuiItem addItem(int x, int y, ItemStack icon, RunnableClickEvent runnableClickEvent) {
        GuiItem guiItem = new GuiItem(this, x, y, icon) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        addItem(guiItem);
        return guiItem;
    }

    @Deprecated
    public GuiItem addItem(int x, int y, Material icon, RunnableClickEvent runnableClickEvent) {
        return addItem(x, y, new ItemStack(icon), runnableClickEvent);
    }

    @Deprecated
    public GuiItem addItem(int x, int y, ItemStack icon, String text, RunnableClickEvent runnableClickEvent) {
        GuiItem guiItem = new GuiItem(this, x, y, icon, text) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        addItem(guiItem);
        return guiItem;
    }

    private GuiSlot getSlot(int pos) {
        // Returns the existing slot or creates and stores one, so repeated addItem calls at one
        // position share a single GuiSlot.
        if (activeSlots.containsKey(pos)) return activeSlots.get(pos);
        else {
            GuiSlot guiSlot = new GuiSlot(pos);
            activeSlots.put(pos, guiSlot);
            return guiSlot;
        }
    }

    public GuiSlot addItem(ItemStack icon, int pos, String key, RunnableClickEvent runnableClickEvent) {
        GuiSlot guiSlot = getSlot(pos);
        // Walks the languages that have inventories and builds one translated GuiItem per
        // language. Each item is stored both in that language's set and in the slot.
        inventories.keySet().forEach((lang) -> {
            GuiItem guiItem = new GuiItem(this, pos, icon, Message.getTranslation(key, lang)) {
                @Override
                public void click(InventoryClickEvent event) {
                    runnableClickEvent.click(event);
                }
            };
            addItem(guiItem, lang);
            guiSlot.addItem(guiItem, lang);
        });

        return guiSlot;
    }

    public GuiItem addItem(ItemData itemData, int pos, String text, RunnableClickEvent runnableClickEvent) {
        // Converts the ItemData to a stack and delegates to the positional overload, so the item
        // lands untranslated in every language set.
        return addItem(pos, itemData.toItemStack(), text, runnableClickEvent);
    }

    public GuiItem addItem(ItemStack icon, int pos, RunnableClickEvent runnableClickEvent) {
        // Builds an untranslated item and registers it in all language sets.
        GuiItem guiItem = new GuiItem(this, pos, icon) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        addItem(guiItem);
        return guiItem;
    }

    public GuiItem addItem(ItemStack icon, int x, int y, RunnableClickEvent runnableClickEvent) {
        GuiItem guiItem = new GuiItem(this, x, y, icon) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        addItem(guiItem);
        return guiItem;
    }

    public GuiItem addItem(Material icon, int x, int y, RunnableClickEvent runnableClickEvent) {
        // Wraps the Material in a new single-item stack before delegating.
        return addItem(x, y, new ItemStack(icon), runnableClickEvent);
    }

    public GuiItem addItem(ItemStack icon, int x, int y, String text, RunnableClickEvent runnableClickEvent) {
        GuiItem guiItem = new GuiItem(this, x, y, icon, text) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        addItem(guiItem);
        return guiItem;
    }

    @Deprecated
    public void removeItem(GuiItem item) {
        // Hides the item first, then removes it from every language set.
        item.hide();
        this.items.forEach((lang, guiItems) -> {
            guiItems.remove(item);
        });
    }

    public void removeSlot(GuiSlot slot) {
        // Hides and removes each language's item held by the slot, then forgets the slot's
        // position.
        slot.getItemList().forEach((lang, item) -> {
            item.hide();
            this.items.get(lang).remove(item);
        });
        activeSlots.remove(Integer.valueOf(slot.getPos()));
    }

    public Collection<GuiItem> getItems(Lang lang) {

        // Never returns null. A missing or null entry is replaced by an empty set, and the live
        // set is returned, so callers' changes affect the menu.
        if (this.items.containsKey(lang)) {
            if (items.get(lang) == null)
                items.replace(lang, new HashSet<>());
            return this.items.get(lang);
        } else {
            this.items.put(lang, new HashSet<>());
            return this.items.get(lang);
        }
    }

    public HashMap<Integer, GuiSlot> getSlots() {
        return activeSlots;
    }

    /**
     * Stores the given set itself as that language's items, replacing any earlier set.
     */
    public void setItems(Set<GuiItem> items, Lang lang) {
        if (this.items.containsKey(lang)) {
            this.items.replace(lang, items);
        } else {
            this.items.put(lang, items);
        }
    }

    public Set<Lang> getLangs() {
        // A live key view of the languages that have inventories.
        return inventories.keySet();
    }

    public boolean hasInventory(Lang lang) {
        return inventories.containsKey(lang);
    }

    public Inventory getInventory(Lang lang) {
        // For an unseen language this builds an inventory with the current slot count and the
        // translated titleKey. It adds no gray pane fill and no item set.
        if (inventories.containsKey(lang)) return inventories.get(lang);
        else {
            String title = Message.getTranslation(titleKey, lang);
            Inventory inventory = Bukkit.createInventory(null, getSize(), title.length() > 32 ? title.substring(0, 32) : title);
            this.inventories.put(lang, inventory);
            return inventory;
        }
    }

    protected void addInventory(Inventory inventory, Lang lang) {
        if (this.inventories.containsKey(lang)) {
            this.inventories.replace(lang, inventory);
        } else {
            this.inventories.put(lang, inventory);
        }
    }

    public int getSize() {
        // Uses the first inventory's size. With no inventories, iterator().next() throws
        // NoSuchElementException.
        return this.inventories.values().iterator().next().getSize();
    }

    public void setSize(int newSize) {
        // Resizes every language copy through the NMS manager.
        inventories.forEach((lang, inventory) -> NMS.getManager().setInventorySize(inventory, newSize));
    }

    private int getPos(int x, int y, int width) {
        // Converts x and y to a slot index through GuiUtils, using the current size and the given
        // width.
        return GuiUtils.getPos(getSize(), width, x, y);
    }

    public String getKey() {
        return key;
    }

    /**
     * Passing false lets clicks through by default.
     */
    protected void setDefaultCancelled(boolean defaultCancelled) {
        this.defaultCancelled = defaultCancelled;
    }

    /**
     * Empty hooks for subclasses to override.
     */
    protected void onInventoryOpenEvent(InventoryOpenEvent event) {

    }

    protected void onInventoryCloseEvent(InventoryCloseEvent event) {
    }

    public GuiItem getItemByPos(int x, int y, Lang lang) {
        // Linear search that returns null when no item sits at x and y. A language with no item
        // set throws a NullPointerException.
        for (GuiItem item : this.items.get(lang)) {
            if (item.getX() == x && item.getY() == y) return item;
        }
        return null;
    }

    public void reload(Set<Session> sessions) {
        // Asks the service to reload this menu, by key, for each session.
        sessions.forEach((session) -> {
            guiService.reloadGui(session, key);
        });
    }

    public void reload(Session session) {
        guiService.reloadGui(session, key);
    }

    public <T extends GuiItem> List<T> getItemsByClass(Class<? extends T> guiItemClass, Lang lang) {
        // Keeps only items of the given class and casts them, in a new list.
        return items.get(lang).stream()
                .filter(guiItemClass::isInstance)
                .map(guiItemClass::cast)
                .collect(Collectors.toList());
    }

    public <T extends GuiItem> Collection<T> removeItemsAll(Collection<T> items, Lang lang) {
        // Hides each item before removing it and returns the same collection that was passed in.
        items.forEach(GuiItem::hide);

        this.items.get(lang).removeAll(items);
        return items;
    }

    public GuiItem getGuiItemByItem(ItemStack item, Lang lang) {
        // Uses the same equality as click handling and returns null when nothing matches.
        return this.items.get(lang).stream()
                .filter((guiItem -> guiItem.equals(item)))
                .findFirst()
                .orElse(null);
    }

    public int getWidth() {
        // Width comes from the first copy's inventory type. getHeight divides the size by it, so
        // 54 slots at width 9 gives 6 rows.
        return InventoryUtils.getWidth(this.inventories.values().iterator().next().getType());
    }

    public int getHeight() {
        return getSize() / getWidth();
    }

    public void reopen(Session session) {
        // Closes the current view first, then has the service open this menu again by key.
        session.getPlayer().closeInventory();
        guiService.openGui(session, getKey());
    }

    public void clear() {
        // Empties every slot of each copy, gray panes included, and each item set. Iterating
        // existing keys means getInventory creates nothing here.
        inventories.forEach((lang, inventory) -> {
            getInventory(lang).clear();
            getItems(lang).clear();
        });
    }

    protected static void setGuiService(GuiService guiService) {
        // Null is ignored, so any service set earlier stays in place.
        if (guiService != null) GuiMenu.guiService = guiService;
    }

    public HashMap<Lang, Inventory> getInventories() {
        // Returns the live map, not a copy.
        return inventories;
    }

    public boolean isDefaultCancelled() {
        return defaultCancelled;
    }

}
