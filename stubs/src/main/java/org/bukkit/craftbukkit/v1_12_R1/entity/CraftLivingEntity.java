// Stand-in for CraftBukkit 1.12.2, compile-only: a living entity.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import net.minecraft.server.v1_12_R1.EntityLiving;

import org.bukkit.entity.LivingEntity;

public abstract class CraftLivingEntity extends CraftEntity implements LivingEntity {
    @Override
    public EntityLiving getHandle() {
        return null;
    }
}
