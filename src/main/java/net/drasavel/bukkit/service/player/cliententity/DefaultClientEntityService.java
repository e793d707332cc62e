/*
 * Keeps the registry of client-side entities and decides, for each player session, which of them
 * are shown. It spawns or removes them through each ClientEntity as players move, change world or
 * language, or quit. A session's shown set lives in its "view_elements" metadata.
 * spawnClientEntity and removeClientEntity act only when that set really changes, which keeps the
 * spawn and remove calls paired. A TrackerService tracker calls back after each distance-update
 * step of movement. A ProtocolLib listener maps incoming USE_ENTITY packets to the owning entity
 * and, after a per-entity cooldown, runs its onClick through Scheduler.run.
 */
package net.drasavel.bukkit.service.player.cliententity;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntity;
import net.drasavel.bukkit.api.cliententity.ClientEntityRefreshEvent;
import net.drasavel.bukkit.api.cliententity.ClientEntityRegisterEvent;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.cliententity.ClientEntityUnregisterEvent;
import net.drasavel.bukkit.api.cliententity.ClientEntityUseEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.player.chunk.PlayerChunkService;
import net.drasavel.bukkit.service.player.session.PlayerChangeLangMyEvent;
import net.drasavel.bukkit.service.utils.tracker.TrackerPlayer;
import net.drasavel.bukkit.service.utils.tracker.TrackerService;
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
     * Set in onInit; null until the bean is initialized.
     */
    private static DefaultClientEntityService instance;

    /**
     * Milliseconds, compared against System.currentTimeMillis().
     */
    public static final int CLIENT_ENTITY_CLICK_DELAY = 500;

    @Autowired
    private TrackerService trackerService;

    @Autowired
    private PlayerChunkService playerChunkService;

    /**
     * A concurrent key set iterates weakly consistently, so the packet listener and the session
     * loops can stream it while entities are registered and removed.
     */
    private final Collection<ClientEntity> clientEntities = ConcurrentHashMap.newKeySet();

    /**
     * maxViewDistance 0 means no cap, so getView(Location) uses each entity's own distance.
     * defaultViewDistance is filled in by onEnable.
     */
    private int defaultViewDistance, maxViewDistance = 0;

    /**
     * Handle of the current tracker, replaced on every onEnable.
     */
    private TrackerPlayer trackerPlayer;

    @Override
    public void afterConfigReload() {
        onEnable();
    }

    @PostConstruct
    public void onInit() {
        instance = this;


        BukkitUtils.registerPacketAdapter(new PacketAdapter(LibsPlugin.getInstance(), PacketType.Play.Client.USE_ENTITY) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
                PacketContainer packet = event.getPacket();
                EnumWrappers.EntityUseAction action = packet.getEntityUseActions().read(0);
                EnumWrappers.Hand hand;
                // A packet without a hand field makes this read throw; the hand is then null and
                // treated as main hand.
                try {
                    hand = packet.getHands().read(0);
                } catch (Exception ingored) {
                    hand = null;
                }
                final Session session = Session.getSession(event.getPlayer());
                // Only interact actions count; attack packets are ignored, and off-hand
                // interactions are dropped below.
                if (action.equals(EnumWrappers.EntityUseAction.INTERACT) || action.equals(EnumWrappers.EntityUseAction.INTERACT_AT)) {
                    if (hand != null && !hand.equals(EnumWrappers.Hand.MAIN_HAND)) {
                        return;
                    }
                    int entityId = packet.getIntegers().read(0);

                    // Takes the first registered entity whose ids include the clicked id. The
                    // set's order is unspecified, so if two entities shared an id, which one wins
                    // is not defined.
                    clientEntities
                            .stream()
                            .filter(clientEntity -> clientEntity.getEntityIds().contains(entityId))
                            .findFirst()
                            .ifPresent(clientEntity -> {
                                // The cooldown is checked on the packet thread; only onClick
                                // itself goes through Scheduler.run.
                                if (!checkInteractCooldown(session, clientEntity)) {
                                    return;
                                }
                                Scheduler.run(() -> clientEntity.onClick(new ClientEntityUseEvent(session, action)));
                            });
                }
            }
        });
    }

    @PostConstruct
    public void onEnable() {
        BukkitConfig config = getConfig();

        config.setDescription("view-distance-blocks - стандартная дальность отрисовки объектов\n"
                + "distance-update - количество блоков, через которое будет обновлять ClientEntity's");

        // Default of 16 blocks when neither the legacy key nor view-distance-blocks is set.
        int def = 16;

        // Migrates the legacy chunk setting to blocks as chunks*16+8 (2 chunks gives 40 blocks),
        // then deletes it. If view-distance-blocks already exists, getOrSet keeps that value and
        // the migrated one is dropped.
        if(config.contains("view-distance-chunks")) {
            def = (config.getInt("view-distance-chunks") * 16) + 8;

            config.setAndSave("view-distance-chunks", null);
        }
        defaultViewDistance = config.getOrSet("view-distance-blocks", def);
        int distanceUpdate = getConfig().getOrSet("distance-update", 4);

        // The old tracker is unregistered first so that reloads do not stack movement callbacks.
        if (trackerPlayer != null) {
            trackerService.unregisterTracker(trackerPlayer);
        }

        trackerPlayer = trackerService.registerTracker(
                distanceUpdate,
                (session, from, to) -> playerChunkService.runOnWatchingChunk(session, () -> {
                    // A first position (from null) or a world change clears everything and
                    // respawns from scratch; movement within one world diffs the shown set
                    // instead.
                    if (from == null || !from.getWorld().equals(to.getWorld())) {
                        clearAll(session);
                        spawnAll(session, to);
                    } else {
                        move(session, to);
                    }
                })
        );
    }

    @Override
    public int getViewDistance(ClientEntity clientEntity) {
        // A negative per-entity distance selects the configured default; zero is kept as zero.
        return clientEntity.getViewDistance() < 0 ? defaultViewDistance : clientEntity.getViewDistance();
    }

    @EventHandler
    public void on(WorldUnloadEvent event) {
        // Matches are collected into a list before unregistering, because unregistering removes
        // them from clientEntities. An entity whose location lookup throws is unregistered too.
        clientEntities
                .stream()
                .filter(npc -> {
                    try {
                        return npc.getLocation().getWorld().equals(event.getWorld());
                    } catch (Exception ignore) {
                    }
                    return true;
                })
                .collect(Collectors.toList())
                .forEach(this::unregisterClientEntity);
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());
        clearAll(session);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerChangeLang(PlayerChangeLangMyEvent event) {
        Session session = event.getSession();
        // Clearing and respawning re-sends every entity in range to the session after its language
        // changes.
        clearAll(session);
        spawnAll(session, session.getPlayer().getLocation());
    }

    @EventHandler
    public void onClientEntityRefresh(ClientEntityRefreshEvent myEvent) {
        ClientEntity element = myEvent.getClientEntity();
        refreshClientEntity(element);
    }

    @Override
    public void refreshClientEntity(ClientEntity clientEntity) {
        // Entities that are not registered are ignored, so a refresh event cannot re-add them.
        if (!clientEntities.contains(clientEntity)) {
            return;
        }

        Location loc = clientEntity.getLocation();
        double distance = getViewDistance(clientEntity);
        Session
                .getSessions()
                .forEach(session -> {
                    // An entity is spawned where hasDistance reports false and removed otherwise.
                    // A session's "change-view-distance" metadata replaces the entity's own
                    // distance. Both calls do nothing if the session is already in that state.
                    if (!LocationUtils.hasDistance(session.getPlayer().getLocation(), loc, session.hasMetadata("change-view-distance") ? ((Number) session.getMetadata("change-view-distance")).doubleValue() : distance)) {
                        spawnClientEntity(session, clientEntity);
                    } else {
                        removeClientEntity(session, clientEntity);
                    }
                });

    }

    private void move(Session session, Location to) {
        Collection<ClientEntity> view;
        // Sessions with "change-view-distance" metadata use getView(Location), which applies
        // maxViewDistance rather than the session's own value.
        if (!session.hasMetadata("change-view-distance")) {
            view = getViewDefault(to);
        } else {
            view = getView(to);
        }
        Collection<ClientEntity> viewPlayer = getView(session);
        // Spawning the whole target set is harmless for entities already shown, because the set
        // add fails for them and nothing is sent.
        view.forEach(element -> spawnClientEntity(session, element));
        for (Iterator<ClientEntity> it = viewPlayer.iterator(); it.hasNext(); ) {
            ClientEntity element = it.next();
            if (!view.contains(element)) {
                // viewPlayer is the live metadata set, so removing through the iterator updates
                // the session's state while it is walked.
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
        if (session.hasMetadata("change-view-distance")) {
            view = getView(to);
        } else {
            view = getViewDefault(to);
        }
        view.forEach(element -> spawnClientEntity(session, element));
    }

    /**
     * With maxViewDistance 64, an entity whose own distance is 16 is still included up to 64
     * blocks away; with 0, the entity's own distance applies.
     */
    private Collection<ClientEntity> getView(Location loc) {

        return clientEntities
                .stream()
                .filter(
                        element -> !LocationUtils.hasDistance(loc, element.getLocation(), maxViewDistance == 0 ? (double) getViewDistance(element) : maxViewDistance)
                )
                .collect(Collectors.toSet());
    }

    private Collection<ClientEntity> getViewDefault(Location loc) {

        return clientEntities
                .stream()
                .filter(
                        element -> !LocationUtils.hasDistance(loc, element.getLocation(), (double) getViewDistance(element))
                )
                .collect(Collectors.toSet());
    }

    @Override
    public Collection<ClientEntity> getView(Session session) {
        // Callers mutate the returned set and rely on it being the one held in the session's
        // "view_elements" metadata.
        return session.getMetadata("view_elements", HashSet::new);
    }

    private void clearAll(Session session) {
        Collection<ClientEntity> view = getView(session);
        for (ClientEntity element : view) {
            try {
                // Failures are printed per entity, so one bad entity does not stop the rest from
                // being removed. The set is emptied afterwards regardless.
                playerChunkService.runOnWatchingChunk(session, element.getLocation(), () -> element.remove(session));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view.clear();
    }

    private void spawnClientEntity(Session session, ClientEntity element) {
        Collection<ClientEntity> viewPlayer = getView(session);
        // add returns false for an entity already shown, which prevents duplicate spawns. The set
        // is updated before spawning, so an entity whose spawn throws still counts as shown.
        if (viewPlayer.add(element)) {
            try {
                playerChunkService.runOnWatchingChunk(session, element.getLocation(), () -> element.spawn(session));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeClientEntity(Session session, ClientEntity clientEntity) {
        Collection<ClientEntity> viewClientEntities = getView(session);
        // The mirror of spawnClientEntity: remove is sent only if the entity was in the shown set.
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
        // Null and already-registered entities are ignored, so no duplicate register event fires.
        if (clientEntity != null && clientEntities.add(clientEntity)) {
            ClientEntityRegisterEvent myEvent = new ClientEntityRegisterEvent(clientEntity);
            Scheduler.run(() -> Bukkit.getPluginManager().callEvent(myEvent));
            Location loc = clientEntity.getLocation();
            Session.getSessions().forEach(session -> {
                int distance = getViewDistance(clientEntity);
                if (session.hasMetadata("change-view-distance")) {
                    // The session override is truncated to an int here, while refreshClientEntity
                    // compares it as a double.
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
        // An entity that was not registered fires no event and touches no session.
        if (clientEntity != null && clientEntities.remove(clientEntity)) {
            ClientEntityUnregisterEvent myEvent = new ClientEntityUnregisterEvent(clientEntity);
            Scheduler.run(() -> Bukkit.getPluginManager().callEvent(myEvent));
            for (Session session : Session.getSessions()) {
                removeClientEntity(session, clientEntity);
            }
        }
    }

    @Override
    public <T extends ClientEntity> Collection<T> getClientEntities(Class<T> clientEntityType) {
        // Returns a new list of the registered entities that are instances of the given type.
        return getClientEntities().stream().filter(clientEntityType::isInstance).map(clientEntityType::cast).collect(Collectors.toList());
    }


    @Override
    public <T extends ClientEntity> T getClientEntityById(int id, Class<T> clientEntityType) {
        // Returns null when no entity of that type has the id.
        return getClientEntities(clientEntityType)
                .stream()
                .filter(clientEntity -> clientEntity.getEntityIds().contains(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * Keeps a per-session map of the last accepted click time for each entity; rejected clicks do
     * not update it. With a click accepted at 1000, a click at 1500 is rejected because of >=, and
     * one at 1501 is accepted.
     */
    private boolean checkInteractCooldown(Session session, ClientEntity clickedEntity) {
        Map<ClientEntity, Long> metadata = session.getMetadata("client-entity-uses");
        if (metadata == null) {
            session.setMetadata("client-entity-uses", metadata = new HashMap<>());
        }

        Long last = metadata.get(clickedEntity);
        long current = System.currentTimeMillis();
        if (last != null && last + CLIENT_ENTITY_CLICK_DELAY >= current) {
            return false;
        }

        metadata.put(clickedEntity, current);
        return true;
    }


    public static DefaultClientEntityService getInstance() {
        return instance;
    }

    @Override
    public Collection<ClientEntity> getClientEntities() {
        // Returns the live registry, not a copy; adding to it directly skips the register event
        // and spawning.
        return this.clientEntities;
    }

    /**
     * Only getView(Location) reads this value, and setting it back to 0 restores per-entity
     * distances.
     */
    public void setMaxViewDistance(int maxViewDistance) {
        this.maxViewDistance = maxViewDistance;
    }
}
