// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that adds players to or removes them from the tab list.
package net.minecraft.server.v1_16_R1;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

public class PacketPlayOutPlayerInfo implements Packet {
    public final PacketPlayOutPlayerInfo.EnumPlayerInfoAction a;
    public final List<GameProfile> b = new ArrayList<>();

    public PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction action, EntityPlayer... players) {
        this.a = action;
        for (EntityPlayer player : players) b.add(player.getProfile());
    }

    public enum EnumPlayerInfoAction {
        ADD_PLAYER, UPDATE_GAME_MODE, UPDATE_LATENCY, UPDATE_DISPLAY_NAME, REMOVE_PLAYER
    }
}
