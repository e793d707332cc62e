/*
 * Keeps the permission groups in memory and each player's effective permissions in a Caffeine
 * cache. reload swaps in fresh group and permission maps, recalculates every cached player and
 * announces the groups that changed. Writes go to the database, reload the player into this
 * server's cache and publish his id on Redis. The other servers then refresh their cached copy,
 * while this server ignores its own messages. A player's effective map is rebuilt from his
 * unexpired groups, with inherited groups first, and then his own grants. The nearest expiry
 * triggers the next rebuild.
 */
package net.drasavel.core.service.permission;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.temporal.TemporalUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.Getter;
import net.drasavel.core.api.DatabaseCleanupService;
import net.drasavel.core.api.EventProviders;
import net.drasavel.core.api.InitBeforeAll;
import net.drasavel.core.api.PermissionGroup;
import net.drasavel.core.api.PermissionGroupChangeEvent;
import net.drasavel.core.api.PermissionPlayerChangeEvent;
import net.drasavel.core.api.PermissionService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.service.permission.CachedPermissionPlayer.Grant;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

/**
 * Groups come from `permission_groups`, `permission_group_permissions` and
 * `permission_group_inheritance` (loaded by reload); players' memberships and own permissions from
 * `player_groups` and `player_permissions`, where a null `expires_on` means permanent. Players are
 * cached ten minutes after the last use.
 */
@Service
@InitBeforeAll
public class DefaultPermissionService implements PermissionService, ReloadableService {

    private static final Logger log = Logger.getLogger(DefaultPermissionService.class.getName());
    /**
     * Messages on this channel have the form "<server>:<playerId>".
     */
    private static final String CHANNEL = "permission.update";

    /**
     * Set by the constructor. CachedPermissionPlayer uses it to recalculate itself once an expiry
     * passes.
     */
    private static DefaultPermissionService instance;

    @Autowired
    private DatabaseCleanupService cleanupService;

    /**
     * A miss loads the player from the database through loadPlayer. An entry unused for ten
     * minutes is evicted and read again on its next use.
     */
    @Getter
    private final LoadingCache<Integer, CachedPermissionPlayer> cache = Caffeine.newBuilder()
            .expireAfterAccess(10, TimeUnit.MINUTES)
            .build(this::loadPlayer);
    /**
     * Both maps are replaced whole by reload and never changed in place, so readers work on a
     * consistent snapshot.
     */
    private volatile Map<String, CachedPermissionGroup> groups = Map.of();
    private volatile Map<String, Permission> permissions = Map.of();

    public DefaultPermissionService() {
        instance = this;
    }

    public static DefaultPermissionService getInstance() {
        return instance;
    }

