/*
 * Content that adds a player to a permission group with no expiry. Its key is "permission.group."
 * plus the group name, and its name is the translation of "префикс_" plus the group name.
 */
package net.drasavel.bukkit.service.player.permission;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PermissionGroup;
import net.drasavel.core.api.PermissionService;

public class PermissionGroupContent implements Content {

    private final String groupName;

    public PermissionGroupContent(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String getKey() {
        return "permission.group." + groupName;
    }

    @Override
    public void canGive(int playerId, Consumer<Boolean> consumer) {
        AsyncScheduler.run(() -> {
            PermissionService permissionService = BukkitPermissionService.getInstance().getPermissionService();
            Set<String> groups = permissionService.getGroupsNames(playerId);
            if (groups.contains(groupName)) {
                Scheduler.run(() -> consumer.accept(true));
                return;
            }
            boolean exists = groups.stream().anyMatch(group -> {
                List<PermissionGroup> inheritances = permissionService.getInheritanceGroups(group);
                return inheritances.stream().anyMatch(inheritance -> inheritance.getName().equals(groupName));
            });
            Scheduler.run(() -> consumer.accept(!exists));
        });
    }

    @Override
    public void give(int playerId) {
        AsyncScheduler.run(() -> {
            BukkitPermissionService.getInstance().getPermissionService().addGroup(playerId, groupName);
        });
    }

    @Override
    public String getName(Lang lang) {
        return Message.getTranslation("префикс_" + groupName, lang);
    }
}
