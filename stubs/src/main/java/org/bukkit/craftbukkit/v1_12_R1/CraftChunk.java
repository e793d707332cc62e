// Stand-in for CraftBukkit 1.12.2, compile-only: a chunk.
package org.bukkit.craftbukkit.v1_12_R1;

import org.bukkit.Chunk;

public abstract class CraftChunk implements Chunk {
    public net.minecraft.server.v1_12_R1.Chunk getHandle() {
        return null;
    }
}
