// Stand-in for WorldEdit (WE 6): BlockVector2D, a Vector2D on whole blocks.
package com.sk89q.worldedit;

public class BlockVector2D extends Vector2D {
    public BlockVector2D(int x, int z) {
        super(x, z);
    }
}
