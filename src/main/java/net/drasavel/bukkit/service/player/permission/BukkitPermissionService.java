/*
 * Keeps each online player's permissions in step with the central permission service, and offers
 * permission groups as content that can be given to players. On startup it installs a session
 * permission checker, listens on a Redis channel for updates from other servers, clears Bukkit's
 * registered permissions and registers content. Player data goes from the DefaultPermissionService
 * cache into session metadata under "permission" at pre-login. At login it goes into the Bukkit
 * player by swapping the player's permissible for an InjectPermissibleBase. Change events reload
 * or recalculate cached players and then pass through the PermissionPlayerChangeEvent handler,
 * which copies the cache entry into the metadata and the player again.
 */
package net.drasavel.bukkit.service.player.permission;

import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import lombok.Getter;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.session.AsyncSessionPreLoginEvent;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.EventProviders;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PermissionGroupChangeEvent;
import net.drasavel.core.api.PermissionPlayerChangeEvent;
import net.drasavel.core.api.PermissionService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.api.ServiceReloadEvent;
import net.drasavel.core.service.permission.CachedPermissionPlayer;
import net.drasavel.core.service.permission.DefaultPermissionService;
import net.drasavel.core.util.MyObject;
import net.maxim724.event.api.Priority;
import net.maxim724.event.api.method.Subscribe;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.plugin.PluginManager;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

@Service
public class BukkitPermissionService implements ReloadableService, Listener {

    private static final Logger log = Logger.getLogger(BukkitPermissionService.class.getName());
    /**
     * Set in onInit. The content classes reach the permission service through it, so they only
     * work once this bean is initialised.
     */
    @Getter
    private static BukkitPermissionService instance;
    @Autowired
    @Getter
    private DefaultPermissionService permissionService;
    @Autowired
    @Getter
    private ContentService contentService;
    @Autowired
    @Getter
    private DisplayNameService displayNameService;
    /**
     * Keys of content registered from the content_permissions table, kept so loadContents can
     * unregister them before it loads again.
     */
    @Getter
    private final List<String> permContents = new LinkedList<>();
    /**
     * Keys of the four group contents that onEnable registers per group, kept so the next onEnable
     * can unregister them.
     */
    @Getter
    private final List<String> contents = new ArrayList<>();
    /**
     * Permission names already passed to checkPermissionIsCreated in this process; the list only
     * grows.
     */
    @Getter
    private final List<String> permissionsCache = new ArrayList<>();

