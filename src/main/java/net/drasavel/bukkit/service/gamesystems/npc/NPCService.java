/*
 * Keeps the in-memory registry of NPC client entities and loads configurable NPCs from the npc
 * config. A ProtocolLib USE_ENTITY listener turns an attack click on an NPC's entity id into that
 * NPC's onClick. An asynchronous repeating timer turns looking NPCs toward nearby viewers, and
 * register and unregister events keep npcList in step with the client entity service.
 * afterConfigReload is the reload path: it rereads the settings, unregisters and recreates every
 * configurable NPC, and restarts the look timer. It also sets the static instance that
 * NpcUtils.deserialize uses to reach the skin service.
 */
package net.drasavel.bukkit.service.gamesystems.npc;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntity;
import net.drasavel.bukkit.api.cliententity.ClientEntityRegisterEvent;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.cliententity.ClientEntityUnregisterEvent;
import net.drasavel.bukkit.api.cliententity.ClientEntityUseEvent;
import net.drasavel.bukkit.api.npc.NPC;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.MessageService;
import net.drasavel.core.api.ServiceReloadEvent;
import net.drasavel.core.api.SkinService;
import net.maxim724.event.api.method.Subscribe;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitTask;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NPCService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(NPCService.class.getName());

    /**
     * Assigned only in afterConfigReload, so getInstance returns null until the first reload has
     * run.
     */
    private static NPCService instance;

    /**
     * Defaults used when the config lacks look-timer-ticks or look-min-distance: a look update
     * every 5 ticks, toward viewers within 3 blocks.
     */
    private static final int DEFAULT_LOOK_TIMER_TICKS = 5;
    private static final double DEFAULT_LOOK_MIN_DISTANCE = 3.0;

    @Autowired
    private ClientEntityService clientEntityService;

    @Autowired
    private SkinService skinService;

    private double lookMinDistance;
    private int lookTimerTicks;

    /**
     * Read by the packet listener and the asynchronous look timer while the event handlers add and
     * remove entries. A copy-on-write list lets those loops iterate without
     * ConcurrentModificationException.
     */
    private final List<NPC> npcList = new CopyOnWriteArrayList<>();
    /**
     * Holds only the NPCs loaded from config or created by command, so a reload can unregister
     * exactly these before reading the file again.
     */
    private final List<ConfigurableNPC> configurableNpcList = new ArrayList<>();
    private BukkitTask lookTimer;

    @PostConstruct
    public void init() {
        BukkitUtils.registerPacketAdapter(new PacketAdapter(LibsPlugin.getInstance(), PacketType.Play.Client.USE_ENTITY) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
                PacketContainer packet = event.getPacket();
                EnumWrappers.EntityUseAction action = packet.getEntityUseActions().read(0);

                EnumWrappers.Hand hand;
                // If the hand field cannot be read, hand stays null and the click is treated as a
                // main-hand click.
                try {
                    hand = packet.getHands().read(0);
                } catch (Exception exception) {
                    hand = null;
                }

                Session session = Session.getSession(event.getPlayer());

                // Only attack actions from the main hand count, so an off-hand packet for the same
                // click does not trigger a second onClick.
                if (action.equals(EnumWrappers.EntityUseAction.ATTACK) && (hand == null || hand.equals(EnumWrappers.Hand.MAIN_HAND))) {
                    int entityId = packet.getIntegers().read(0);

                    // Finds the first NPC that owns the clicked entity id and runs its onClick
                    // through Scheduler.run rather than directly in the packet callback.
                    npcList.stream()
                            .filter(npc -> npc.getEntityIds().contains(entityId))
                            .findFirst()
                            .ifPresent(npc -> Scheduler.run(() -> npc.onClick(new ClientEntityUseEvent(session, action))));
                }
            }
        });

        // Picks up NPCs that were registered before this service existed. Later ones arrive
        // through registerNPC.
        npcList.addAll(clientEntityService.getClientEntities(NPC.class));
        afterConfigReload();
    }

    @Override
    public String getConfigName() {
        return "npc";
    }

    @Override
    public void afterConfigReload() {
        instance = this;
        BukkitConfig config = getConfig();

        lookTimerTicks = config.getOrSetNumber("look-timer-ticks", DEFAULT_LOOK_TIMER_TICKS).intValue();
        lookMinDistance = config.getOrSetNumber("look-min-distance", DEFAULT_LOOK_MIN_DISTANCE).doubleValue();

        // Cancelling the previous timer stops reloads from stacking several look timers.
        BukkitUtils.cancelTask(lookTimer);
        // Removes the previous set of configurable NPCs from clients before the list is cleared,
        // so a reload leaves no stale copies visible.
        for (ConfigurableNPC npc : configurableNpcList)
            clientEntityService.unregisterClientEntity(npc);
        configurableNpcList.clear();

        config.getKeys("npcs")
                .forEach(npcName -> {
                    // A bad entry is logged and skipped so the rest still load. A null result for
                    // an empty section is skipped as well.
                    try {
                        ConfigurableNPC npc = NpcUtils.deserialize(npcName, config);
                        if (npc != null) {
                            configurableNpcList.add(npc);
                            clientEntityService.registerClientEntity(npc);
                        }
                    } catch (Exception e) {
                        log.severe(String.format("Ошибка загрузки настраиваемого NPC '%s'", npcName));
                        e.printStackTrace();
                    }
                });

        // Runs every lookTimerTicks ticks with no initial delay, so the default 5 gives four
        // updates per second. Only DefaultNPC instances are turned.
        lookTimer = Bukkit.getScheduler().runTaskTimerAsynchronously(LibsPlugin.getInstance(), () -> {
            for (ClientEntity clientEntity : npcList)
                if (clientEntity instanceof DefaultNPC)
                    NpcUtils.updateLook((DefaultNPC) clientEntity, lookMinDistance);
        }, 0, lookTimerTicks);
    }

    /**
     * Searches the whole npcList but matches only ConfigurableNPC entries, by exact,
     * case-sensitive name. Returns null when none matches.
     */
    public ConfigurableNPC getNPCByName(String name) {
        return npcList.stream()
                .filter(npc -> npc instanceof ConfigurableNPC && ((ConfigurableNPC) npc).getName().equals(name))
                .findFirst()
                .map(ConfigurableNPC.class::cast)
                .orElse(null);
    }

    @Subscribe
    public void onServiceReloadEvent(ServiceReloadEvent event) {
        // Only a MessageService reload triggers the respawn of each DefaultNPC. Other service
        // reloads are ignored.
        if (event.getService() instanceof MessageService)
            clientEntityService
                    .getClientEntities(NPC.class)
                    .forEach(npc -> {
                        if (npc instanceof DefaultNPC)
                            ((DefaultNPC) npc).respawn();
                    });
    }

    @EventHandler
    public void registerNPC(ClientEntityRegisterEvent myEvent) {
        ClientEntity clientEntity = myEvent.getClientEntity();
        // The contains check stops an NPC that init already added from being listed twice.
        if (clientEntity instanceof NPC && !npcList.contains(clientEntity))
            npcList.add((NPC) clientEntity);
    }

    @EventHandler
    public void unregisterNPC(ClientEntityUnregisterEvent myEvent) {
        ClientEntity clientEntity = myEvent.getClientEntity();
        if (clientEntity instanceof NPC)
            npcList.remove(clientEntity);
    }

    public ClientEntityService getClientEntityService() {
        return clientEntityService;
    }

    public SkinService getSkinService() {
        return skinService;
    }

    public double getLookMinDistance() {
        return lookMinDistance;
    }

    public int getLookTimerTicks() {
        return lookTimerTicks;
    }

    public List<NPC> getNpcList() {
        return npcList;
    }

    public List<ConfigurableNPC> getConfigurableNpcList() {
        return configurableNpcList;
    }

    public BukkitTask getLookTimer() {
        return lookTimer;
    }

    public static NPCService getInstance() {
        return instance;
    }
}
