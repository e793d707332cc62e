// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a player.
package net.minecraft.server.v1_12_R1;

import com.mojang.authlib.GameProfile;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;

/**
 * nextContainerCounter gives 0 here; the server's cycles window ids 1 to 100.
 */
public class EntityPlayer extends EntityHuman implements ICrafting {
    private static DataWatcherObject<Byte> br;
    public PlayerConnection playerConnection;
    public PlayerInteractManager playerInteractManager;
    public int ping;
    public boolean joining;
    public boolean sentListPacket;
    public IChatBaseComponent listName;

    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager manager) {
        super(world, profile);
    }

    @Override
    public CraftPlayer getBukkitEntity() {
        return null;
    }

    public int nextContainerCounter() {
        return 0;
    }

    public void triggerHealthUpdate() {
    }

    public void updateAbilities() {
    }

    public void updateInventory(Container container) {
    }
}
