// Stand-in for the Bukkit API (host server): Permission, a registered node with children and a default.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;

public class Permission {
    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;
    private final String name;
    private final Map<String, Boolean> children = new LinkedHashMap<>();
    private PermissionDefault defaultValue = DEFAULT_PERMISSION;
    private String description;

    public Permission(String name) {
        this(name, null, null, null);
    }

    public Permission(String name, String description) {
        this(name, description, null, null);
    }

    public Permission(String name, PermissionDefault defaultValue) {
        this(name, null, defaultValue, null);
    }

    public Permission(String name, Map<String, Boolean> children) {
        this(name, null, null, children);
    }

    /**
     * Does not call recalculatePermissibles, which Bukkit's constructor does at its end.
     */
    public Permission(String name, String description, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        this.description = description == null ? "" : description;
        if (defaultValue != null) {
            this.defaultValue = defaultValue;
        }
        if (children != null) {
            this.children.putAll(children);
        }
    }

    public String getName() {
        return name;
    }

    public Map<String, Boolean> getChildren() {
        return children;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

    public void setDefault(PermissionDefault value) {
        defaultValue = value;
        recalculatePermissibles();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value == null ? "" : value;
    }

    public Set<Permissible> getPermissibles() {
        return Bukkit.getServer().getPluginManager().getPermissionSubscriptions(name);
    }

    /**
     * Only refreshes subscribed permissibles; Bukkit first has the plugin manager recalculate its
     * default-permission sets for this node.
     */
    public void recalculatePermissibles() {
        for (Permissible p : getPermissibles()) {
            p.recalculatePermissions();
        }
    }
}
