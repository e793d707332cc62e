// Stand-in for WorldEdit (Bukkit platform): BukkitWorld, a WorldEdit view of a Bukkit world.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldedit.Vector2D;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;

import org.bukkit.Material;

/**
 * Blocks are placed by type only (NBT is not applied), blocks of legacy numeric ids are not placed,
 * and there is no light to fix.
 */
public class BukkitWorld implements World {
    private final org.bukkit.World world;

    public BukkitWorld(org.bukkit.World world) {
        this.world = world;
    }

    public org.bukkit.World getWorld() {
        return world;
    }

    @Override
    public String getName() {
        return world.getName();
    }

    @Override
    public BlockState getBlock(BlockVector3 p) {
        return new BlockType(world.getBlockAt(p.getX(), p.getY(), p.getZ()).getType().getKey().toString()).getDefaultState();
    }

    @Override
    public boolean setBlock(BlockVector3 p, BaseBlock block) {
        String id = block.getBlockType().getId();
        Material material = id.startsWith("minecraft:") ? Material.matchMaterial(id) : null;
        if (material == null) {
            return false;
        }
        world.getBlockAt(p.getX(), p.getY(), p.getZ()).setType(material);
        return true;
    }

    @Override
    public boolean setBiome(BlockVector2D position, BiomeType biome) {
        world.setBiome(position.getBlockX(), position.getBlockZ(), BukkitAdapter.adapt(biome));
        return true;
    }

    @Override
    public int fixLighting(Iterable<? extends Vector2D> chunks) {
        return 0;
    }
}
