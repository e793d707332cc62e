// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that adds, changes or removes a boss bar.
package net.minecraft.server.v1_16_R1;

import java.util.UUID;

public class PacketPlayOutBoss implements Packet {
    public final UUID a;
    public final PacketPlayOutBoss.Action b;
    public final IChatBaseComponent c;
    public final float d;
    public final BossBattle.BarColor e;
    public final BossBattle.BarStyle f;

    public PacketPlayOutBoss(PacketPlayOutBoss.Action action, BossBattle battle) {
        this.a = battle.getId();
        this.b = action;
        this.c = battle.title;
        this.d = battle.getProgress();
        this.e = battle.color;
        this.f = battle.style;
    }

    public enum Action {
        ADD, REMOVE, UPDATE_PCT, UPDATE_NAME, UPDATE_STYLE, UPDATE_PROPERTIES
    }
}
