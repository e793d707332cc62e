// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that creates, changes or removes a team (mode 1: remove).
package net.minecraft.server.v1_16_R1;

import java.util.ArrayList;
import java.util.List;

public class PacketPlayOutScoreboardTeam implements Packet {
    public final String a;
    public final List<String> h;
    public final int i;

    public PacketPlayOutScoreboardTeam(ScoreboardTeam team, int mode) {
        this.a = team.getName();
        this.h = new ArrayList<>(team.getPlayerNameSet());
        this.i = mode;
    }
}
