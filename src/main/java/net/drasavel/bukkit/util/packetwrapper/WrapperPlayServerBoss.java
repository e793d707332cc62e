package net.drasavel.bukkit.util.packetwrapper;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

/**
 * Adds, changes or removes a boss bar on the client.
 */
public class WrapperPlayServerBoss extends AbstractPacket {

    public WrapperPlayServerBoss(PacketContainer packet) {
        super(packet);
    }

    public Action getAction() {
        return handle.getEnumModifier(Action.class, 1).read(0);
    }

    public WrappedChatComponent getTitle() {
        return handle.getChatComponents().read(0);
    }

    /**
     * The filled part of the bar, from 0 to 1.
     */
    public float getHealth() {
        return handle.getFloat().read(0);
    }

    /**
     * The actions in the order of the game's own.
     */
    public enum Action {
        ADD,
        REMOVE,
        UPDATE_PCT,
        UPDATE_NAME,
        UPDATE_STYLE,
        UPDATE_PROPERTIES
    }
}
