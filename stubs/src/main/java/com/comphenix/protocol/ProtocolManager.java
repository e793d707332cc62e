// Stand-in for ProtocolLib (4.x API): ProtocolManager, registered packet listeners, making and sending packets.
package com.comphenix.protocol;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Declares only these methods; ProtocolLib's interface has many more.
 */
public interface ProtocolManager {
    void addPacketListener(PacketListener listener);

    void removePacketListener(PacketListener listener);

    void removePacketListeners(Plugin plugin);

    Set<PacketListener> getPacketListeners();

    PacketContainer createPacket(PacketType type);

    int getProtocolVersion(Player player);

    void sendServerPacket(Player receiver, PacketContainer packet) throws InvocationTargetException;

    void recieveClientPacket(Player sender, PacketContainer packet)
            throws IllegalAccessException, InvocationTargetException;
}
