// Stand-in for Minecraft 1.16.1 server internals (NMS): a chunk with its entities and block entities.
package net.minecraft.server.v1_16_R1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_16_R1.util.CraftChatMessage;

/**
 * Block entities are read from the host's world: signs with their lines, others by type and position.
 */
public class Chunk {
    public final World world;
    private final ChunkCoordIntPair loc;
    public final List<Entity> entities = new CopyOnWriteArrayList<>();

    public Chunk(World world, ChunkCoordIntPair loc) {
        this.world = world;
        this.loc = loc;
    }

    public ChunkCoordIntPair getPos() {
        return loc;
    }

    /**
     * Builds a new map on each call from the Bukkit chunk's block states, so edits to it change
     * nothing, unlike Minecraft, which returns the chunk's live map.
     */
    public Map<BlockPosition, TileEntity> getTileEntities() {
        Map<BlockPosition, TileEntity> result = new LinkedHashMap<>();
        for (BlockState state : world.getWorld().getChunkAt(loc.x, loc.z).getTileEntities()) {
            BlockPosition pos = new BlockPosition(state.getX(), state.getY(), state.getZ());
            if (state instanceof Sign) {
                TileEntitySign sign = new TileEntitySign(pos);
                for (int i = 0; i < 4; i++) {
                    IChatBaseComponent line = CraftChatMessage.fromStringOrNull(((Sign) state).getLine(i));
                    if (line != null) sign.lines[i] = line;
                }
                result.put(pos, sign);
            } else {
                result.put(pos, new TileEntity(state.getType().getKey().getKey(), pos));
            }
        }
        return result;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
