package net.drasavel.bukkit.util.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import lombok.SneakyThrows;

import org.bukkit.entity.Player;

/**
 * Base of the packet wrappers: typed access to the fields of one ProtocolLib packet.
 */
public abstract class AbstractPacket {
    protected final PacketContainer handle;

    /**
     * Wraps a packet that exists, e.g. one seen by a packet listener; setters change it.
     */
    protected AbstractPacket(PacketContainer handle) {
        this.handle = handle;
    }

    /**
     * A new packet of the type with default field values.
     */
    protected AbstractPacket(PacketType type) {
        this(ProtocolLibrary.getProtocolManager().createPacket(type));
    }

    public PacketContainer getHandle() {
        return handle;
    }

    @SneakyThrows
    public void sendPacket(Player receiver) {
        ProtocolLibrary.getProtocolManager().sendServerPacket(receiver, handle);
    }
}
