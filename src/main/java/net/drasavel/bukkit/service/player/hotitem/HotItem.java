package net.drasavel.bukkit.service.player.hotitem;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * An item of a session's hot bar at a fixed slot of the player's inventory. The shown stack
 * carries the "mainitem" tag (see HotItemUtils) and the custom name, which with setTranslate(true)
 * is a translation key.
 */
public abstract class HotItem {

    private final HotBar hotBar;
    private final int slot;
    private ItemStack item;
    private String customName;
    private boolean translate = false;
    private boolean hide = true;
    /**
     * Least time in milliseconds between two handled clicks.
     */
    private long delayClick = 500L;
    private long lastClick = 0L;

    /**
     * An item of the session's own hot bar; key only names it for the caller.
     */
    public HotItem(String key, Session session, ItemStack item, String customName, int slot) {
        this(session.getHotBar(), item, customName, slot);
    }

    public HotItem(HotBar hotBar, ItemStack item, String customName, int slot) {
        this.hotBar = hotBar;
        this.item = item;
        this.customName = customName;
        this.slot = slot;
    }

    public HotItem(HotBar hotBar, Material material, String customName, int slot) {
        this(hotBar, new ItemStack(material), customName, slot);
    }

    public abstract void click(SessionInteractMyEvent event);

    /**
     * Runs click unless the last handled click was less than the click delay ago. The click is
     * recorded after click has run, so getLastClick there still gives the previous one.
     */
    public void interact(SessionInteractMyEvent event) {
        long now = System.currentTimeMillis();
        if (now - lastClick < delayClick) return;
        click(event);
        lastClick = now;
    }

    /**
     * Puts the item into its slot.
     */
    public void show() {
        hide = false;
        getPlayer().getInventory().setItem(slot, getItem());
    }

    /**
     * Empties its slot if the item is there.
     */
    public void hide() {
        hide = true;
        if (equals(getPlayer().getInventory().getItem(slot))) {
            getPlayer().getInventory().setItem(slot, null);
        }
    }

    public boolean isHide() {
        return hide;
    }

    /**
     * Makes the item's slot the held one (a hot-bar slot 0-8 only).
     */
    public HotItem selectHotBar() {
        if (slot >= 0 && slot < 9) {
            getPlayer().getInventory().setHeldItemSlot(slot);
        }
        return this;
    }

    /**
     * The stack as shown: with its name and the "mainitem" tag.
     */
    public ItemStack getItem() {
        ItemStack shown = item.clone();
        if (customName != null) {
            ItemStackUtils.setText(shown, translate ? Message.getTranslation(customName, getSession().getLang()) : customName);
        }
        ItemStackUtils.setMetadata(shown, "mainitem");
        return shown;
    }

    public void setItem(ItemStack item) {
        this.item = item;
        if (!hide) show();
    }

    public void setText(String customName) {
        this.customName = customName;
        if (!hide) show();
    }

    /**
     * With true the custom name is a translation key.
     */
    public HotItem setTranslate(boolean translate) {
        this.translate = translate;
        if (!hide) show();
        return this;
    }

    public void setDelayClick(long delayClick) {
        this.delayClick = delayClick;
    }

    public long getLastClick() {
        return lastClick;
    }

    public int getSlot() {
        return slot;
    }

    public Session getSession() {
        return hotBar.getSession();
    }

    private Player getPlayer() {
        return getSession().getPlayer();
    }

    /**
     * True for this item and for a stack like the shown one (any amount).
     */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ItemStack && getItem().isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
