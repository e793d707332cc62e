/*
 * Holds, without being a Bukkit event, the session that clicked a client entity and the
 * ProtocolLib use action. It is the argument type of ClientEntity.onClick.
 */
package net.drasavel.bukkit.api;

import com.comphenix.protocol.wrappers.EnumWrappers;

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