    @PostConstruct
    public void onInit() {
        instance = this;
        // Session permission checks read the player stored under the "permission" metadata key. A
        // session without it, such as one whose pre-login load has not run, is denied every
        // permission.
        Session.setPermissionChecker((session, permission) -> {
            CachedPermissionPlayer permissionPlayer = session.getMetadata("permission");
            if (permissionPlayer == null) {
                return false;
            }
            return permissionPlayer.hasPermission(permission);
        });
        // Messages on "permission.update" are read as "server:playerId", so "lobby:42" names
        // player 42. A message whose first part is this server's name is dropped, because this
        // server raised it itself.
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            String[] payload = message.split(":");
            if (StringUtils.equals(payload[0], ServerUtils.CURRENT_SERVER_NAME)) {
                return;
            }
            // Integer.parseInt throws on an id that is not a number, and a player who is not
            // online here is ignored.
            Session session = Session.getSession(Integer.parseInt(payload[1]));
            if (session == null) return;
            // The cache entry is dropped first so the load below reads fresh data instead of the
            // stale entry.
            permissionService.removeCache(session.getId());
            AsyncScheduler.run(() -> {
                // Loading runs off the main thread. The change event is then published on the main
                // thread, where its handler takes the cached player and injects it.
                permissionService.getPlayerByIdOrThrow(session.getId());
                Scheduler.run(() -> EventProviders.EVENT_PROVIDER.publish(new PermissionPlayerChangeEvent(session.getId())));
            });
        }, "permission.update");

        PluginManager pm = Bukkit.getPluginManager();
        // Every permission registered with Bukkit is removed, so permission objects declared by
        // plugins no longer exist on this server.
        pm.getPermissions().forEach(pm::removePermission);
        onEnable();
    }

    /**
     * Reads the player's "perm" field by reflection. A permissible injected earlier only gets its
     * player swapped; otherwise a new one replaces the field, so repeated calls do not stack
     * wrappers.
     */
    private void inject(Player player, CachedPermissionPlayer permissionPlayer) {
        MyObject myPlayer = MyObject.wrap(player);
        PermissibleBase perm = (PermissibleBase) myPlayer.getField("perm").getObject();
        if (perm instanceof InjectPermissibleBase) {
            ((InjectPermissibleBase) perm).setPermissionPlayer(permissionPlayer);
        } else {
            InjectPermissibleBase inject = new InjectPermissibleBase(permissionPlayer);
            myPlayer.setField("perm", inject);
        }
    }

    @Override
    public void reload() {
        onEnable();
    }

    /**
     * Also serves as the reload path. The previous group contents are unregistered first, so a
     * removed group leaves no stale keys. Each group gets four keys: for a group "vip" they are
     * "permission.group.vip" and "permission.temporaryN.group.vip" with N of 7, 14 and 30, lasting
     * that many days. For example, 7 days is 604800000 ms.
     */
    public void onEnable() {
        contents.forEach(contentKey -> contentService.unregisterContent(contentKey));
        contents.clear();
        permissionService.getAllGroups().forEach(group -> {
            String groupName = group.getName();
            PermissionGroupContent groupContent = new PermissionGroupContent(groupName);
            contentService.registerContent(groupContent);
            contents.add(groupContent.getKey());

            TemporaryPermissionGroupContent temporary7GroupContent = new TemporaryPermissionGroupContent("permission.temporary7.group." + groupName, groupName, TimeUnit.DAYS.toMillis(7));
            contentService.registerContent(temporary7GroupContent);
            contents.add(temporary7GroupContent.getKey());

            TemporaryPermissionGroupContent temporary14GroupContent = new TemporaryPermissionGroupContent("permission.temporary14.group." + groupName, groupName, TimeUnit.DAYS.toMillis(14));
            contentService.registerContent(temporary14GroupContent);
            contents.add(temporary14GroupContent.getKey());

            TemporaryPermissionGroupContent temporary30GroupContent = new TemporaryPermissionGroupContent("permission.temporary30.group." + groupName, groupName, TimeUnit.DAYS.toMillis(30));
            contentService.registerContent(temporary30GroupContent);
            contents.add(temporary30GroupContent.getKey());
        });
        loadContents();
    }

    @SuppressWarnings("Duplicates")
    private void loadContents() {
        permContents.forEach(contentService::unregisterContent);
        permContents.clear();
        SQL.getJooq().fetch("SELECT `key`, `name_key`, `perm` FROM `content_permissions`").forEach(record -> {
            try {
                String key = record.get("key", String.class);
                String nameKey = record.get("name_key", String.class);
                contentService.registerContent(new PermissionContent(record.get("perm", String.class)) {
                    @Override
                    public String getKey() {
                        return key;
                    }

                    @Override
                    public String getName(Lang lang) {
                        if (nameKey == null) return "perm: " + getPerm();
                        return Message.getTranslation(nameKey, lang);
                    }
                });
                // The key is added only after registration succeeds, so the list holds the keys to
                // unregister next time.
                permContents.add(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Subscribe(priority = Priority.LOWEST)
    public void on(ServiceReloadEvent event) {
        if (event.getService() instanceof PermissionService) {
            AsyncScheduler.run(() -> {
                Collection<Integer> playerIds = Collections2.transform(Session.getSessions(), Session::getId);
                permissionService.getCache().invalidateAll(playerIds);
                // Guava's transformValues returns a lazy view, so transformAbsent runs on each
                // value as the loop below reads it.
                Map<Integer, CachedPermissionPlayer> playerMap = Maps.transformValues(permissionService.getCache().getAll(playerIds), DefaultPermissionService::transformAbsent);
                Scheduler.run(() -> playerMap.forEach((playerId, permissionPlayer) -> {
                    try {
                        Session session = Session.getSession(playerId);
                        // A player who left while the load ran is skipped and not cached again.
                        if (session == null) return;
                        permissionService.getCache().put(playerId, permissionPlayer);
                        EventProviders.EVENT_PROVIDER.publish(new PermissionPlayerChangeEvent(playerId));
                    } catch (Exception e) {
                        log.severe("Ошибка при обработке игрока " + playerId);
                        e.printStackTrace();
                    }
                }));
            });
        }
    }

    @Subscribe(priority = Priority.LOWEST)
    public void on(PermissionGroupChangeEvent event) {
        for (Session session : Session.getSessions()) {
            try {
                CachedPermissionPlayer player = session.getMetadata("permission");
                if (player == null) {
                    log.severe("permissionPlayer не найден в метадате " + session);
                    continue;
                }
                if (!player.getGroups().stream().anyMatch(group -> group.getName().equals(event.getGroupName()))
                        && !player.getGroups().stream().anyMatch(playerGroup -> playerGroup.getInheritances().stream().anyMatch(group -> group.getName().equals(event.getGroupName())))) {
                    continue;
                }
                permissionService.recalculatePermissions(player);
                permissionService.getCache().put(player.getPlayerId(), player);
                EventProviders.EVENT_PROVIDER.publish(new PermissionPlayerChangeEvent(player.getPlayerId()));
            } catch (Exception e) {
                log.severe("Ошибка при обработке игрока " + session);
                e.printStackTrace();
            }
        }
    }

    @Subscribe(priority = Priority.LOWEST)
    public void on(PermissionPlayerChangeEvent event) {
        Session session = Session.getSession(event.getPlayerId());
        if (session == null) return;
        CachedPermissionPlayer permissionPlayer = permissionService.getCache().getIfPresent(event.getPlayerId());
        if (permissionPlayer == null) {
            log.severe("Нет CachedPermissionPlayer для игрока с id " + event.getPlayerId() + " при событии PermissionPlayerChangeEvent, что странно.");
            return;
        }
        session.setMetadata("permission", permissionPlayer);
        inject(session.getPlayer(), permissionPlayer);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void on(AsyncSessionPreLoginEvent event) {
        Session session = event.getSession();
        permissionService.removeCache(session.getId());
        CachedPermissionPlayer permissionPlayer = permissionService.getPlayerByIdOrThrow(session.getId());
        session.setMetadata("permission", permissionPlayer);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void on(PlayerLoginEvent event) {
        if (event.getResult().equals(PlayerLoginEvent.Result.ALLOWED)) {
            Session session = Session.getSession(event.getPlayer());
            CachedPermissionPlayer permissionPlayer = session.getMetadata("permission");
            if (permissionPlayer != null) {
                inject(event.getPlayer(), permissionPlayer);
            }
        }
    }

    /**
     * Makes sure a row exists in the permissions table, inserting it with the description "new".
     * The name is cached before the asynchronous query runs, so later calls with the same name
     * return at once even if that query failed. INSERT IGNORE covers a row added elsewhere between
     * the select and the insert.
     */
    public void checkPermissionIsCreated(String permission) {
        if (!permissionsCache.contains(permission)) {
            permissionsCache.add(permission);
            AsyncScheduler.run(() -> {
                Record record = SQL.getJooq().fetchOne("SELECT `name` FROM `permissions` WHERE `name`=?;", permission);
                if (record == null) {
                    SQL.getJooq().execute("INSERT IGNORE INTO `permissions`(`name`,`description`) VALUES (?,?);", permission, "new");
                }
            });
        }
    }

}
