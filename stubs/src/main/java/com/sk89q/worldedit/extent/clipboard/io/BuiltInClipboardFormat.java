// Stand-in for WorldEdit (WE 7): BuiltInClipboardFormat, the clipboard file formats.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in writes its own serialized form (region corners, origin and the non-air blocks with
 * their NBT), not the real schematic layout.
 */
public enum BuiltInClipboardFormat implements ClipboardFormat {
    SPONGE_SCHEMATIC;

    @Override
    public void write(BlockArrayClipboard clipboard, OutputStream out) throws IOException {
        HashMap<BlockVector3, BaseBlock> blocks = new HashMap<>();
        for (BlockVector3 position : clipboard.getRegion()) {
            BaseBlock block = clipboard.getFullBlock(position);
            if (!block.getBlockType().equals(BlockTypes.AIR)) {
                blocks.put(position, block);
            }
        }
        ObjectOutputStream data = new ObjectOutputStream(out);
        data.writeObject(clipboard.getRegion().getMinimumPoint());
        data.writeObject(clipboard.getRegion().getMaximumPoint());
        data.writeObject(clipboard.getOrigin());
        data.writeObject(blocks);
        data.flush();
    }

    @Override
    @SuppressWarnings("unchecked")
    public BlockArrayClipboard read(InputStream in) throws IOException {
        try {
            ObjectInputStream data = new ObjectInputStream(in);
            BlockVector3 min = (BlockVector3) data.readObject();
            BlockVector3 max = (BlockVector3) data.readObject();
            BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(null, min, max));
            clipboard.setOrigin((BlockVector3) data.readObject());
            ((Map<BlockVector3, BaseBlock>) data.readObject()).forEach(clipboard::setBlock);
            return clipboard;
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("Not a clipboard written by this format", e);
        }
    }
}
