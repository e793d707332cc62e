// Stand-in for Paper's API (host server): PaperServerListPingEvent, a server list ping that can be cancelled.
package com.destroystokyo.paper.event.server;

import java.net.InetAddress;

import org.bukkit.event.Cancellable;
import org.bukkit.event.server.ServerListPingEvent;

public class PaperServerListPingEvent extends ServerListPingEvent implements Cancellable {
    private boolean cancelled;

    public PaperServerListPingEvent(InetAddress address, String motd, int numPlayers, int maxPlayers) {
        super(address, motd, numPlayers, maxPlayers);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
