// Stand-in for FastAsyncWorldEdit (FAWE): Schematic, the older FAWE wrapper of a clipboard (callers reach it by reflection).
package com.boydti.fawe.object.schematic;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

import java.io.File;
import java.io.IOException;

public class Schematic {
    private final BlockArrayClipboard clipboard;

    public Schematic(Clipboard clipboard) {
        this.clipboard = new BlockArrayClipboard(clipboard, clipboard.getRegion().getMinimumPoint());
    }

    /**
     * A schematic of the region's current blocks in its world.
     */
    public Schematic(Region region) {
        this.clipboard = new EditSession(region.getWorld()).lazyCopy(region);
    }

    public Clipboard getClipboard() {
        return clipboard;
    }

    public EditSession paste(World world, Vector to) {
        return clipboard.paste(world, to.toBlockVector3());
    }

    public EditSession paste(EditSession editSession, Vector to) {
        return paste(editSession.getWorld(), to);
    }

    public void save(File file, ClipboardFormat format) throws IOException {
        clipboard.save(file, format);
    }
}
