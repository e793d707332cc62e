// Stand-in for CraftBukkit 1.16.1 (host server): CraftBlock, one position of a CraftWorld's block map.
package org.bukkit.craftbukkit.v1_16_R1.block;

import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public byte getData() {
        // Always 0 in this stub, while CraftBukkit's CraftBlock returns the block's legacy data
        // byte.
        return 0;
    }

    @Override
    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    @Override
    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    @Override
    public Material getType() {
        return getBlockData().getMaterial();
    }

    @Override
    public World getWorld() {
        return world;
    }

    public CraftWorld getCraftWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Location getLocation(Location loc) {
        if (loc != null) {
            loc.setWorld(world);
            loc.set(x, y, z);
            loc.setYaw(0);
            loc.setPitch(0);
        }
        return loc;
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(this);
    }

    @Override
    public void setBlockData(BlockData data) {
        setBlockData(data, true);
    }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        // applyPhysics is ignored here, while CraftBukkit runs physics on neighbouring blocks when
        // it is true.
        world.setBlockData(x, y, z, data);
    }

    @Override
    public void setType(Material type) {
        setType(type, true);
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        setBlockData(type.createBlockData(), applyPhysics);
    }

    @Override
    public BlockState getState() {
        return CraftBlockState.isTile(getType()) ? world.getTile(this) : CraftBlockState.create(this);
    }

    @Override
    public Biome getBiome() {
        return world.getBiome(x, z);
    }

    @Override
    public void setBiome(Biome bio) {
        world.setBiome(x, z, bio);
    }

    @Override
    public boolean isEmpty() {
        return getType().isAir();
    }

    @Override
    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.LAVA;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        world.getBlockMetadata().setMetadata(this, metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return world.getBlockMetadata().getMetadata(this, metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return world.getBlockMetadata().hasMetadata(this, metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        world.getBlockMetadata().removeMetadata(this, metadataKey, owningPlugin);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlock && ((CraftBlock) o).world == world && ((CraftBlock) o).x == x
                && ((CraftBlock) o).y == y && ((CraftBlock) o).z == z;
    }

    @Override
    public int hashCode() {
        return (y << 24 ^ x ^ z) ^ world.hashCode();
    }

    @Override
    public String toString() {
        return "CraftBlock{pos=" + x + "," + y + "," + z + ",type=" + getType() + '}';
    }
}
