// Stand-in for ProtocolLib (4.x API): ListeningWhitelist, the packet types a listener takes and its priority.
package com.comphenix.protocol.events;

import java.util.Set;

import com.comphenix.protocol.PacketType;

public class ListeningWhitelist {
    public static final ListeningWhitelist EMPTY_WHITELIST = new ListeningWhitelist(ListenerPriority.LOWEST, Set.of());
    private final ListenerPriority priority;
    private final Set<PacketType> types;

    public ListeningWhitelist(ListenerPriority priority, Set<PacketType> types) {
        this.priority = priority;
        this.types = types;
    }

    public ListenerPriority getPriority() {
        return priority;
    }

    public Set<PacketType> getTypes() {
        return types;
    }
}
