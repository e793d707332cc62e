// Stand-in for CraftBukkit 1.12.2, compile-only: a block.
package org.bukkit.craftbukkit.v1_12_R1.block;

import org.bukkit.block.Block;

public abstract class CraftBlock implements Block {
    public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
        return false;
    }
}
