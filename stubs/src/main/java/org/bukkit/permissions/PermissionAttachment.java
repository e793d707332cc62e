// Stand-in for the Bukkit API (host server): PermissionAttachment, permissions a plug-in set on a permissible.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PermissionAttachment {
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private final Permissible permissible;
    private final Plugin plugin;
    private PermissionRemovedExecutor removed;

    public PermissionAttachment(Plugin plugin, Permissible permissible) {
        // A disabled plug-in gets IllegalArgumentException here; Bukkit throws
        // IllegalPluginAccessException for it.
        if (plugin == null || !plugin.isEnabled()) {
            throw new IllegalArgumentException("Plugin " + plugin + " is disabled");
        }
        this.plugin = plugin;
        this.permissible = permissible;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public Permissible getPermissible() {
        return permissible;
    }

    public void setRemovalCallback(PermissionRemovedExecutor ex) {
        removed = ex;
    }

    public PermissionRemovedExecutor getRemovalCallback() {
        return removed;
    }

    public Map<String, Boolean> getPermissions() {
        return new LinkedHashMap<>(permissions);
    }

    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(java.util.Locale.ROOT), value);
        permissible.recalculatePermissions();
    }

    public void setPermission(Permission perm, boolean value) {
        setPermission(perm.getName(), value);
    }

    public void unsetPermission(String name) {
        permissions.remove(name.toLowerCase(java.util.Locale.ROOT));
        permissible.recalculatePermissions();
    }

    public void unsetPermission(Permission perm) {
        unsetPermission(perm.getName());
    }

    public boolean remove() {
        try {
            permissible.removeAttachment(this);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
