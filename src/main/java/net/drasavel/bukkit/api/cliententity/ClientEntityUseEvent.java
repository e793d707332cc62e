/*
 * Plain value holder, not a Bukkit event, pairing the clicking player's Session with the
 * ProtocolLib entity-use action; ClientEntity.onClick receives it as its argument.
 */
package net.drasavel.bukkit.api.cliententity;

import com.comphenix.protocol.wrappers.EnumWrappers;

import net.drasavel.bukkit.api.player.Session;

public class ClientEntityUseEvent {
    private final Session session;
    private final EnumWrappers.EntityUseAction useAction;

    public ClientEntityUseEvent(Session session, EnumWrappers.EntityUseAction action) {
        this.session = session;
        this.useAction = action;
    }

    public Session getSession() {
        return session;
    }

    public EnumWrappers.EntityUseAction getUseAction() {
        return useAction;
    }
}
