/*
 * Lets a command sender grant a permission to a permission group at runtime. execute passes the
 * first two arguments to LocalPermissionsService, which applies the grant and records it in that
 * service's config. tab offers group names and then known permission names from PermissionService.
 */
package net.drasavel.bukkit.service.player.permission.localpermissions;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.api.PermissionGroup;
import net.drasavel.core.api.PermissionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LocalPermissionCommand extends BukkitCommand {

    @Autowired
    private LocalPermissionsService localPermissionsService;
    @Autowired
    private PermissionService permissionService;

    public LocalPermissionCommand() {
        super("localpermission", "drasavel.libs.command.localpermission", "localperm");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        // Suggestions depend only on how many arguments the event holds. One gives group names,
        // two gives permission names, and any other count gives an empty list.
        if (event.size() == 1) {
            return getGroups();
        } else if (event.size() == 2) {
            return getPermissions();
        }
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSize(2);
        String group = event.arg(0);
        String perm = event.arg(1);
        // Uses the String overload, which looks the group up by name before granting.
        localPermissionsService.addLocalPermission(group, perm);
    }

    private List<String> getGroups() {
        return permissionService.getAllGroups().stream().map(PermissionGroup::getName).collect(Collectors.toList());
    }

    private List<String> getPermissions(){
        return permissionService.getKnownPermissions();
    }

}
