/*
 * Builds the name shown for a player as a prefix followed by his name. reload reads the prefix
 * rows once in priority order and splits them into a permission-gated list and one default. It
 * publishes both by replacing the volatile fields, so a lookup never sees a half-built list.
 * getDisplayName walks that list against the player's permissions and falls back to the default.
 */
package net.drasavel.core.service.displayname;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import lombok.Getter;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.PermissionService;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Prefixes come from `prefixes`, best first (lowest `priority`, the order of the tab list). A row
 * with no `perm` gives the default prefix.
 */
@Service
public class DefaultDisplayNameService implements DisplayNameService, ReloadableService {

    @Autowired
    private PermissionService permissionService;
    @Autowired
    private PlayerService playerService;

    /** Prefixes that need a permission, best first. */
    @Getter
    private volatile List<Prefix> prefixes = List.of();
    @Getter
    private volatile String defaultPrefix = "";

    @PostConstruct
    @Override
    public void reload() {
        List<Prefix> prefixes = new ArrayList<>();
        String defaultPrefix = "";
        for (var record : SQL.getJooq().fetch("SELECT `prefix`, `perm` FROM `prefixes` ORDER BY `priority` ASC, `id` ASC")) {
            String perm = record.get("perm", String.class);
            String prefix = record.get("prefix", String.class);
            // Rows without a permission overwrite one another, so the last one in order becomes
            // the default: the highest `priority`, then the highest `id`. With no such row the
            // default stays empty.
            if (perm == null || perm.isEmpty()) defaultPrefix = prefix;
            else prefixes.add(new Prefix(perm, prefix));
        }
        // An immutable copy is published, so the getter's callers cannot change the live list.
        this.prefixes = List.copyOf(prefixes);
        this.defaultPrefix = defaultPrefix;
    }

    @Override
    public String getDisplayName(int playerId) {
        PlayerData player = playerService.getPlayer(playerId);
        // An unknown player gives null, not a bare prefix.
        if (player == null) return null;
        // The first prefix whose permission the player holds wins. With rows admin (priority 1)
        // and vip (priority 2), a player holding both gets the admin prefix.
        String prefix = prefixes.stream()
                .filter(it -> permissionService.hasPermission(playerId, it.getPermission()))
                .map(Prefix::getPrefix)
                .findFirst()
                .orElse(defaultPrefix);
        return prefix + player.getName();
    }

    @Override
    public Map<Integer, String> getDisplayNames(Collection<Integer> ids) {
        Map<Integer, String> names = new HashMap<>();
        for (Integer id : ids) {
            // Each distinct id is looked up only once, and an unknown id maps to null.
            if (!names.containsKey(id)) names.put(id, getDisplayName(id));
        }
        return names;
    }
}
