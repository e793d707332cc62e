// Stand-in for Minecraft 1.16.1 server internals (NMS): the registries of blocks, items and entity types.
package net.minecraft.server.v1_16_R1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Material;

/**
 * Blocks and items are registered from the host's Material list on first use, in its order (air first).
 */
public class IRegistry<T> {
    public static final IRegistry<Block> BLOCK = new IRegistry<>(registry -> {
        for (Material material : materials()) {
            if (material.isBlock()) registry.register(key(material), new Block());
        }
    });
    public static final IRegistry<Item> ITEM = new IRegistry<>(registry -> {
        for (Material material : materials()) {
            if (material.isItem() || material == Material.AIR) registry.register(key(material), new Item(key(material), material.isBlock()));
        }
    });
    public static final IRegistry<EntityTypes<?>> ENTITY_TYPE = new IRegistry<>(EntityTypes::registerAll);

    private final Consumer<IRegistry<T>> bootstrap;
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final Map<T, MinecraftKey> keys = new IdentityHashMap<>();
    private final Map<MinecraftKey, T> byKey = new HashMap<>();
    private boolean loaded;

    private IRegistry(Consumer<IRegistry<T>> bootstrap) {
        this.bootstrap = bootstrap;
    }

    /** The materials with air first, so air gets id 0 as in the game. */
    private static List<Material> materials() {
        List<Material> materials = new ArrayList<>(Arrays.asList(Material.values()));
        materials.remove(Material.AIR);
        materials.add(0, Material.AIR);
        return materials;
    }

    private static MinecraftKey key(Material material) {
        return new MinecraftKey(material.name().toLowerCase());
    }

    private synchronized void load() {
        if (!loaded) {
            loaded = true;
            bootstrap.accept(this);
        }
    }

    void register(MinecraftKey key, T value) {
        ids.put(value, byId.size());
        byId.add(value);
        keys.put(value, key);
        byKey.put(key, value);
    }

    public T fromId(int id) {
        load();
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    /** The id of the value, -1 when it is not registered. */
    public int a(T value) {
        load();
        return ids.getOrDefault(value, -1);
    }

    public MinecraftKey getKey(T value) {
        load();
        return keys.get(value);
    }

    public T get(MinecraftKey key) {
        load();
        return byKey.get(key);
    }
}
