// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that moves the player's client to a (new) world.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutRespawn implements Packet {
    public final ResourceKey<DimensionManager> a;
    public final ResourceKey<World> b;
    public final long c;
    public final EnumGamemode d;
    public final EnumGamemode e;
    public final boolean f;
    public final boolean g;
    public final boolean h;

    public PacketPlayOutRespawn(ResourceKey<DimensionManager> type, ResourceKey<World> dimension, long seed, EnumGamemode gamemode, EnumGamemode previousGamemode, boolean debug, boolean flat, boolean keepData) {
        this.a = type;
        this.b = dimension;
        this.c = seed;
        this.d = gamemode;
        this.e = previousGamemode;
        this.f = debug;
        this.g = flat;
        this.h = keepData;
    }
}
