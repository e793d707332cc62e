// Stand-in for CraftBukkit 1.16.1 (host server): CraftInventoryView, a player's view of a top and a bottom inventory.
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class CraftInventoryView extends InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;

    public CraftInventoryView(HumanEntity player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        // Gives the top inventory's type unchanged, while CraftBukkit reports CREATIVE in place of
        // CRAFTING for a player in creative mode.
        return top.getType();
    }

    @Override
    public String getTitle() {
        return top instanceof CraftInventory ? ((CraftInventory) top).getTitle() : top.getType().getDefaultTitle();
    }
}
