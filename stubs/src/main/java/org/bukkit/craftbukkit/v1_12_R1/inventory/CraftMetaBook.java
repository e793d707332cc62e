// Stand-in for CraftBukkit 1.12.2, compile-only: a book's meta.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.List;

import net.minecraft.server.v1_12_R1.IChatBaseComponent;

import org.bukkit.inventory.meta.BookMeta;

public abstract class CraftMetaBook implements BookMeta {
    /**
     * Left null here, while CraftBukkit starts it as an empty list.
     */
    public List<IChatBaseComponent> pages;

    @Override
    public abstract BookMeta clone();
}
