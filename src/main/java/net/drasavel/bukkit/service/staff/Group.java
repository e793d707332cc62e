package net.drasavel.bukkit.service.staff;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.SQL;

/**
 * A staff group from the staff config: the permission groups whose members it lists and the
 * command that opens the list. The members are read when the group is registered.
 */
@Getter
@AllArgsConstructor
public class Group {
    private final String name;
    private final List<String> groups;
    private final List<PlayerData> players;
    private final String command;

    /**
     * Registers the group's command and loads the players who hold one of its permission groups.
     */
    public Group register() {
        BukkitUtils.registerCommand(new GroupCommand(command, this));
        AsyncScheduler.run(() -> {
            String places = String.join(",", Collections.nCopies(groups.size(), "?"));
            List<Integer> ids = SQL.getJooq().fetch("SELECT DISTINCT `player_id` FROM `player_groups` WHERE `group_name` IN (" + places
                    + ") AND (`expires_on` IS NULL OR `expires_on` > NOW())", groups.toArray()).getValues("player_id", Integer.class);
            List<PlayerData> loaded = StaffService.getInstance().getPlayerService().getPlayers(ids).values().stream()
                    .filter(Objects::nonNull).collect(Collectors.toList());
            synchronized (players) {
                players.clear();
                players.addAll(loaded);
            }
        });
        return this;
    }

    public void unregister() {
        BukkitUtils.unregisterCommand(command);
    }
}
