/*
 * Permission content that grants its permission until a fixed time after the moment it is given.
 * The key is supplied by the caller rather than derived from the permission.
 */
package net.drasavel.bukkit.service.player.permission;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class TemporaryPermissionContent extends PermissionContent {

    private final String key;
    /**
     * Duration in milliseconds.
     */
    private final long time;

    public TemporaryPermissionContent(String key, String perm, long time) {
        super(perm);
        this.key = key;
        this.time = time;
    }

    @Override
    public void give(int playerId) {
        AsyncScheduler.run(() -> {
            // The expiry is computed when the task runs, so a time of 86400000 gives now plus one
            // day.
            BukkitPermissionService.getInstance().getPermissionService().setPermission(playerId, getPerm(), true, LocalDateTime.now().plus(time, ChronoUnit.MILLIS));
        });
    }

    @Override
    public String getName(Lang lang) {
        return Message.getTranslation("временное_право_" + getPerm(), lang);
    }

    @Override
    public String getKey() {
        return key;
    }
}
