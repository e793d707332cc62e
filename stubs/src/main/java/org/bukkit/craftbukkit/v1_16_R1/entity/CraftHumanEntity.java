// Stand-in for CraftBukkit 1.16.1 (host server): CraftHumanEntity, inventories, the open view, the cursor and game mode.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftInventoryCrafting;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftInventoryView;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftHumanEntity extends CraftLivingEntity implements HumanEntity {
    private final CraftInventoryPlayer inventory;
    private final CraftInventory enderChest;
    private final InventoryView defaultView;
    private InventoryView openView;
    private ItemStack cursor;
    private GameMode mode = GameMode.SURVIVAL;
    private boolean op;

    public CraftHumanEntity(CraftServer server, EntityType type, UUID uniqueId, Location location) {
        super(server, type, uniqueId, location);
        this.inventory = new CraftInventoryPlayer(this);
        this.enderChest = new CraftInventory(this, InventoryType.ENDER_CHEST, 27,
                InventoryType.ENDER_CHEST.getDefaultTitle());
        this.defaultView = new CraftInventoryView(this, new CraftInventoryCrafting(this), inventory);
        this.openView = defaultView;
    }

    @Override
    protected EntityEquipment createEquipment() {
        return inventory;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    public boolean hasMenuOpen() {
        return openView != defaultView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        InventoryView view = new CraftInventoryView(this, inventory, this.inventory);
        return open(view) ? view : null;
    }

    @Override
    public void openInventory(InventoryView inventory) {
        open(inventory);
    }

    /**
     * Location and force are ignored, so a crafting grid always opens, while CraftBukkit returns
     * null when force is false and the block at that location is not a crafting table.
     */
    @Override
    public InventoryView openWorkbench(Location location, boolean force) {
        return openInventory(new CraftInventory(this, InventoryType.WORKBENCH, InventoryType.WORKBENCH.getDefaultSize(),
                InventoryType.WORKBENCH.getDefaultTitle()));
    }

    private boolean open(InventoryView view) {
        if (hasMenuOpen()) {
            closeInventory();
        }
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        if (hasMenuOpen()) {
            closeInventory();
        }
        openView = view;
        if (view.getTopInventory() instanceof CraftInventory) {
            ((CraftInventory) view.getTopInventory()).onOpen(this);
        }
        menuOpened(view);
        return true;
    }

    protected void menuOpened(InventoryView view) {
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (view.getTopInventory() instanceof CraftInventory) {
            ((CraftInventory) view.getTopInventory()).onClose(this);
        }
        if (openView == view) {
            openView = defaultView;
        }
        // The cursor item goes back into the player's inventory here, whereas vanilla Minecraft
        // drops it on the ground when the view closes.
        if (cursor != null) {
            inventory.addItem(cursor);
            cursor = null;
        }
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack item) {
        inventory.setItemInMainHand(item);
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public boolean isBlocking() {
        // Always false here; CraftBukkit reports whether the player is raising a shield.
        return false;
    }

    @Override
    public GameMode getGameMode() {
        return mode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("Mode cannot be null");
        }
        this.mode = mode;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
        permissible().recalculatePermissions();
    }

    @Override
    public net.minecraft.server.v1_16_R1.EntityHuman getHandle() {
        return (net.minecraft.server.v1_16_R1.EntityHuman) super.getHandle();
    }
}
