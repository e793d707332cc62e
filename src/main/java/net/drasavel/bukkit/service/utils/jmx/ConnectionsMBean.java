/*
 * JMX interface for Connections; with that class behind it, each attribute read returns the count
 * since its previous read.
 */
package net.drasavel.bukkit.service.utils.jmx;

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
