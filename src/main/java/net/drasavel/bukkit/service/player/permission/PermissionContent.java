/*
 * Base content that grants one permission with no expiry; subclasses supply the key and the name.
 * Lookups and writes run off the main thread through the service held by BukkitPermissionService,
 * and canGive answers on the main thread.
 */
package net.drasavel.bukkit.service.player.permission;

import java.util.function.Consumer;

import net.drasavel.bukkit.api.content.Content;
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
            Scheduler.run(() -> consumer.accept(!permissionService.hasPermission(playerId, perm)));
        });
    }

    @Override
    public void give(int playerId) {
        AsyncScheduler.run(() -> {
            PermissionService permissionService = BukkitPermissionService.getInstance().getPermissionService();
            permissionService.setPermission(playerId, perm, true);
        });
    }

    public String getPerm() {
        return perm;
    }
}
