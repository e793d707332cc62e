package net.drasavel.bukkit.util.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.wrappers.EnumWrappers;

/**
 * A change of the world border on the client: the action says which of the fields it reads.
 */
public class WrapperPlayServerWorldBorder extends AbstractPacket {

    public WrapperPlayServerWorldBorder() {
        super(PacketType.Play.Server.WORLD_BORDER);
    }

    public void setAction(EnumWrappers.WorldBorderAction action) {
        handle.getWorldBorderActions().write(0, action);
    }

    /**
     * The integers are the portal teleport boundary, the warning time and the warning distance in
     * blocks, in that order.
     */
    public void setWarningDistance(int distance) {
        handle.getIntegers().write(2, distance);
    }
}
