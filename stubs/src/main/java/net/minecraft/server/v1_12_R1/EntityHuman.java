// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a player-shaped entity.
package net.minecraft.server.v1_12_R1;

import com.mojang.authlib.GameProfile;

/**
 * getProfile gives null here; the server's returns the constructor's profile.
 */
public abstract class EntityHuman extends EntityLiving {
    public PlayerInventory inventory;
    public PlayerAbilities abilities;
    public Container defaultContainer;
    public Container activeContainer;

    public EntityHuman(World world, GameProfile profile) {
        super(world);
    }

    public GameProfile getProfile() {
        return null;
    }

    public ItemStack getItemInMainHand() {
        return null;
    }

    public ItemStack getItemInOffHand() {
        return null;
    }
}
