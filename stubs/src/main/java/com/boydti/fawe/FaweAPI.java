// Stand-in for FastAsyncWorldEdit (FAWE): FaweAPI, worlds by name and clipboard files; no FAWE queues exist here.
package com.boydti.fawe;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.world.World;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.Bukkit;

public final class FaweAPI {
    private FaweAPI() {
    }

    /**
     * Always null here; FAWE returns a working queue for the world.
     */
    public static Object createQueue(String world, boolean autoQueue) {
        return null;
    }

    public static World getWorld(String worldName) {
        org.bukkit.World world = Bukkit.getWorld(worldName);
        return world == null ? null : BukkitAdapter.adapt(world);
    }

    public static Clipboard load(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BuiltInClipboardFormat.SPONGE_SCHEMATIC.read(in);
        }
    }
}
