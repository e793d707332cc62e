package net.drasavel.core.service.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.drasavel.core.api.PermissionGroup;

/**
 * A group as loaded from the database. Its permission map is live: entries added to it count for
 * the group's players after their next recalculation.
 */
@Getter
@RequiredArgsConstructor
public class CachedPermissionGroup implements PermissionGroup {
    private final String name;
    private final Map<Permission, Boolean> permissions = new ConcurrentHashMap<>();
    /** Groups this one inherits directly. */
    private final List<CachedPermissionGroup> inheritances = new ArrayList<>();

    /** Same permissions and the same inherited group names. */
    boolean sameDefinition(CachedPermissionGroup other) {
        return permissions.equals(other.permissions)
                && inheritances.stream().map(PermissionGroup::getName).toList()
                .equals(other.inheritances.stream().map(PermissionGroup::getName).toList());
    }

    @Override
    public String toString() {
        return "CachedPermissionGroup(" + name + ")";
    }
}
