package net.drasavel.bukkit.util.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.util.ProtocolVersion;

/**
 * A change of the game state on the client, e.g. reason 7 (fade value) with value 3 darkens the
 * sky.
 */
public class WrapperPlayServerGameStateChange extends AbstractPacket {

    public WrapperPlayServerGameStateChange() {
        super(PacketType.Play.Server.GAME_STATE_CHANGE);
    }

    public WrapperPlayServerGameStateChange(PacketContainer packet) {
        super(packet);
    }

    /**
     * From 1.16 on the reason is a game object; before, a number.
     */
    public void setReason(int reason) {
        if (BukkitUtils.BUKKIT_VERSION.isAfterOrEq(ProtocolVersion.MINECRAFT_1_16)) {
            handle.getGameStateIDs().write(0, reason);
        } else {
            handle.getIntegers().write(0, reason);
        }
    }

    public int getReason() {
        if (BukkitUtils.BUKKIT_VERSION.isAfterOrEq(ProtocolVersion.MINECRAFT_1_16)) {
            return handle.getGameStateIDs().read(0);
        }
        return handle.getIntegers().read(0);
    }

    public void setValue(float value) {
        handle.getFloat().write(0, value);
    }
}
