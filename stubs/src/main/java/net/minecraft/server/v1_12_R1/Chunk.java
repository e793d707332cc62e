// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a chunk.
package net.minecraft.server.v1_12_R1;

import java.util.Map;

public class Chunk {
    public Map<BlockPosition, TileEntity> getTileEntities() {
        return null;
    }

    public void removeEntities() {
    }
}
