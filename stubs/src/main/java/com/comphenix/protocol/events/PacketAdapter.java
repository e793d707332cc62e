// Stand-in for ProtocolLib (4.x API): PacketAdapter, a packet listener for a set of packet types.
package com.comphenix.protocol.events;

import java.util.LinkedHashSet;
import java.util.Set;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {
    protected Plugin plugin;
    protected ListeningWhitelist sendingWhitelist;
    protected ListeningWhitelist receivingWhitelist;

    public PacketAdapter(Plugin plugin, PacketType... types) {
        this(plugin, ListenerPriority.NORMAL, types);
    }

    public PacketAdapter(Plugin plugin, ListenerPriority listenerPriority, PacketType... types) {
        this.plugin = plugin;
        Set<PacketType> sending = new LinkedHashSet<>();
        Set<PacketType> receiving = new LinkedHashSet<>();
        for (PacketType type : types) {
            (type.isServer() ? sending : receiving).add(type);
        }
        this.sendingWhitelist = new ListeningWhitelist(listenerPriority, sending);
        this.receivingWhitelist = new ListeningWhitelist(listenerPriority, receiving);
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        throw new IllegalStateException("Override onPacketSending to get notifications of sent packets!");
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        throw new IllegalStateException("Override onPacketReceiving to get notifications of received packets!");
    }

    @Override
    public ListeningWhitelist getSendingWhitelist() {
        return sendingWhitelist;
    }

    @Override
    public ListeningWhitelist getReceivingWhitelist() {
        return receivingWhitelist;
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }
}