    /**
     * Loads the groups and follows "permission.update" ("&lt;server&gt;:&lt;playerId&gt;") from the
     * other servers: a cached player is read again.
     */
    @PostConstruct
    public void onInit() {
        // Groups are loaded before any message can trigger a player refresh, which needs the
        // groups to compute permissions.
        reload();
        // loadPlayer already ignores expired rows, so these deletes only trim the tables.
        cleanupService.addCleanupQuery("DELETE FROM `player_groups` WHERE `expires_on` < NOW()");
        cleanupService.addCleanupQuery("DELETE FROM `player_permissions` WHERE `expires_on` < NOW()");
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            // The last colon splits the message, so a server name that contains colons still
            // parses. Messages from this server are skipped because changed has already reloaded
            // the player here.
            int separator = message.lastIndexOf(':');
            if (separator < 0 || message.substring(0, separator).equals(ServerUtils.CURRENT_SERVER_NAME)) return;
            int playerId = Integer.parseInt(message.substring(separator + 1));
            // Only players cached on this server are reloaded; others will be read fresh when
            // first used.
            if (cache.getIfPresent(playerId) != null) cache.refresh(playerId);
        }, CHANNEL);
    }

    /**
     * Reads the permissions and groups again and recalculates the cached players. Each group
     * whose definition changed (or which disappeared) is announced with PermissionGroupChangeEvent.
     */
    @Override
    public void reload() {
        // Permissions are kept in name order, and the keys of this map are what
        // getKnownPermissions returns.
        Map<String, Permission> permissions = new LinkedHashMap<>();
        SQL.getJooq().fetch("SELECT `name` FROM `permissions` ORDER BY `name`").forEach(record -> {
            String name = record.get("name", String.class);
            permissions.put(name, new Permission(name));
        });
        Map<String, CachedPermissionGroup> groups = new LinkedHashMap<>();
        SQL.getJooq().fetch("SELECT `name` FROM `permission_groups`").forEach(record -> {
            String name = record.get("name", String.class);
            groups.put(name, new CachedPermissionGroup(name));
        });
        SQL.getJooq().fetch("SELECT `group_name`, `permission`, `value` FROM `permission_group_permissions`").forEach(record -> {
            CachedPermissionGroup group = groups.get(record.get("group_name", String.class));
            String name = record.get("permission", String.class);
            // A permission that is missing from `permissions` still applies, as a new Permission
            // object. Rows for an unknown group are dropped.
            if (group != null) group.getPermissions().put(permissions.getOrDefault(name, new Permission(name)), record.get("value", boolean.class));
        });
        SQL.getJooq().fetch("SELECT `group_name`, `inherit_name` FROM `permission_group_inheritance`").forEach(record -> {
            CachedPermissionGroup group = groups.get(record.get("group_name", String.class));
            CachedPermissionGroup inherited = groups.get(record.get("inherit_name", String.class));
            // A link is kept only when both groups exist, and rows are added in fetch order, which
            // is the order apply follows.
            if (group != null && inherited != null) group.getInheritances().add(inherited);
        });

        // The old map is captured before the swap so the groups can be diffed after it.
        Map<String, CachedPermissionGroup> old = this.groups;
        this.permissions = permissions;
        this.groups = groups;
        // Each cached player is rebuilt against the new groups.
        cache.asMap().values().forEach(this::recalculatePermissions);
        log.info("Загружено групп прав: " + groups.size() + ", прав: " + permissions.size());

        Set<String> names = new HashSet<>(old.keySet());
        names.addAll(groups.keySet());
        // An event fires for groups added, removed or changed. Since sameDefinition compares
        // inherited groups only by name, a change to "vip" announces "vip" but not the groups that
        // inherit it.
        names.stream()
                .filter(name -> old.get(name) == null || groups.get(name) == null || !old.get(name).sameDefinition(groups.get(name)))
                .forEach(name -> EventProviders.EVENT_PROVIDER.publish(new PermissionGroupChangeEvent(name)));
    }

    /**
     * Every player gets a usable object, also one without any rows.
     */
    private CachedPermissionPlayer loadPlayer(int playerId) {
        Map<String, Long> groupExpiries = new LinkedHashMap<>();
        SQL.getJooq().fetch("SELECT `group_name`, `expires_on` FROM `player_groups` WHERE `player_id`=? AND (`expires_on` IS NULL OR `expires_on` > NOW())", playerId)
                .forEach(record -> groupExpiries.put(record.get("group_name", String.class), toMillis(record.get("expires_on", Timestamp.class))));
        Map<String, Grant> grants = new LinkedHashMap<>();
        SQL.getJooq().fetch("SELECT `permission`, `value`, `expires_on` FROM `player_permissions` WHERE `player_id`=? AND (`expires_on` IS NULL OR `expires_on` > NOW())", playerId)
                .forEach(record -> grants.put(record.get("permission", String.class).toLowerCase(),
                        new Grant(record.get("value", boolean.class), toMillis(record.get("expires_on", Timestamp.class)))));
        CachedPermissionPlayer player = new CachedPermissionPlayer(playerId, groupExpiries, grants);
        recalculatePermissions(player);
        return player;
    }

    private static long toMillis(Timestamp expiresOn) {
        return expiresOn == null ? Long.MAX_VALUE : expiresOn.getTime();
    }

    /**
     * Rebuilds the effective permissions from the unexpired groups (inherited groups first, so a
     * group overrides what it inherits) and then the player's own permissions, which override
     * the groups.
     */
    public void recalculatePermissions(CachedPermissionPlayer player) {
        long now = System.currentTimeMillis();
        long nextExpiry = Long.MAX_VALUE;
        List<CachedPermissionGroup> playerGroups = new ArrayList<>();
        Map<String, Boolean> effective = new HashMap<>();
        // Groups are applied in row order, so a later group overrides an earlier one. With A
        // giving x=true and then B giving x=false, x ends up false.
        for (Map.Entry<String, Long> entry : player.groupExpiries.entrySet()) {
            if (entry.getValue() <= now) continue;
            // A membership counts toward the next expiry even when its group is not loaded.
            nextExpiry = Math.min(nextExpiry, entry.getValue());
            CachedPermissionGroup group = groups.get(entry.getKey());
            if (group == null) continue;
            playerGroups.add(group);
            // Each of the player's groups gets a fresh visited set, so a group inherited by two of
            // them is applied twice, each time in its place.
            apply(group, effective, new HashSet<>());
        }
        for (Map.Entry<String, Grant> entry : player.grants.entrySet()) {
            if (entry.getValue().expiresAt() <= now) continue;
            nextExpiry = Math.min(nextExpiry, entry.getValue().expiresAt());
            // Own permissions are written last and override every group.
            effective.put(entry.getKey(), entry.getValue().value());
        }
        // The earliest expiry is stored. With a group ending at T1 and a grant ending at T2 before
        // T1, the first check after T2 rebuilds the player, skipping the expired entries that stay
        // in the maps.
        player.update(List.copyOf(playerGroups), effective, nextExpiry);
    }

    private void apply(CachedPermissionGroup group, Map<String, Boolean> effective, Set<CachedPermissionGroup> visited) {
        // The visited set stops inheritance cycles; a group already applied in this walk is not
        // applied again.
        if (!visited.add(group)) return;
        // Inherited groups are applied before the group's own permissions, so the group overrides
        // what it inherits.
        group.getInheritances().forEach(inherited -> apply(inherited, effective, visited));
        group.getPermissions().forEach((permission, value) -> effective.put(permission.getName().toLowerCase(), value));
    }

    /**
     * The loader gives every player a usable object (an empty one when he has no rows), so there
     * is no absent marker to replace: the player is returned as it is.
     */
    public static CachedPermissionPlayer transformAbsent(CachedPermissionPlayer player) {
        // Throws NullPointerException for null.
        return Objects.requireNonNull(player);
    }

    public void removeCache(int playerId) {
        // The next access reads the player from the database again.
        cache.invalidate(playerId);
    }

    /** Loads through the cache; a failed load throws. */
    public CachedPermissionPlayer getPlayerByIdOrThrow(int playerId) {
        return cache.get(playerId);
    }

    /** The live group, or null. */
    public CachedPermissionGroup getGroupByName(String name) {
        return groups.get(name);
    }

    /** Null when the name is not in `permissions`. */
    public Permission getPermissionByName(String name) {
        return permissions.get(name);
    }

    @Override
    public boolean hasPermission(int playerId, String perm) {
        // A miss loads the player from the database on the calling thread.
        return cache.get(playerId).hasPermission(perm);
    }

    @Override
    public void setPermission(int playerId, String perm, boolean value) {
        setPermission(playerId, perm, value, null);
    }

    @Override
    public void setPermission(int playerId, String perm, boolean value, LocalDateTime expiresOn) {
        // A null expiry stores a permanent permission. A row that collides on a unique key is
        // replaced.
        SQL.getJooq().execute("REPLACE INTO `player_permissions`(`player_id`, `permission`, `value`, `expires_on`) VALUES (?,?,?,?)",
                playerId, perm, value, expiresOn);
        changed(playerId);
    }

    @Override
    public void addGroup(int playerId, String group) {
        addGroup(playerId, group, null);
    }

    /**
     * A membership the player already has keeps the later expiry; a permanent one stays
     * permanent, and a permanent add makes it permanent.
     */
    @Override
    public void addGroup(int playerId, String group, LocalDateTime expiresOn) {
        SQL.getJooq().execute("INSERT INTO `player_groups`(`player_id`, `group_name`, `expires_on`) VALUES (?,?,?) " +
                        "ON DUPLICATE KEY UPDATE `expires_on` = IF(`expires_on` IS NULL OR VALUES(`expires_on`) IS NULL, NULL, GREATEST(`expires_on`, VALUES(`expires_on`)))",
                playerId, group, expiresOn);
        changed(playerId);
    }

    /** The membership ends amount units from now. */
    public void addGroup(int playerId, String group, TemporalUnit unit, long amount) {
        // LocalDateTime.now() uses the JVM's default time zone.
        addGroup(playerId, group, LocalDateTime.now().plus(amount, unit));
    }

    @Override
    public void removeGroup(int playerId, String group) {
        SQL.getJooq().execute("DELETE FROM `player_groups` WHERE `player_id`=? AND `group_name`=?", playerId, group);
        changed(playerId);
    }

    /**
     * Reads the player again into the cache, tells the other servers and publishes the change.
     */
    private void changed(int playerId) {
        // The cache entry is replaced synchronously, so this server sees the change at once,
        // before the other servers are told.
        cache.put(playerId, loadPlayer(playerId));
        Redis.getJedis().publish(CHANNEL, ServerUtils.CURRENT_SERVER_NAME + ":" + playerId);
        EventProviders.EVENT_PROVIDER.publish(new PermissionPlayerChangeEvent(playerId));
    }

    @Override
    public Set<String> getGroupsNames(int playerId) {
        long now = System.currentTimeMillis();
        // Expired memberships are filtered out here, since the stored map keeps them. Names of
        // groups that are not loaded are still returned, in row order.
        return cache.get(playerId).groupExpiries.entrySet().stream()
                .filter(entry -> entry.getValue() > now)
                .map(Map.Entry::getKey)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public List<PermissionGroup> getInheritanceGroups(String groupName) {
        List<PermissionGroup> result = new ArrayList<>();
        CachedPermissionGroup group = groups.get(groupName);
        if (group != null) collectInheritances(group, result);
        return result;
    }

    private void collectInheritances(CachedPermissionGroup group, List<PermissionGroup> result) {
        for (CachedPermissionGroup inherited : group.getInheritances()) {
            // A group is added before its own inheritances are followed, so cycles end. The result
            // is depth-first and transitive, and the queried group appears only if a cycle leads
            // back to it.
            if (result.contains(inherited)) continue;
            result.add(inherited);
            collectInheritances(inherited, result);
        }
    }

    @Override
    public Collection<CachedPermissionGroup> getAllGroups() {
        // A view of the map current at the call; a later reload does not change it.
        return groups.values();
    }

    @Override
    public List<String> getKnownPermissions() {
        // A copy, so callers cannot change the loaded permissions.
        return new ArrayList<>(permissions.keySet());
    }
}
