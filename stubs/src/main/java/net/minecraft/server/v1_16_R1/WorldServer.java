// Stand-in for Minecraft 1.16.1 server internals (NMS): a server world: its players, its entities by id and its chunks.
package net.minecraft.server.v1_16_R1;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.AbstractList;
import java.util.List;

import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;

public class WorldServer extends World {
    /** The host's players in this world, as they are at each call. */
    public final List<EntityPlayer> players = new AbstractList<EntityPlayer>() {
        @Override
        public EntityPlayer get(int index) {
            return ((CraftPlayer) getWorld().getPlayers().get(index)).getHandle();
        }

        @Override
        public int size() {
            return getWorld().getPlayers().size();
        }
    };
    public final Int2ObjectMap<Entity> entitiesById = new Int2ObjectLinkedOpenHashMap<>();
    public final ChunkProviderServer chunkProvider = new ChunkProviderServer(this);

    public WorldServer(CraftWorld world) {
        super(world);
    }

    @Override
    public List<EntityPlayer> getPlayers() {
        return players;
    }

    public ChunkProviderServer getChunkProvider() {
        return chunkProvider;
    }

    @Override
    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return chunkProvider.getChunkAt(chunkX, chunkZ);
    }

    /** The host's worlds are all of the normal kind. */
    public ResourceKey<DimensionManager> getTypeKey() {
        return new ResourceKey<>(new MinecraftKey("dimension_type"), new MinecraftKey("overworld"));
    }

    public ResourceKey<World> getDimensionKey() {
        return new ResourceKey<>(new MinecraftKey("dimension"), new MinecraftKey(getWorld().getName().toLowerCase()));
    }

    /** The host's worlds are not generated, so they have no seed. */
    public long getSeed() {
        return 0L;
    }

    /** Adds the entity: it gets this world, a tracker and a place in its chunk. */
    public boolean addEntity(Entity entity) {
        entity.world = this;
        entity.dead = false;
        entitiesById.put(entity.getId(), entity);
        entity.tracker = new PlayerChunkMap.EntityTracker(entity, this);
        getChunkAt((int) Math.floor(entity.locX()) >> 4, (int) Math.floor(entity.locZ()) >> 4).entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entitiesById.remove(entity.getId());
        entity.tracker = null;
        for (Chunk chunk : chunkProvider.loadedChunks()) chunk.removeEntity(entity);
    }
}
