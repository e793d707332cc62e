package net.drasavel.bukkit.util.packetwrapper;

import com.comphenix.protocol.events.PacketContainer;

import io.netty.buffer.ByteBuf;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.util.ProtocolVersion;

/**
 * A plug-in message from the client: a channel name and raw bytes.
 */
public class WrapperPlayClientCustomPayload extends AbstractPacket {

    public WrapperPlayClientCustomPayload(PacketContainer packet) {
        super(packet);
    }

    /**
     * For example "drasavel:client".
     */
    public String getChannel() {
        if (BukkitUtils.BUKKIT_VERSION.isAfterOrEq(ProtocolVersion.MINECRAFT_1_13)) {
            return handle.getMinecraftKeys().read(0).getFullKey();
        }
        return handle.getStrings().read(0);
    }

    /**
     * The packet's own buffer of the data, not a copy.
     */
    public ByteBuf getContentsBuffer() {
        return handle.getSpecificModifier(ByteBuf.class).read(0);
    }
}
