// Stand-in for the Bukkit API (host server): HumanEntity, a human with an inventory and an open view.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    String getName();

    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    void openInventory(InventoryView inventory);

    void closeInventory();

    InventoryView openWorkbench(Location location, boolean force);

    ItemStack getItemInHand();

    void setItemInHand(ItemStack item);

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);

    boolean isBlocking();

    GameMode getGameMode();

    void setGameMode(GameMode mode);
}
