/*
 * Connects the shared permission service to Bukkit players. On async pre-login, each session gets
 * a CachedPermissionPlayer stored as its "permission" metadata. On an allowed login, and on every
 * PermissionPlayerChangeEvent, that player is placed into the Bukkit player's permissions field
 * through an InjectPermissibleBase, so Bukkit checks and Session checks read the same data. Redis
 * messages from other servers, group changes and permission service reloads all end in that event.
 * The service also registers contents for each group and for each content_permissions row, and
 * keeps their keys so it can unregister them on reload.
 */
package net.drasavel.bukkit.service.permission;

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

import net.drasavel.bukkit.api.ContentService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.session.AsyncSessionPreLoginEvent;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

@Service
public class BukkitPermissionService implements ReloadableService, Listener {
    private static final Logger log = Logger.getLogger(BukkitPermissionService.class.getName());
    /**
     * Set in onInit and read by PermissionContent; it stays null until onInit has run.
     */
    private static BukkitPermissionService instance;

    @Autowired
    private DefaultPermissionService permissionService;

    @Autowired
    private ContentService contentService;

    @Autowired
    private DisplayNameService displayNameService;

    /**
     * Keys of the contents built from content_permissions rows; they are unregistered at the start
     * of each loadContents.
     */
    private final List<String> permContents = new LinkedList<>();
    /**
     * Keys of the four contents registered for each group; they are unregistered at the start of
     * each onEnable.
     */
    private final List<String> contents = new ArrayList<>();

    /**
     * Permission names this process has already queued for insertion, so each name is inserted at
     * most once per run.
     */
    private final List<String> permissionsCache = new ArrayList<>();

