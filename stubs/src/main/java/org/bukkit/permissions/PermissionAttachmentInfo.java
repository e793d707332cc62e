// Stand-in for the Bukkit API (host server): PermissionAttachmentInfo, one effective permission and its source.
package org.bukkit.permissions;

public class PermissionAttachmentInfo {
    private final Permissible permissible;
    private final String permission;
    private final PermissionAttachment attachment;
    private final boolean value;

    /**
     * Accepts a null permissible or permission name, which Bukkit's class rejects with
     * IllegalArgumentException.
     */
    public PermissionAttachmentInfo(Permissible permissible, String permission, PermissionAttachment attachment,
            boolean value) {
        this.permissible = permissible;
        this.permission = permission;
        this.attachment = attachment;
        this.value = value;
    }

    public Permissible getPermissible() {
        return permissible;
    }

    public String getPermission() {
        return permission;
    }

    public PermissionAttachment getAttachment() {
        return attachment;
    }

    public boolean getValue() {
        return value;
    }
}
