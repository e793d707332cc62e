// Stand-in for CraftBukkit 1.12.2, compile-only: the server.
package org.bukkit.craftbukkit.v1_12_R1;

import net.minecraft.server.v1_12_R1.MinecraftServer;
import net.minecraft.server.v1_12_R1.PlayerList;

import org.bukkit.Server;

public abstract class CraftServer implements Server {
    /**
     * Gives null here, while CraftBukkit returns the server's PlayerList.
     */
    public PlayerList getHandle() {
        return null;
    }

    public MinecraftServer getServer() {
        return null;
    }
}
