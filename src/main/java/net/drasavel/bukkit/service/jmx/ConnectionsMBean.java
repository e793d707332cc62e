/*
 * JMX view of Connections; each getter reports a count since its last call and resets it.
 */
package net.drasavel.bukkit.service.jmx;

public interface ConnectionsMBean {
    int getPreLoginCount();
    int getCancelPreLoginCount();
    int getLoginCount();
    int getCancelLoginCount();
    int getJoinCount();
    int getAuthJoinCount();
    int getQuitCount();
    int getAuthQuitCount();
    int getKickCount();
    int getAuthKickCount();
    int getMotdCount();
}
