// Stand-in for the Bukkit API (host server): PermissibleBase, permissions from defaults, op state and attachments.
package org.bukkit.permissions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class PermissibleBase implements Permissible {
    private final ServerOperator opable;
    private final Permissible parent;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private final Map<String, PermissionAttachmentInfo> permissions = new LinkedHashMap<>();

    public PermissibleBase(ServerOperator opable) {
        this.opable = opable;
        this.parent = opable instanceof Permissible ? (Permissible) opable : this;
        recalculatePermissions();
    }

    @Override
    public boolean isOp() {
        return opable != null && opable.isOp();
    }

    @Override
    public void setOp(boolean value) {
        if (opable == null) {
            throw new UnsupportedOperationException("Cannot change op value as no ServerOperator is set");
        }
        opable.setOp(value);
    }

    @Override
    public boolean isPermissionSet(String name) {
        return permissions.containsKey(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean isPermissionSet(Permission perm) {
        return isPermissionSet(perm.getName());
    }

    @Override
    public boolean hasPermission(String inName) {
        String name = inName.toLowerCase(Locale.ROOT);
        PermissionAttachmentInfo info = permissions.get(name);
        if (info != null) {
            return info.getValue();
        }
        Permission perm = Bukkit.getServer().getPluginManager().getPermission(name);
        return (perm == null ? Permission.DEFAULT_PERMISSION : perm.getDefault()).getValue(isOp());
    }

    @Override
    public boolean hasPermission(Permission perm) {
        PermissionAttachmentInfo info = permissions.get(perm.getName().toLowerCase(Locale.ROOT));
        return info != null ? info.getValue() : perm.getDefault().getValue(isOp());
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        PermissionAttachment result = addAttachment(plugin);
        result.setPermission(name, value);
        return result;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment result = new PermissionAttachment(plugin, parent);
        attachments.add(result);
        recalculatePermissions();
        return result;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
        PermissionAttachment result = addAttachment(plugin, ticks);
        if (result != null) {
            result.setPermission(name, value);
        }
        return result;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
        PermissionAttachment result = addAttachment(plugin);
        // A refused schedule only removes the attachment and returns null; Bukkit's
        // PermissibleBase also logs a warning through the server logger first.
        if (Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, result::remove, ticks) == -1) {
            result.remove();
            return null;
        }
        return result;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) {
            throw new IllegalArgumentException("Given attachment is not part of Permissible object " + parent);
        }
        PermissionRemovedExecutor ex = attachment.getRemovalCallback();
        if (ex != null) {
            ex.attachmentRemoved(attachment);
        }
        recalculatePermissions();
    }

    @Override
    public void recalculatePermissions() {
        clearPermissions();
        // With no server or plugin manager the map is left empty and nothing is subscribed;
        // Bukkit's PermissibleBase assumes a running server here and would throw
        // NullPointerException, even from the constructor.
        PluginManager manager = Bukkit.getServer() == null ? null : Bukkit.getServer().getPluginManager();
        if (manager == null) {
            return;
        }
        Set<Permission> defaults = manager.getDefaultPermissions(isOp());
        manager.subscribeToDefaultPerms(isOp(), parent);
        for (Permission perm : defaults) {
            String name = perm.getName().toLowerCase(Locale.ROOT);
            permissions.put(name, new PermissionAttachmentInfo(parent, name, null, true));
            manager.subscribeToPermission(name, parent);
            calculateChildPermissions(manager, perm.getChildren(), false, null);
        }
        for (PermissionAttachment attachment : attachments) {
            calculateChildPermissions(manager, attachment.getPermissions(), false, attachment);
        }
    }

    public synchronized void clearPermissions() {
        // Without a plugin manager only the local map is cleared, where Bukkit's version calls the
        // manager unconditionally.
        PluginManager manager = Bukkit.getServer() == null ? null : Bukkit.getServer().getPluginManager();
        if (manager != null) {
            for (String name : permissions.keySet()) {
                manager.unsubscribeFromPermission(name, parent);
            }
            manager.unsubscribeFromDefaultPerms(false, parent);
            manager.unsubscribeFromDefaultPerms(true, parent);
        }
        permissions.clear();
    }

    private void calculateChildPermissions(PluginManager manager, Map<String, Boolean> children, boolean invert,
            PermissionAttachment attachment) {
        for (Map.Entry<String, Boolean> child : children.entrySet()) {
            String name = child.getKey().toLowerCase(Locale.ROOT);
            boolean value = child.getValue() ^ invert;
            permissions.put(name, new PermissionAttachmentInfo(parent, name, attachment, value));
            manager.subscribeToPermission(name, parent);
            Permission perm = manager.getPermission(name);
            if (perm != null) {
                calculateChildPermissions(manager, perm.getChildren(), !value, attachment);
            }
        }
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return new HashSet<>(permissions.values());
    }
}
