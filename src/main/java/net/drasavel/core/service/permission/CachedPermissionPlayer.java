package net.drasavel.core.service.permission;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import net.drasavel.core.api.PermissionGroup;

/**
 * A player's groups and own permissions with their expiry times, and the effective permissions
 * computed from them. Permission checks read a snapshot, so they are cheap and thread-safe.
 */
public class CachedPermissionPlayer {
    @Getter
    private final int playerId;
    /** Group name to expiry in epoch ms (Long.MAX_VALUE: never). */
    final Map<String, Long> groupExpiries;
    /** Permission (lower case) to value and expiry in epoch ms. */
    final Map<String, Grant> grants;

    private volatile List<CachedPermissionGroup> groups = List.of();
    private volatile Map<String, Boolean> effective = Map.of();
    /** The earliest expiry among the current groups and grants. */
    private volatile long nextExpiry = Long.MAX_VALUE;

    CachedPermissionPlayer(int playerId, Map<String, Long> groupExpiries, Map<String, Grant> grants) {
        this.playerId = playerId;
        this.groupExpiries = groupExpiries;
        this.grants = grants;
    }

    /**
     * An exact entry wins, then the nearest wildcard: for "a.b.c" that is "a.b.*", "a.*", "*".
     * Nothing found means false. A passed expiry recalculates first.
     */
    public boolean hasPermission(String perm) {
        if (System.currentTimeMillis() >= nextExpiry) DefaultPermissionService.getInstance().recalculatePermissions(this);
        Map<String, Boolean> effective = this.effective;
        String node = perm.toLowerCase();
        Boolean value = effective.get(node);
        while (value == null && !node.isEmpty()) {
            int dot = node.lastIndexOf('.', node.endsWith(".*") ? node.length() - 3 : node.length() - 1);
            node = dot < 0 ? "" : node.substring(0, dot);
            value = effective.get(node.isEmpty() ? "*" : node + ".*");
        }
        return Boolean.TRUE.equals(value);
    }

    /** The unexpired groups assigned to the player directly. */
    public Collection<? extends PermissionGroup> getGroups() {
        return groups;
    }

    void update(List<CachedPermissionGroup> groups, Map<String, Boolean> effective, long nextExpiry) {
        this.groups = groups;
        this.effective = effective;
        this.nextExpiry = nextExpiry;
    }

    record Grant(boolean value, long expiresAt) {
    }

    @Override
    public String toString() {
        return "CachedPermissionPlayer(" + playerId + ", " + groupExpiries.keySet() + ")";
    }
}
