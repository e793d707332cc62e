// Stand-in for Minecraft 1.16.1 server internals (NMS): a player on the server, with its connection.
package net.minecraft.server.v1_16_R1;

import com.mojang.authlib.GameProfile;

import java.util.Optional;

import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class EntityPlayer extends EntityHuman implements ICrafting {
    public final MinecraftServer server;
    public final PlayerInteractManager playerInteractManager;
    /** Null for players made by plug-ins (NPCs), which have no client. */
    public PlayerConnection playerConnection;
    public int ping;
    public boolean joining = true;
    public boolean sentListPacket;
    public IChatBaseComponent listName;
    private int containerCounter;
    private float lastHealthSent = -1.0E8F;

    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager playerInteractManager) {
        super(world, profile);
        this.server = server;
        this.playerInteractManager = playerInteractManager;
        playerInteractManager.player = this;
    }

    /** Also reads the held hot-bar slot and the game mode. */
    @Override
    protected void pull() {
        super.pull();
        Player player = (Player) bukkitEntity;
        inventory.itemInHandIndex = player.getInventory().getHeldItemSlot();
        playerInteractManager.setGameMode(EnumGamemode.valueOf(player.getGameMode().name()));
    }

    @Override
    public CraftPlayer getBukkitEntity() {
        return (CraftPlayer) super.getBukkitEntity();
    }

    public WorldServer getWorldServer() {
        return (WorldServer) world;
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** Makes the next tick send the health again. */
    public void triggerHealthUpdate() {
        lastHealthSent = -1.0E8F;
    }

    public void updateAbilities() {
        if (playerConnection != null) playerConnection.sendPacket(new PacketPlayOutAbilities(abilities));
    }

    /** Sends the container's contents again; the stand-in's containers hold no slots, so nothing is sent. */
    public void updateInventory(Container container) {
    }

    /** Lies down in the bed at the position. */
    public void e(BlockPosition bed) {
        datawatcher.set(BED, Optional.of(bed));
    }

    @Override
    public Packet O() {
        return new PacketPlayOutNamedEntitySpawn(this);
    }
}
