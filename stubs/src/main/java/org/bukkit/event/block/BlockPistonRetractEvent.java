// Stand-in for the Bukkit API (host server): BlockPistonRetractEvent, a piston pulls blocks.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.HandlerList;

public class BlockPistonRetractEvent extends BlockPistonEvent {
    private static final HandlerList handlers = new HandlerList();
    private final List<Block> blocks;

    /**
     * Bukkit's constructor takes the block list before the direction, but this stub takes it last.
     */
    public BlockPistonRetractEvent(Block block, BlockFace direction, List<Block> blocks) {
        super(block, direction);
        this.blocks = blocks;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
