/*
 * Content that adds a player to a permission group for a limited time; BukkitPermissionService
 * registers one per group for 7, 14 and 30 days. Its canGive check matches
 * PermissionGroupContent's, and it shares that content's display name.
 */
package net.drasavel.bukkit.service.player.permission;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PermissionGroup;

public class TemporaryPermissionGroupContent implements Content {

    private final String key;
    private final String groupName;
    /**
     * Duration in milliseconds, for example 1209600000 for 14 days.
     */
    private final long time;

    public TemporaryPermissionGroupContent(String key, String groupName, long time) {
        this.key = key;
        this.groupName = groupName;
        this.time = time;
    }

    @Override
    public void canGive(int playerId, Consumer<Boolean> consumer) {
        AsyncScheduler.run(() -> {
            Set<String> groups = BukkitPermissionService.getInstance().getPermissionService().getGroupsNames(playerId);
            if (groups.contains(groupName)) {
                Scheduler.run(() -> consumer.accept(true));
                return;
            }
            boolean exists = groups.stream().anyMatch(group -> {
                List<PermissionGroup> inheritances = BukkitPermissionService.getInstance().getPermissionService().getInheritanceGroups(group);
                return inheritances.stream().anyMatch(inheritance -> inheritance.getName().equals(groupName));
            });
            Scheduler.run(() -> consumer.accept(!exists));
        });
    }

    @Override
    public void give(int playerId) {
        AsyncScheduler.run(() -> {
            // The expiry is the time this task runs plus the duration.
            BukkitPermissionService.getInstance().getPermissionService().addGroup(playerId, groupName, LocalDateTime.now().plus(time, ChronoUnit.MILLIS));
        });
    }

    @Override
    public String getName(Lang lang) {
        return Message.getTranslation("префикс_" + groupName, lang);
    }

    @Override
    public String getKey() {
        return key;
    }
}
