// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that sends a player's abilities.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutAbilities implements Packet {
    public final boolean a;
    public final boolean b;
    public final boolean c;
    public final boolean d;
    public final float e;
    public final float f;

    public PacketPlayOutAbilities(PlayerAbilities abilities) {
        this.a = abilities.isInvulnerable;
        this.b = abilities.isFlying;
        this.c = abilities.canFly;
        this.d = abilities.canInstantlyBuild;
        this.e = abilities.flySpeed;
        this.f = abilities.walkSpeed;
    }
}
