/*
 * Bukkit permissible placed into a player by BukkitPermissionService, so that every permission
 * query is answered from a CachedPermissionPlayer instead of from Bukkit's attachments. Operator
 * status always reads false and cannot be set.
 */
package net.drasavel.bukkit.service.player.permission;

import net.drasavel.core.service.permission.CachedPermissionPlayer;

import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;

class InjectPermissibleBase extends PermissibleBase {

    private CachedPermissionPlayer permissionPlayer;

    public InjectPermissibleBase(CachedPermissionPlayer permissionPlayer) {
        // No opable is passed; isOp and setOp are overridden and do not use it.
        super(null);
        this.permissionPlayer = permissionPlayer;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
    }

    private boolean has(String perm) {
        return permissionPlayer.hasPermission(perm);
    }

    @Override
    public boolean hasPermission(String inName) {
        return has(inName);
    }

    @Override
    public boolean hasPermission(Permission perm) {
        return has(perm.getName());
    }

    @Override
    public boolean isPermissionSet(String name) {
        return has(name);
    }

    @Override
    public boolean isPermissionSet(Permission perm) {
        return has(perm.getName());
    }

    /**
     * Lets a later login or change reuse the injected instance with a new player.
     */
    public void setPermissionPlayer(CachedPermissionPlayer permissionPlayer) {
        this.permissionPlayer = permissionPlayer;
    }
}
