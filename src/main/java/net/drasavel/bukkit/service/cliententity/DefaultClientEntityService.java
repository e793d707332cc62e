/*
 * Keeps client-side entities for players. A shared set holds every registered entity, and each
 * session has a view set in metadata of the entities spawned for that player. Tracker movement,
 * registration, refresh, world unload, quit and language change each recompute which entities are
 * within view distance. Spawn and remove are sent through the player chunk service only for
 * entities entering or leaving a view set. Use-entity packets are matched to registered entity ids
 * and, past a per-player cooldown, passed to the entity's onClick. Distances and the tracker come
 * from config and are reapplied on reload.
 */
package net.drasavel.bukkit.service.cliententity;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.ClientEntity;
import net.drasavel.bukkit.api.ClientEntityRefreshEvent;
import net.drasavel.bukkit.api.ClientEntityRegisterEvent;
import net.drasavel.bukkit.api.ClientEntityService;
import net.drasavel.bukkit.api.ClientEntityUnregisterEvent;
import net.drasavel.bukkit.api.ClientEntityUseEvent;
import net.drasavel.bukkit.api.PlayerChunkService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.session.PlayerChangeLangMyEvent;
import net.drasavel.bukkit.service.tracker.TrackerPlayer;
import net.drasavel.bukkit.service.tracker.TrackerService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultClientEntityService extends BukkitConfigurableService implements ClientEntityService, Listener {

    /**
     * Set in onInit; getInstance returns null before that.
     */
    private static DefaultClientEntityService instance;

    /**
     * Minimum gap in milliseconds between two accepted clicks by one player on one entity.
     */
    public static final int CLIENT_ENTITY_CLICK_DELAY = 500;

    @Autowired
    private TrackerService trackerService;

    @Autowired
    private PlayerChunkService playerChunkService;

    /**
     * A HashSet, so registering an entity already present is ignored and fires no event.
     */
    private final Collection<ClientEntity> clientEntities = new HashSet<>();

    /**
     * View distance in blocks used for entities whose own view distance is negative.
     */
    private int defaultViewDistance;
    /**
     * When nonzero, getView(Location) uses this single radius for every entity. That path is taken
     * only for sessions with change-view-distance metadata.
     */
    private int maxViewDistance = 0;

    /**
     * Kept so onEnable can unregister the old tracker before registering a new one.
     */
    private TrackerPlayer trackerPlayer;

    @Override
    public void afterConfigReload() {
        // Reload re-runs onEnable, which re-reads distances and replaces the tracker.
        onEnable();
    }

    @PostConstruct
    public void onInit() {

        instance = this;

        // The entity lookup and the click dispatch are handed to Scheduler.run instead of running
        // in the packet handler.
        BukkitUtils.registerPacketAdapter(new PacketAdapter(LibsPlugin.getInstance(),
                PacketType.Play.Client.USE_ENTITY) {

            @Override
            public void onPacketReceiving(PacketEvent event) {
                PacketContainer packet = event.getPacket();
                EnumWrappers.EntityUseAction action = packet.getEntityUseActions().read(0);
                EnumWrappers.Hand hand;
                // If the hand cannot be read, hand stays null, and the check below accepts it like
                // the main hand.
                try {
                    hand = packet.getHands().read(0);
                } catch (final Exception e) {
                    hand = null;
                }

                Session session = Session.getSession(event.getPlayer());

                // Only INTERACT and INTERACT_AT pass, and only with the main hand or an unreadable
                // hand. Every other action, and off-hand uses, are dropped.
                if (!(action.equals(EnumWrappers.EntityUseAction.INTERACT) ||
                        action.equals(EnumWrappers.EntityUseAction.INTERACT_AT)) ||
                        !(hand == null || hand.equals(EnumWrappers.Hand.MAIN_HAND))) {
                    return;
                }

                // The first integer field is the target entity id, compared with each registered
                // entity's id list.
                int entityId = packet.getIntegers().read(0);

                // Only the first matching entity is considered. The cooldown is checked inside the
                // scheduled task, and onClick is scheduled again from there.
                Scheduler.run(() -> clientEntities.stream()
                        .filter(clientEntity ->
                                clientEntity.getEntityIds().contains(entityId))
                        .findFirst()
                        .ifPresent(clientEntity -> {
                            if(checkInteractCooldown(session, clientEntity)) {
                                Scheduler.run(() -> clientEntity.onClick(new ClientEntityUseEvent(session, action)));
                            }
                        }));

            }
        });
    }

    @PostConstruct
    public void onEnable() {
        BukkitConfig config = getConfig();
        config.setDescription("view-distance-blocks - стандартная дальность отрисовки объектов\n" +
                "distance-update - количество блоков, через которое будет обновлять ClientEntity's");
        // Migrates the old chunk-based setting to blocks as chunks * 16 + 8, so 3 chunks become 56
        // blocks. The old key is then set to null, so the migration does not repeat. Without that
        // key the default is 16.
        int def = 16;
        if (config.contains("view-distance-chunks")) {
            def = config.getInt("view-distance-chunks") * 16 + 8;
            config.setAndSave("view-distance-chunks", null);
        }
        this.defaultViewDistance = config.getOrSet("view-distance-blocks", def);
        int distanceUpdate = getConfig().getOrSet("distance-update", 4);
        // Unregistering the old tracker on reload keeps each move from being handled by two
        // trackers.
        if (trackerPlayer != null) {
            trackerService.unregisterTracker(this.trackerPlayer);
        }
        // A move within one world diffs the view. A first position (from is null) or a world
        // change clears everything and respawns from scratch.
        this.trackerPlayer = trackerService.registerTracker(distanceUpdate, (session, from, to) ->
                playerChunkService.runOnWatchingChunk(session, () -> {
                    if (from != null &&
                            from.getWorld().equals(to.getWorld())) {
                        move(session, to);
                    } else {
                        clearAll(session);
                        spawnAll(session, to);
                    }
                }));
    }

    @Override
    public int getViewDistance(ClientEntity clientEntity) {
        // A negative entity distance falls back to the configured default. For example, -1 becomes
        // defaultViewDistance, while 0 stays 0.
        return clientEntity.getViewDistance() < 0 ?
                this.defaultViewDistance : clientEntity.getViewDistance();
    }

    @EventHandler
    public void on(WorldUnloadEvent event) {
        // Entities whose location or world throws are also unregistered. Matches are collected
        // into a list first because unregisterClientEntity removes from the HashSet being
        // streamed.
        this.clientEntities.stream().filter(npc -> {
            try {
                return npc.getLocation().getWorld().equals(event.getWorld());
            } catch (Exception e) {
                return true;
            }
        }).collect(Collectors.toList()).forEach(this::unregisterClientEntity);
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());
        clearAll(session);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerChangeLang(PlayerChangeLangMyEvent event) {
        Session session = event.getSession();
        clearAll(session);
        spawnAll(session, session.getPlayer().getLocation());
    }

    @EventHandler
    public void onClientEntityRefresh(ClientEntityRefreshEvent myEvent) {
        ClientEntity element = myEvent.getClientEntity();
        this.refreshClientEntity(element);
    }

    @Override
    public void refreshClientEntity(ClientEntity clientEntity) {
        // Entities that are not registered are ignored.
        if (!this.clientEntities.contains(clientEntity)) {
            return;
        }
        Location loc = clientEntity.getLocation();
        int distance = getViewDistance(clientEntity);
        Session.getSessions().forEach(session -> {
            // The code spawns when hasDistance is false and removes otherwise. A
            // change-view-distance value, when present, replaces the entity's distance. Spawn and
            // remove do nothing when the view set already agrees.
            if (!LocationUtils.hasDistance(session.getPlayer().getLocation(), loc,
                    session.hasMetadata("change-view-distance") ?
                            ((Number) session.getMetadata("change-view-distance")).doubleValue() : distance)) {
                spawnClientEntity(session, clientEntity);
            } else {
                removeClientEntity(session, clientEntity);
            }
        });
    }

    /**
     * Spawns every newly visible entity missing from the view set, then despawns entries no longer
     * visible. Removal goes through the iterator so the set can be changed while it is walked.
     */
    private void move(Session session, Location to) {
        Collection<ClientEntity> view;
        if (!session.hasMetadata("change-view-distance")) {
            view = getViewDefault(to);
        } else {
            view = getView(to);
        }
        Collection<ClientEntity> viewPlayer = getView(session);
        view.forEach(element -> spawnClientEntity(session, element));
        for (Iterator<ClientEntity> it = viewPlayer.iterator(); it.hasNext(); ) {
            ClientEntity element = it.next();
            if (!view.contains(element)) {
                it.remove();
                try {
                    playerChunkService.runOnWatchingChunk(session, element.getLocation(), () -> element.remove(session));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void spawnAll(Session session, Location to) {
        Collection<ClientEntity> view;
        if (!session.hasMetadata("change-view-distance")) {
            view = getViewDefault(to);
        } else {
            view = getView(to);
        }
        view.forEach(element -> spawnClientEntity(session, element));
    }

    /**
     * With maxViewDistance at 0, each entity's own or default distance is used. Otherwise every
     * entity uses maxViewDistance, such as 64 even for an entity set to 16.
     */
    private Collection<ClientEntity> getView(Location loc) {
        return this.clientEntities.stream().filter(element ->
                !LocationUtils.hasDistance(loc, element.getLocation(),
                        maxViewDistance == 0 ? getViewDistance(element) : maxViewDistance)
        ).collect(Collectors.toSet());
    }

    /**
     * Ignores maxViewDistance and uses each entity's own or default distance.
     */
    private Collection<ClientEntity> getViewDefault(Location loc) {
        return this.clientEntities.stream().filter(element ->
                !LocationUtils.hasDistance(loc, element.getLocation(), getViewDistance(element))
        ).collect(Collectors.toSet());
    }

    @Override
    public Collection<ClientEntity> getView(Session session) {
        return session.getMetadata("view_elements", HashSet::new);
    }

    /**
     * Each despawn is caught on its own so one failing entity does not stop the rest. The set is
     * emptied only after the loop.
     */
    private void clearAll(Session session) {
        Collection<ClientEntity> view = getView(session);
        for (ClientEntity element : view) {
            try {
                playerChunkService.runOnWatchingChunk(session, element.getLocation(), () -> element.remove(session));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view.clear();
    }

    private void spawnClientEntity(Session session, ClientEntity element) {
        Collection<ClientEntity> viewPlayer = getView(session);
        // add returns false when the entity is already shown to this player, so spawn is not sent
        // twice.
        if (viewPlayer.add(element)) {
            try {
                playerChunkService.runOnWatchingChunk(session, element.getLocation(), () ->
                        element.spawn(session));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeClientEntity(Session session, ClientEntity clientEntity) {
        Collection<ClientEntity> viewClientEntities = getView(session);
        // Only entities in the view set are despawned.
        if (viewClientEntities.remove(clientEntity)) {
            try {
                playerChunkService.runOnWatchingChunk(session, clientEntity.getLocation(), () -> clientEntity.remove(session));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void registerClientEntity(ClientEntity clientEntity) {
        // A null or already registered entity is ignored. The register event is fired through the
        // scheduler, then the entity is spawned for each player in range.
        if(clientEntity != null && clientEntities.add(clientEntity)) {
            ClientEntityRegisterEvent myEvent = new ClientEntityRegisterEvent(clientEntity);
            Scheduler.run(() -> Bukkit.getPluginManager().callEvent(myEvent));
            Location loc = clientEntity.getLocation();
            Session.getSessions().forEach(session -> {
                int distance = getViewDistance(clientEntity);
                if (session.hasMetadata("change-view-distance")) {
                    // The override is truncated to an int here, so 20.9 gives 20.
                    distance = ((Number) session.getMetadata("change-view-distance")).intValue();
                }
                if (!LocationUtils.hasDistance(session.getPlayer().getLocation(), loc, distance)) {
                    spawnClientEntity(session, clientEntity);
                }
            });
        }
    }

    @Override
    public void unregisterClientEntity(ClientEntity clientEntity) {
        // Null or unknown entities are ignored. Otherwise each session's view set drops the
        // entity, and it is despawned wherever it was shown.
        if(clientEntity != null && clientEntities.remove(clientEntity)) {
            ClientEntityUnregisterEvent myEvent = new ClientEntityUnregisterEvent(clientEntity);
            Scheduler.run(() -> Bukkit.getPluginManager().callEvent(myEvent));
            for (Session session : Session.getSessions()) {
                removeClientEntity(session, clientEntity);
            }
        }
    }

    @Override
    public Collection<ClientEntity> getClientEntities() {
        // Returns the field itself, so callers see and affect the registered set directly.
        return this.clientEntities;
    }

    @Override
    public <T extends ClientEntity> Collection<T> getClientEntities(Class<T> clientEntityType) {
        return getClientEntities().stream().filter(clientEntityType::isInstance)
                .map(clientEntityType::cast).collect(Collectors.toList());
    }

    @Override
    public <T extends ClientEntity> T getClientEntityById(int id, Class<T> clientEntityType) {
        // Returns the first entity of the type whose id list contains id, or null.
        return getClientEntities(clientEntityType).stream().filter(clientEntity ->
                clientEntity.getEntityIds().contains(id)).findFirst().orElse(null);
    }

    private boolean checkInteractCooldown(final Session session, final ClientEntity clickedEntity) {

        // Last accepted click time per entity, stored in session metadata and created on first
        // use.
        Map<ClientEntity, Long> metadata = session.getMetadata("client-entity-uses");
        if(metadata == null) {
            session.setMetadata("client-entity-uses", metadata = new HashMap<>());
        }

        Long last = metadata.get(clickedEntity);
        long current = System.currentTimeMillis();

        // A click within 500 ms of the last accepted one, inclusive, is rejected. For example,
        // after a click at 1000, clicks up to 1500 are refused and 1501 is accepted. A rejected
        // click does not update the stored time.
        if(last != null && last + CLIENT_ENTITY_CLICK_DELAY >= current) {
            return false;
        }

        metadata.put(clickedEntity, current);

        return true;
    }

    public static DefaultClientEntityService getInstance() {
        return instance;
    }

    /**
     * A value of 0 turns the shared radius off.
     */
    public void setMaxViewDistance(int maxViewDistance) {
        this.maxViewDistance = maxViewDistance;
    }
}
