/*
 * Ordered list of permission and value pairs that is resolved against a player. Each lookup
 * returns the value of the first pair whose permission the player has. Because put inserts at the
 * front, the latest put is checked first: after put("a",1) and then put("b",2), a player holding
 * both gets 2.
 */
package net.drasavel.bukkit.service.player.permission;

import java.util.LinkedList;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.PermissionService;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.bukkit.entity.Player;

public class PermissionMap<V> {

    private final LinkedList<Pair<String, V>> data = new LinkedList<>();

    public void put(String perm, V object) {
        data.addFirst(new ImmutablePair<>(perm, object));
    }

    /**
     * Checks through Bukkit's player permissions and returns null when no permission matches.
     */
    public V get(Player player) {
        Pair<String, V> e = data.stream().filter(el -> player.hasPermission(el.getKey())).findFirst().orElse(null);
        return e == null ? null : e.getValue();
    }

    public V get(PermissionService permissionService, int playerId) {
        Pair<String, V> e = data.stream().filter(el -> permissionService.hasPermission(playerId, el.getKey())).findFirst().orElse(null);
        return e == null ? null : e.getValue();
    }

    /**
     * Same as the lookup above, but returns defaultValue instead of null.
     */
    public V get(PermissionService permissionService, int playerId, V defaultValue) {
        Pair<String, V> e = data.stream().filter(el -> permissionService.hasPermission(playerId, el.getKey())).findFirst().orElse(null);
        return e == null ? defaultValue : e.getValue();
    }

    public void clear() {
        data.clear();
    }

    /**
     * Checks through the session's permission checker and returns def when nothing matches.
     */
    public V get(Session session, V def) {
        Pair<String, V> e = data.stream().filter(el -> session.hasPermission(el.getKey())).findFirst().orElse(null);
        return e == null ? def : e.getValue();
    }
}
