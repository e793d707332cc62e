// Stand-in for CraftBukkit 1.12.2, compile-only: an entity.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import net.minecraft.server.v1_12_R1.Entity;

public abstract class CraftEntity implements org.bukkit.entity.Entity {
    public Entity getHandle() {
        return null;
    }
}
