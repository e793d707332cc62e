/*
 * A content that grants one permission through the shared permission service. The service is
 * reached via BukkitPermissionService.getInstance, so that bean must be initialised before use.
 */
package net.drasavel.bukkit.service.permission;

import java.util.function.Consumer;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.PermissionService;

public abstract class PermissionContent implements Content {

    private final String perm;

    protected PermissionContent(String perm) {
        this.perm = perm;
    }

    @Override
    public void canGive(int playerId, Consumer<Boolean> consumer) {
        AsyncScheduler.run(() -> {
            PermissionService permissionService = BukkitPermissionService.getInstance().getPermissionService();
            // Only the service lookup happens off the main thread; hasPermission itself runs
            // inside Scheduler.run. The consumer gets true only when the player lacks the
            // permission.
            Scheduler.run(() -> consumer.accept(!permissionService.hasPermission(playerId, perm)));
        });
    }

    @Override
    public void give(int playerId) {
        AsyncScheduler.run(() -> {
            PermissionService permissionService = BukkitPermissionService.getInstance().getPermissionService();
            // Grants the permission asynchronously, with no completion callback.
            permissionService.setPermission(playerId, perm, true);
        });
    }

    public String getPerm() {
        return perm;
    }
}
