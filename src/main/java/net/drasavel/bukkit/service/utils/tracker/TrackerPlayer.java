/*
 * Callback receiving a session and its old and new locations on a move.
 */
package net.drasavel.bukkit.service.utils.tracker;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Location;

@FunctionalInterface
public interface TrackerPlayer {

    void onMove(Session session, Location old, Location newLoc);

}
