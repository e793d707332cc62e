/*
 * Grants extra permissions to cached permission groups from a config section keyed by group name,
 * and writes grants made at runtime back into that config. On init or config reload, each key's
 * string list is applied to that group and, recursively, to every group that lists it among its
 * inheritance groups. Each grant goes through addLocalPermission, which puts the permission in the
 * group's in-memory map and appends it to the group's config list if it is missing.
 * configAddedPermissions holds the per-group lists between saves.
 */
package net.drasavel.bukkit.service.player.permission.localpermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.core.service.permission.CachedPermissionGroup;
import net.drasavel.core.service.permission.DefaultPermissionService;
import net.drasavel.core.service.permission.Permission;

import org.bukkit.event.Listener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LocalPermissionsService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(LocalPermissionsService.class.getName());
    @Autowired
    DefaultPermissionService permissionService;

    /**
     * Per-group list of config entries, filled lazily on the first write. onInit replaces it with
     * an empty map, so after a reload the lists are read again from the config.
     */
    HashMap<CachedPermissionGroup, List<String>> configAddedPermissions;

    @PostConstruct
    public void onInit() {
        BukkitConfig config = this.getConfig();

        configAddedPermissions = new HashMap<>();

        config.setDescription("guru:\n" +
                "  - 'permission.example'\n" +
                "  - 'permission.example.2'");

        config.getKeys().forEach(permissionGroupName ->
        {
            List<String> permissions = config.getStringList(permissionGroupName);
            addPermissionToGroup(permissionGroupName, permissions);
        });
    }

    private void addPermissionToGroup(String groupName, List<String> permissions) {
        CachedPermissionGroup group = permissionService.getGroupByName(groupName);
        permissions.forEach(
                permissionName ->
                        addLocalPermission(group, permissionName));

        // Repeats the same list for every group whose inheritance groups include this one, so a
        // grant also reaches the groups inheriting from it. Each of those groups also gets the
        // permissions written into its own config section.
        permissionService
                .getAllGroups()
                .stream()
                .filter(parentGroup -> permissionService
                        .getInheritanceGroups(parentGroup.getName())
                        .stream()
                        .anyMatch(childGroup -> childGroup.getName().equals(group.getName())))
                .forEach(childGroup ->
                        addPermissionToGroup(childGroup.getName(), permissions));

    }

    public void addLocalPermission(CachedPermissionGroup group, String permissionName) {
        Permission permission = permissionService.getPermissionByName(permissionName);
        if (permission != null) {
            // putIfAbsent leaves any existing entry for this permission unchanged, including a
            // false value.
            group.getPermissions().putIfAbsent(permission, true);
            log.info("Группе " + group.getName() + " добавлено локальное право " + permissionName);
            this.addPermInConfigIfNotExist(group, permissionName);
        } else {
            // An unknown permission name is only logged, and neither the group nor the config
            // changes.
            log.warning("Для группы " + group.getName() + " не получилось добавить право " + permissionName + ", так как его нет");
        }
    }

    private void addPermInConfigIfNotExist(CachedPermissionGroup group, String permissionName) {
        // The first access for a group copies its config list into an ArrayList owned by this map,
        // and later additions go to that copy.
        List<String> perms = configAddedPermissions.computeIfAbsent(group,
                permissionGroup -> new ArrayList<>(getConfig().getStringList(permissionGroup.getName())));
        Optional<String> optionalPerm = perms.stream().filter(perm -> perm.equals(permissionName)).findAny();
        if (!optionalPerm.isPresent()) {
            perms.add(permissionName);
            // The config is set and saved only when the name was new, so granting the same
            // permission again causes no save.
            getConfig().set(group.getName(), perms);
            getConfig().save();
        }

    }

    public void addLocalPermission(String groupName, String permissionName) {
        CachedPermissionGroup group = permissionService.getGroupByName(groupName);
        this.addLocalPermission(group, permissionName);
    }

    @Override
    public void afterConfigReload() {
        onInit();
    }
}
