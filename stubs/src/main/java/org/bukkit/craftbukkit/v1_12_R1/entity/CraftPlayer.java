// Stand-in for CraftBukkit 1.12.2, compile-only: a player.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import net.minecraft.server.v1_12_R1.EntityPlayer;

import org.bukkit.entity.Player;

public abstract class CraftPlayer extends CraftLivingEntity implements Player {
    /**
     * Gives null here, while CraftBukkit returns the EntityPlayer.
     */
    @Override
    public EntityPlayer getHandle() {
        return null;
    }
}
