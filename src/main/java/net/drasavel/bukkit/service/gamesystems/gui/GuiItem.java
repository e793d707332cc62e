package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.statistic.featurestatistic.Statistic;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item of a legacy menu at one slot. Every change (text, item, amount, effect) is shown at once in
 * the menu's inventory for the owner's language; an item of a menu with no owner is shown in the
 * inventories of the languages whose item sets hold it, or in all of them.
 *
 * <p>Columns (x) and rows (y) count from 1. A click on a stack equal to the item's reaches
 * {@link #click(InventoryClickEvent)} through {@link GuiMenu#onInventoryClickEvent}, which uses
 * {@link #equals(Object)} with the clicked ItemStack.
 */
public abstract class GuiItem {

    /**
     * Set by DefaultGuiService when it starts.
     */
    protected static GuiService guiService;

    private final GuiMenu guiMenu;
    /**
     * -1 until a position is set; such an item is not shown.
     */
    private int pos = -1;
    private ItemStack item;
    private String text;
    private boolean enchantEffect = false;
    /**
     * Feature name sent as statistic on each click, or null.
     */
    private String statistic;

    /**
     * No position and no item yet: set them with {@link #set}, {@link #setPos} and {@link #setItem}.
     */
    public GuiItem(GuiMenu guiMenu) {
        this.guiMenu = guiMenu;
    }

    /**
     * The item is copied: texts and effects set here never change the caller's item (often a shared one, such as a
     * game type's icon).
     */
    public GuiItem(GuiMenu guiMenu, int pos, ItemStack item) {
        this.guiMenu = guiMenu;
        this.pos = pos;
        this.item = item == null ? null : item.clone();
        update();
    }

    /**
     * A text starting with "lang:" is a translation key (see {@link #setText(String)}).
     */
    public GuiItem(GuiMenu guiMenu, int pos, ItemStack item, String text) {
        this(guiMenu, pos, item);
        setText(text);
    }

    public GuiItem(GuiMenu guiMenu, int pos, Material material) {
        this(guiMenu, pos, new ItemStack(material));
    }

    public GuiItem(GuiMenu guiMenu, int x, int y, ItemStack item) {
        this(guiMenu, toPos(guiMenu, x, y), item);
    }

    public GuiItem(GuiMenu guiMenu, int x, int y, ItemStack item, String text) {
        this(guiMenu, toPos(guiMenu, x, y), item, text);
    }

    public GuiItem(GuiMenu guiMenu, int x, int y, Material material) {
        this(guiMenu, x, y, new ItemStack(material));
    }

    public GuiItem(GuiMenu guiMenu, int x, int y, Material material, String text) {
        this(guiMenu, x, y, new ItemStack(material), text);
    }

    public GuiItem(GuiMenu guiMenu, int x, int y, Material material, short data, int amount) {
        this(guiMenu, x, y, new ItemStack(material, amount, data));
    }

    public abstract void click(InventoryClickEvent event);

    /**
     * The first line becomes the item's name, the others its lore. A text "lang:KEY" is
     * translated into the owner's language.
     */
    public GuiItem setText(String text) {
        if (text != null && text.startsWith("lang:")) {
            text = Message.getTranslation(text, getLang());
        }
        this.text = text;
        if (item != null && text != null) {
            ItemStackUtils.setText(item, text);
        }
        update();
        return this;
    }

    /**
     * Translates the key into the owner's language; replaced holds (placeholder, value) pairs.
     */
    public GuiItem setText(String key, String... replaced) {
        return setTextKey(key, replaced);
    }

    public GuiItem setTextKey(String key, String... replaced) {
        return setText(Message.getTranslation(key, getLang(), replaced));
    }

    public String getText() {
        return text;
    }

    /**
     * The current text and effect are put on the new item.
     */
    public void setItem(ItemStack item) {
        this.item = item;
        if (text != null) {
            ItemStackUtils.setText(item, text);
        }
        if (enchantEffect) {
            applyEnchantEffect();
        }
        update();
    }

    /**
     * The live item: changes to it show at the next {@link #update()}.
     */
    public ItemStack getItem() {
        return item;
    }

    public void setAmount(int amount) {
        item.setAmount(amount);
        update();
    }

    /**
     * Turning the effect off removes every enchantment of the item.
     */
    public void setEnchantEffect(boolean enchantEffect) {
        this.enchantEffect = enchantEffect;
        if (item == null) return;
        if (enchantEffect) {
            applyEnchantEffect();
        } else {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.getEnchants().keySet().forEach(meta::removeEnchant);
                item.setItemMeta(meta);
            }
        }
        update();
    }

    private void applyEnchantEffect() {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }
    }

    public boolean hasEffectEnchant() {
        return enchantEffect;
    }

    /**
     * Puts the item into its slot.
     */
    public void update() {
        if (pos < 0 || item == null) return;
        getInventories().forEach(inventory -> inventory.setItem(pos, item));
    }

    /**
     * Empties its slot; the item stays in the menu's item set.
     */
    public void hide() {
        if (pos < 0) return;
        getInventories().forEach(inventory -> inventory.setItem(pos, null));
    }

    private Collection<Inventory> getInventories() {
        if (guiMenu.getInventories().isEmpty()) {
            return Collections.emptyList();
        }
        Session session = getSession();
        if (session != null) {
            return Collections.singletonList(guiMenu.getInventory(session.getLang()));
        }
        List<Inventory> inventories = guiMenu.getLangs().stream()
                .filter(lang -> guiMenu.getItems(lang).contains(this))
                .map(guiMenu::getInventory)
                .collect(Collectors.toList());
        return inventories.isEmpty() ? guiMenu.getInventories().values() : inventories;
    }

    public void set(int x, int y, ItemStack item) {
        hide();
        this.pos = toPos(guiMenu, x, y);
        setItem(item);
    }

    public void setPos(int x, int y) {
        hide();
        this.pos = toPos(guiMenu, x, y);
        update();
    }

    public int getPos() {
        return pos;
    }

    public int getX() {
        return GuiUtils.getPos(pos, getWidth())[0];
    }

    public int getY() {
        return GuiUtils.getPos(pos, getWidth())[1];
    }

    private int getWidth() {
        return guiMenu.getInventories().isEmpty() ? 9 : guiMenu.getWidth();
    }

    private static int toPos(GuiMenu guiMenu, int x, int y) {
        return guiMenu.getInventories().isEmpty()
                ? GuiUtils.getPosByCord(x, y)
                : GuiUtils.getPos(guiMenu.getSize(), guiMenu.getWidth(), x, y);
    }

    /**
     * The owner of an individual menu or page; null for a menu shared by all players.
     */
    public Session getSession() {
        if (guiMenu instanceof IndividualGuiMenu) {
            return ((IndividualGuiMenu) guiMenu).getSession();
        }
        if (guiMenu instanceof IndividualGuiPage) {
            // The page's own field is not yet set while the page builds its arrows.
            return ((IndividualGuiPage) guiMenu).getGuiMenu().getSession();
        }
        return null;
    }

    public Player getPlayer() {
        return getSession().getPlayer();
    }

    private Lang getLang() {
        Session session = getSession();
        if (session != null) {
            return session.getLang();
        }
        return guiMenu.getLangs().isEmpty() ? Lang.RU : guiMenu.getLangs().iterator().next();
    }

    public GuiMenu getGuiMenu() {
        return guiMenu;
    }

    public GuiPage getGuiPage() {
        return (GuiPage) guiMenu;
    }

    protected void setStatistic(String feature) {
        this.statistic = feature;
    }

    public boolean hasStatistic() {
        return statistic != null;
    }

    public void runStatisticClick() {
        Statistic.sendFeatureStatistic(getSession(), statistic);
    }

    /**
     * True for this item and for an ItemStack equal to its item, so a menu finds the item by the
     * clicked stack. The hash code stays the identity one.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ItemStack && item != null && item.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{pos=" + pos + ", item=" + item + "}";
    }
}
