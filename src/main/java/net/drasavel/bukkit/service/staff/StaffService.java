/*
 * Spring service that holds the staff-menu dependencies and exposes itself through a static
 * instance for the menu and command code. On startup and after each config reload, it registers
 * the group-members menu, sets config defaults and builds one Group per key under "groups", each
 * with its own command. Disabling unregisters and clears those groups. getInstance returns null
 * until onEnable has run.
 */
package net.drasavel.bukkit.service.staff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.LastServerService;
import net.drasavel.core.api.PermissionService;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.SkinService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StaffService extends ConfigurableService {
    private static final Logger log = Logger.getLogger(StaffService.class.getName());
    /**
     * Set in onEnable; the static menu helpers and GroupCommand read every service through it.
     */
    private static StaffService instance;

    @Autowired
    private SkinService skinService;
    @Autowired
    private LastServerService lastServerService;
    @Autowired
    private GuiService guiService;
    @Autowired
    private PermissionService permissionService;
    @Autowired
    private DisplayNameService displayNameService;
    @Autowired
    private PlayerService playerService;
    @Autowired
    private BukkitServerService serverService;

    /**
     * Rebuilt on every reload: onDisable empties it and onEnable refills it.
     */
    private final List<Group> groups = new LinkedList<>();


    @Override
    public void afterConfigReload() {
        // Old groups are unregistered first so their commands are gone before the new groups
        // register theirs.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        instance = this;
        guiService.registerGuiPages(IndividualGuiMenuGroupPlayers.class, IndividualGuiMenuGroupPlayers::new);
        Config config = getConfig();
        config.setDescription("group - это название группы pex, которую нужно отображать в гуи\n" +
                "groups - группы, игроки с которыми будут показываться в гуи\n" +
                "command - команда для открытия гуи");
        // With only these defaults, a single group "moder" is built, covering four permission
        // groups and opened by the command "moders".
        config.setDefault("groups.moder.groups", Arrays.asList("moder1", "moder2", "moder3", "moder4"));
        config.setDefault("groups.moder.command", "moders");

        // For the key "moder", this reads "groups.moder.groups" and "groups.moder.command".
        for (String group : config.getKeys("groups")) {
            try {
                // A group is added only after register() returns; a failure is logged and skipped,
                // and the remaining keys are still loaded.
                groups.add(new Group(group, config.getStringList("groups." + group + ".groups"), new ArrayList<>(), config.getString("groups." + group + ".command")).register());
            } catch (Exception e) {
                log.severe(String.format("Ошибка загрузки параметра %s", "groups." + group));
                e.printStackTrace();
            }
        }
    }

    @PreDestroy
    public void onDisable() {
        groups.forEach(Group::unregister);
        groups.clear();
    }

    public Group getByName(String name) {
        // Exact, case-sensitive match on the first group found; returns null when none matches.
        return groups.stream().filter(guild -> guild.getName().equals(name)).findFirst().orElse(null);
    }

    public SkinService getSkinService() {
        return skinService;
    }

    public LastServerService getLastServerService() {
        return lastServerService;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public PermissionService getPermissionService() {
        return permissionService;
    }

    public DisplayNameService getDisplayNameService() {
        return displayNameService;
    }

    public PlayerService getPlayerService() {
        return playerService;
    }

    public BukkitServerService getServerService() {
        return serverService;
    }

    public List<Group> getGroups() {
        // Returns the live list rather than a copy, so its contents change on reload.
        return groups;
    }

    public static StaffService getInstance() {
        return instance;
    }
}
