/*
 * Callback for one inner key, given the sending player and the payload bytes after that key.
 */
package net.drasavel.bukkit.service.server.gmc;

import org.bukkit.entity.Player;

@FunctionalInterface
public interface PayloadHandler {

    void handle(Player player, PacketBuffer buf);
}
