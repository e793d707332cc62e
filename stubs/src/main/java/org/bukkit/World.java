// Stand-in for the Bukkit API (host server): World, a world with blocks, chunks and entities.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.Metadatable;

public interface World extends Metadatable {
    String getName();

    UUID getUID();

    Location getSpawnLocation();

    boolean setSpawnLocation(int x, int y, int z);

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Block getHighestBlockAt(int x, int z);

    Block getHighestBlockAt(Location location);

    Chunk getChunkAt(int x, int z);

    Chunk getChunkAt(Location location);

    Chunk getChunkAt(Block block);

    boolean isChunkLoaded(int x, int z);

    boolean isChunkLoaded(Chunk chunk);

    Chunk[] getLoadedChunks();

    int getChunkCount();

    void loadChunk(int x, int z);

    boolean loadChunk(int x, int z, boolean generate);

    boolean unloadChunk(int x, int z);

    boolean unloadChunk(int x, int z, boolean save);

    List<Entity> getEntities();

    int getEntityCount();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    List<Player> getPlayers();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Entity spawnEntity(Location location, EntityType type);

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    Item dropItem(Location location, ItemStack item);

    Item dropItemNaturally(Location location, ItemStack item);

    LightningStrike strikeLightning(Location location);

    LightningStrike strikeLightningEffect(Location location);

    long getTime();

    void setTime(long time);

    long getFullTime();

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    boolean isAutoSave();

    void setAutoSave(boolean value);

    int getMaxHeight();

    Biome getBiome(int x, int z);

    void setBiome(int x, int z, Biome bio);

    boolean setGameRuleValue(String rule, String value);

    String getGameRuleValue(String rule);

    void playEffect(Location location, Effect effect, int data);

    <T> void playEffect(Location location, Effect effect, T data);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data);
}
