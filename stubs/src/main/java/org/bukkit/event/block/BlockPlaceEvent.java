// Stand-in for the Bukkit API (host server): BlockPlaceEvent, a player places a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, this stub has no getBlockPlaced method.
 */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final BlockState replacedBlockState;
    private final Block placedAgainst;
    private final ItemStack itemInHand;
    private final Player player;
    private boolean canBuild;
    private final EquipmentSlot hand;
    private boolean cancel;

    public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand, Player player, boolean canBuild, EquipmentSlot hand) {
        super(placedBlock);
        this.replacedBlockState = replacedBlockState;
        this.placedAgainst = placedAgainst;
        this.itemInHand = itemInHand;
        this.player = player;
        this.canBuild = canBuild;
        this.hand = hand;
    }

    /**
     * Bukkit names this getter getBlockReplacedState.
     */
    public BlockState getReplacedBlockState() {
        return replacedBlockState;
    }

    /**
     * Bukkit names this getter getBlockAgainst.
     */
    public Block getPlacedAgainst() {
        return placedAgainst;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Bukkit names this canBuild(), and its setter setBuild.
     */
    public boolean isCanBuild() {
        return canBuild;
    }

    public void setCanBuild(boolean canBuild) {
        this.canBuild = canBuild;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
