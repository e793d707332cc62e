// Stand-in for the Bukkit API (host server): PermissionRemovedExecutor, told when an attachment goes.
package org.bukkit.permissions;

public interface PermissionRemovedExecutor {
    void attachmentRemoved(PermissionAttachment attachment);
}
