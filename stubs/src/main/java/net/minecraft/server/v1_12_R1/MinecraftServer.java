// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: the server object.
package net.minecraft.server.v1_12_R1;

public abstract class MinecraftServer {
    public RollingAverage tps1;

    public static MinecraftServer getServer() {
        return null;
    }

    public int aq() {
        return 0;
    }

    public boolean af() {
        return false;
    }

    public class RollingAverage {
        public double getAverage() {
            return 0;
        }
    }
}
