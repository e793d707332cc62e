package net.drasavel.core.api;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Permissions of players, online or not: their groups (with inheritance), their own permissions,
 * and the expiry of both. Blocking; every change is stored, announced to the other servers on
 * Redis "permission.update" and published locally as PermissionPlayerChangeEvent.
 */
public interface PermissionService {

    boolean hasPermission(int playerId, String perm);

    void setPermission(int playerId, String perm, boolean value);

    void setPermission(int playerId, String perm, boolean value, LocalDateTime expiresOn);

    void addGroup(int playerId, String group);

    void addGroup(int playerId, String group, LocalDateTime expiresOn);

    void removeGroup(int playerId, String group);

    /** Groups assigned to the player directly (not the inherited ones), unexpired. */
    Set<String> getGroupsNames(int playerId);

    /** Every group that groupName inherits, directly or through other groups. */
    List<PermissionGroup> getInheritanceGroups(String groupName);

    Collection<? extends PermissionGroup> getAllGroups();

    /** Every name in `permissions`. */
    List<String> getKnownPermissions();
}
