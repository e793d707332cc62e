// Stand-in for CraftBukkit 1.12.2, compile-only: a block state.
package org.bukkit.craftbukkit.v1_12_R1.block;

import org.bukkit.block.BlockState;

public abstract class CraftBlockState implements BlockState {
}
