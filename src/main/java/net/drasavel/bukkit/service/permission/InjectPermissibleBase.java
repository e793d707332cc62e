/*
 * A Bukkit permissions object that answers every permission check from a CachedPermissionPlayer.
 * It always reports false for op, and setOp does nothing.
 */
package net.drasavel.bukkit.service.permission;

import net.drasavel.core.service.permission.CachedPermissionPlayer;

import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;

class InjectPermissibleBase extends PermissibleBase {
    private CachedPermissionPlayer permissionPlayer;

    public InjectPermissibleBase(CachedPermissionPlayer permissionPlayer) {
        // No opable object is passed to the base, and isOp is overridden to return false.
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
        // A permission counts as set only when it is granted, so "set" and "granted" always agree.
        return has(name);
    }

    @Override
    public boolean isPermissionSet(Permission perm) {
        return has(perm.getName());
    }

    /**
     * Lets BukkitPermissionService swap in fresh player data without replacing this object.
     */
    public void setPermissionPlayer(CachedPermissionPlayer permissionPlayer) {
        this.permissionPlayer = permissionPlayer;
    }
}
