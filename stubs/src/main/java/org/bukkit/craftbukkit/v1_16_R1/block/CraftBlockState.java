// Stand-in for CraftBukkit 1.16.1 (host server): CraftBlockState, a block's data taken at one moment; signs and chests keep theirs.
package org.bukkit.craftbukkit.v1_16_R1.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class CraftBlockState implements BlockState {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;
    protected BlockData data;

    public CraftBlockState(CraftBlock block) {
        this.world = block.getCraftWorld();
        this.x = block.getX();
        this.y = block.getY();
        this.z = block.getZ();
        this.data = block.getBlockData();
    }

    public static boolean isTile(Material type) {
        String name = type.name();
        return name.endsWith("SIGN") || type == Material.CHEST || type == Material.TRAPPED_CHEST
                || type == Material.BARREL;
    }

    public static CraftBlockState create(CraftBlock block) {
        Material type = block.getType();
        if (type.name().endsWith("SIGN")) {
            return new CraftSign(block);
        }
        if (isTile(type)) {
            // Chests, trapped chests and barrels all become CraftChest here, while CraftBukkit
            // gives a barrel its own Barrel state.
            return new CraftChest(block);
        }
        return new CraftBlockState(block);
    }

    @Override
    public Block getBlock() {
        return world.getBlockAt(x, y, z);
    }

    @Override
    public Material getType() {
        return data.getMaterial();
    }

    @Override
    public void setType(Material type) {
        data = type.createBlockData();
    }

    @Override
    public BlockData getBlockData() {
        return data.clone();
    }

    /** The position as the server (NMS) knows it. */
    public net.minecraft.server.v1_16_R1.BlockPosition getPosition() {
        return new net.minecraft.server.v1_16_R1.BlockPosition(x, y, z);
    }

    @Override
    public World getWorld() {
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
    public boolean update() {
        return update(false);
    }

    @Override
    public boolean update(boolean force) {
        Block block = getBlock();
        if (block.getType() != getType() && !force) {
            return false;
        }
        // Data is written only when it differs, while CraftBukkit writes it back whenever the type
        // check passes.
        if (!block.getBlockData().equals(data)) {
            block.setBlockData(data);
        }
        return true;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        getBlock().setMetadata(metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return getBlock().getMetadata(metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return getBlock().hasMetadata(metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        getBlock().removeMetadata(metadataKey, owningPlugin);
    }
}
