// Stand-in for ProtocolLib (4.x API): PacketEvent, one packet on its way to or from a player.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;

public class PacketEvent {
    private final Object source;
    private PacketContainer packet;
    private final Player player;
    private final boolean serverPacket;
    private boolean cancelled;

    private PacketEvent(Object source, PacketContainer packet, Player player, boolean serverPacket) {
        this.source = source;
        this.packet = packet;
        this.player = player;
        this.serverPacket = serverPacket;
    }

    public static PacketEvent fromServer(Object source, PacketContainer packet, Player recipient) {
        return new PacketEvent(source, packet, recipient, true);
    }

    public static PacketEvent fromClient(Object source, PacketContainer packet, Player client) {
        return new PacketEvent(source, packet, client, false);
    }

    public Object getSource() {
        return source;
    }

    public PacketContainer getPacket() {
        return packet;
    }

    public void setPacket(PacketContainer packet) {
        this.packet = packet;
    }

    public PacketType getPacketType() {
        return packet.getType();
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Always false in this stub, unlike ProtocolLib, which reports true while the player object is
     * a temporary one from before login finishes.
     */
    public boolean isPlayerTemporary() {
        return false;
    }

    public boolean isServerPacket() {
        return serverPacket;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
