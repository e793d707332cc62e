// Stand-in for Minecraft 1.16.1 server internals (NMS): a world. Blocks are read from the host's world.
package net.minecraft.server.v1_16_R1;

import java.util.List;

import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.util.CraftMagicNumbers;

public abstract class World {
    public final boolean isClientSide = false;
    private final CraftWorld world;

    protected World(CraftWorld world) {
        this.world = world;
    }

    public CraftWorld getWorld() {
        return world;
    }

    public abstract List<? extends EntityHuman> getPlayers();

    public abstract Chunk getChunkAt(int chunkX, int chunkZ);

    /** The block state at the position; null where the host holds no block type. */
    public IBlockData getType(BlockPosition pos) {
        Block block = CraftMagicNumbers.getBlock(world.getBlockAt(pos.getX(), pos.getY(), pos.getZ()).getType());
        return block == null ? null : block.getBlockData();
    }

    public TileEntity getTileEntity(BlockPosition pos) {
        return getChunkAt(pos.getX() >> 4, pos.getZ() >> 4).getTileEntities().get(pos);
    }

    /** Sends an entity status (e.g. 3: the projectile breaks) to the players of this world. */
    public void broadcastEntityEffect(Entity entity, byte status) {
        PacketPlayOutEntityStatus packet = new PacketPlayOutEntityStatus(entity, status);
        for (EntityHuman human : getPlayers()) {
            PlayerConnection connection = ((EntityPlayer) human).playerConnection;
            if (connection != null) connection.sendPacket(packet);
        }
    }
}
