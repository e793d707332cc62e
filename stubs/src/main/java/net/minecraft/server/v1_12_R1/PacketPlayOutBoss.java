// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutBoss implements Packet<Object> {
    public PacketPlayOutBoss(PacketPlayOutBoss.Action action, BossBattle battle) {
    }

    public enum Action {
        ADD, REMOVE, UPDATE_PCT, UPDATE_NAME, UPDATE_STYLE, UPDATE_PROPERTIES
    }
}