    @PostConstruct
    public void onInit() {
        instance = this;
        // A session without permission metadata, for example before async pre-login has stored it,
        // has no permissions.
        Session.setPermissionChecker((session, permission) -> {
            CachedPermissionPlayer permissionPlayer = (CachedPermissionPlayer) session.getMetadata("permission");
            if (permissionPlayer == null) return false;
            return permissionPlayer.hasPermission(permission);
        });

        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            // Messages have the form server:playerId. For example, "lobby:42" gives
            // msg[0]="lobby", which is compared with this server's name, and msg[1]="42".
            String[] msg = message.split(":");
            if (StringUtils.equals(msg[0], ServerUtils.CURRENT_SERVER_NAME))
                return; // Ignore himself messages
            Session session = Session.getSession(Integer.parseInt(msg[1]));
            if (session == null) return;
            // Drops the cached entry and reloads the player off the main thread, then publishes
            // PermissionPlayerChangeEvent on the main thread. That event's handler reads the cache
            // and updates the metadata and the injected permissions.
            permissionService.removeCache(session.getId());
            AsyncScheduler.run(() -> {
                permissionService.getPlayerByIdOrThrow(session.getId());
                Scheduler.run(() -> EventProviders.EVENT_PROVIDER.publish(new PermissionPlayerChangeEvent(session.getId())));
            });
        }, "permission.update");


        final PluginManager pm = Bukkit.getPluginManager();
        // Removes every permission registered with Bukkit's plugin manager, once at startup.
        pm.getPermissions().forEach(pm::removePermission);

        // Registers the group contents and database contents for the first time; reload repeats
        // this step.
        onEnable();
    }

    /**
     * Reaches the Bukkit player's field named perm by reflection. If the field already holds an
     * InjectPermissibleBase, only its player data is swapped; otherwise the field is replaced.
     * This way a player keeps one injected object across updates.
     */
    private void inject(Player bukkitPlayer, CachedPermissionPlayer permissionPlayer) {
        MyObject player = MyObject.wrap(bukkitPlayer);
        PermissibleBase perm = (PermissibleBase) player.getField("perm").getObject();
        if (perm instanceof InjectPermissibleBase) {
            ((InjectPermissibleBase) perm).setPermissionPlayer(permissionPlayer);
        } else {
            InjectPermissibleBase injectPermissibleBase = new InjectPermissibleBase(permissionPlayer);
            player.setField("perm", injectPermissibleBase);
        }
    }

    @Override
    public void reload() {
        onEnable();
    }

    public void onEnable() {
        // Unregistering the previous run's keys first keeps a reload from leaving stale or
        // duplicate group contents.
        contents.forEach(contentService::unregisterContent);
        contents.clear();

        permissionService.getAllGroups().forEach(group -> {
            String groupName = group.getName();
            PermissionGroupContent content = new PermissionGroupContent(groupName);
            contentService.registerContent(content);
            contents.add(content.getKey());

            // The temporary variants differ only in duration: 7 days is 604800000 ms, 14 days is
            // 1209600000 ms and 30 days is 2592000000 ms. For a group named vip, the first key is
            // permission.temporary7.group.vip.
            TemporaryPermissionGroupContent content7 = new TemporaryPermissionGroupContent(
                    "permission.temporary7.group." + groupName, groupName, TimeUnit.DAYS.toMillis(7)
            );
            contentService.registerContent(content7);
            contents.add(content7.getKey());

            TemporaryPermissionGroupContent content14 = new TemporaryPermissionGroupContent(
                    "permission.temporary14.group." + groupName, groupName, TimeUnit.DAYS.toMillis(14)
            );
            contentService.registerContent(content14);
            contents.add(content14.getKey());

            TemporaryPermissionGroupContent content30 = new TemporaryPermissionGroupContent(
                    "permission.temporary30.group." + groupName, groupName, TimeUnit.DAYS.toMillis(30)
            );
            contentService.registerContent(content30);
            contents.add(content30.getKey());
        });

        loadContents();
    }

    private void loadContents() {
        permContents.forEach(contentService::unregisterContent);
        permContents.clear();
        // Each row becomes one content, whose key, name key and granted permission all come from
        // that row.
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
                        // Without a name key, the display name falls back to the raw permission,
                        // for example "perm: fly".
                        if (nameKey == null)
                            return "perm: " + getPerm();

                        return Message.getTranslation(nameKey, lang);
                    }
                });

                // The key is recorded only after registration succeeds. A failing row is printed
                // and skipped, and later rows still load.
                permContents.add(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Subscribe(priority = Priority.LOWEST)
    public void on(ServiceReloadEvent event) {
        // Reacts only to reloads of a PermissionService.
        if (!(event.getService() instanceof PermissionService)) return;
        AsyncScheduler.run(() -> {
            // Collections2.transform and Maps.transformValues are lazy views. The ids are
            // recomputed from the current sessions each time they are used, and transformAbsent
            // runs while the map is iterated on the main thread.
            Collection<Integer> ids = Collections2.transform(Session.getSessions(), Session::getId);
            permissionService.getCache().invalidateAll(ids);
            Map<Integer, CachedPermissionPlayer> map = Maps.transformValues(permissionService.getCache().getAll(ids), DefaultPermissionService::transformAbsent);
            Scheduler.run(() -> {
                map.forEach((playerId, permissionPlayer) -> {
                    try {
                        // Players who left during loading are skipped, and the try keeps one
                        // failing player from stopping the rest.
                        Session session = Session.getSession(playerId.intValue());
                        if (session == null) return;
                        permissionService.getCache().put(playerId, permissionPlayer);
                        EventProviders.EVENT_PROVIDER.publish(new PermissionPlayerChangeEvent(playerId));
                    } catch (Exception e) {
                        log.severe("Ошибка при обработке игрока " + playerId);
                        e.printStackTrace();
                    }
                });
            });
        });
    }

    @Subscribe(priority = Priority.LOWEST)
    public void on(PermissionGroupChangeEvent event) {
        for (Session session : Session.getSessions()) {
            try {
                CachedPermissionPlayer player = (CachedPermissionPlayer) session.getMetadata("permission");
                // A session without metadata is logged and skipped.
                if (player == null) {
                    log.severe("permissionPlayer не найден в метадате " + session);
                    continue;
                }
                // A player matches when one of their groups is the changed group, or directly
                // inherits it. Only the direct inheritances of the player's own groups are
                // checked.
                if (player.getGroups().stream().anyMatch(group -> group.getName().equals(event.getGroupName()))
                        || player.getGroups().stream().anyMatch(group2 -> group2.getInheritances().stream()
                        .anyMatch(group -> group.getName().equals(event.getGroupName())))) {
                    permissionService.recalculatePermissions(player);
                    // The recalculated player is put back into the cache, because the change-event
                    // handler reads it from there.
                    permissionService.getCache().put(player.getPlayerId(), player);
                    EventProviders.EVENT_PROVIDER.publish(new PermissionPlayerChangeEvent(player.getPlayerId()));
                }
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

        // Reads the cache, not the metadata, so whoever publishes this event must have put the
        // player into the cache first. If the entry is missing, the handler only logs.
        CachedPermissionPlayer permissionPlayer = (CachedPermissionPlayer) permissionService.getCache().getIfPresent(event.getPlayerId());
        if (permissionPlayer == null)
            log.severe("Нет CachedPermissionPlayer для игрока с id " + event.getPlayerId() + " при событии PermissionPlayerChangeEvent, что странно.");
        else {
            session.setMetadata("permission", permissionPlayer);
            inject(session.getPlayer(), permissionPlayer);
        }
    }

    /**
     * LOWEST priority runs this before other handlers of the event, so they already see the
     * metadata. The cache entry is dropped before the lookup.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void on(AsyncSessionPreLoginEvent event) {
        Session session = event.getSession();
        permissionService.removeCache(session.getId());
        CachedPermissionPlayer permissionPlayer = permissionService.getPlayerByIdOrThrow(session.getId());
        session.setMetadata("permission", permissionPlayer);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void on(PlayerLoginEvent event) {
        // Injection waits for an allowed login and uses the player loaded during async pre-login.
        // Without that metadata, the player keeps Bukkit's own permissions object.
        if (event.getResult().equals(PlayerLoginEvent.Result.ALLOWED)) { // Вход разрешон
            Session session = Session.getSession(event.getPlayer());

            CachedPermissionPlayer permissionPlayer = (CachedPermissionPlayer) session.getMetadata("permission");
            if (permissionPlayer != null)
                inject(event.getPlayer(), permissionPlayer);
        }
    }

    /**
     * Создать право в базе, если его не существует
     * @param perm наименование прав
     */
    public void checkPermissionIsCreated(String perm) {
        // The name is remembered before the insert is queued, so repeated calls issue one insert.
        // INSERT IGNORE leaves an existing row unchanged.
        if (permissionsCache.contains(perm)) return;
        permissionsCache.add(perm);

        AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT IGNORE INTO `permissions`(`name`,`description`) VALUES (?,?);", perm, "new"));
    }

    public DefaultPermissionService getPermissionService() {
        return permissionService;
    }

    public ContentService getContentService() {
        return contentService;
    }

    public DisplayNameService getDisplayNameService() {
        return displayNameService;
    }

    /**
     * These getters return the live lists, not copies.
     */
    public List<String> getPermContents() {
        return permContents;
    }

    public List<String> getContents() {
        return contents;
    }

    public List<String> getPermissionsCache() {
        return permissionsCache;
    }

    public static BukkitPermissionService getInstance() {
        return instance;
    }
}
