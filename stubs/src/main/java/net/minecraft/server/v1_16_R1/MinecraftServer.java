// Stand-in for Minecraft 1.16.1 server internals (NMS): the server object: its TPS averages and network settings.
package net.minecraft.server.v1_16_R1;

import org.bukkit.Bukkit;

public class MinecraftServer {
    private static MinecraftServer server;

    /** The average TPS of the last minute. */
    public final RollingAverage tps1 = new RollingAverage(0);
    /** server.properties "use-native-transport". */
    private boolean nativeTransport = true;

    public static synchronized MinecraftServer getServer() {
        if (server == null) server = new MinecraftServer();
        return server;
    }

    public boolean k() {
        return nativeTransport;
    }

    /** A TPS average, as the host measures it. */
    public static class RollingAverage {
        private final int index;

        RollingAverage(int index) {
            this.index = index;
        }

        public double getAverage() {
            return Bukkit.getTPS()[index];
        }
    }
}
