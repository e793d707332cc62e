package net.drasavel.bukkit.service.delivery;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.npc.ConfigurableNPC;
import net.drasavel.bukkit.util.MyEntityType;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.Message;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

/**
 * NPC that runs /delivery and shows two per-player armor-stand labels: a fixed name stand and a
 * vote counter.
 */
public class NPCDelivery extends ConfigurableNPC {

    private static final DeliveryManService deliveryManService = DeliveryManService.getInstance();
    private final ArmorStand voteNow;
    private final ArmorStand name;


    /**
     * Weak keys, so a session that is no longer referenced elsewhere drops out of this map without
     * an explicit removal. Synchronized, as the vote data callback can put from another thread.
     */
    private final Map<Session, DeliveryMelody> animationsListeners = Collections.synchronizedMap(new WeakHashMap<>());

    public NPCDelivery(Location loc) {
        super(loc, EntityType.PLAYER,
                "delivery_man",
                "lang:click_me",
                "",
                "/delivery",
                true);

        // The counter sits 0.377 above the NPC location and the name stand sits at 0.1, so the
        // counter appears about 0.28 blocks above the name.
        voteNow = (ArmorStand) MyEntityType.InvisiblyArmorStand.createNewEntity(loc.clone()
                .add(0, 0.37777777777777777, 0)).getBukkitEntity();
        voteNow.setCustomNameVisible(true);
        name = (ArmorStand) MyEntityType.InvisiblyArmorStand.createNewEntity(loc.clone().add(0, 0.1, 0)).getBukkitEntity();
        name.setCustomNameVisible(true);
name.setCustomName("lang:npc.delivery");
    }

    @Override
    public void spawn(Session session) {
        // The name stand is sent at once. The counter is sent, and the session's melody
        // registered, only after the vote data callback runs.
        super.spawn(session);
        NMS.getSender().sendSpawnEntity(session.getPlayer(), name);
        deliveryManService.getVotePlayer(session, deliveryPlayer -> {
            // One counter entity is shared by all sessions. Its name is set right before the spawn
            // is sent, so keep this set-then-send order.
            voteNow.setCustomName(Message.getTranslation("npc.delivery.vote_now", session.getLang(), "{amount}",
                    String.valueOf(deliveryPlayer.getActiveVoteRewards())));
            NMS.getSender().sendSpawnEntity(session.getPlayer(), voteNow);
            animationsListeners.put(session, new DeliveryMelody(getLocation(), deliveryPlayer.getActiveVoteRewards()));
        });


    }

    @Override
    public void remove(Session session) {
        // Destroys the stands and stops the melody for this player only. The stand objects stay
        // in place for other sessions.
        super.remove(session);
        NMS.getSender().sendDestroyEntity(session.getPlayer(), name);
        NMS.getSender().sendDestroyEntity(session.getPlayer(), voteNow);
        DeliveryMelody melody = animationsListeners.remove(session);
        if (melody != null) melody.stop(session);
    }

    /**
     * Does nothing for sessions that are not in animationsListeners. The key must be a translation
     * containing {amount}.
     */
    public void updateStand(DeliveryPlayer deliveryPlayer, String key) {
        if (!animationsListeners.containsKey(deliveryPlayer.getSession())) {
            return;
        }

        voteNow.setCustomName(Message.getTranslation(key, deliveryPlayer.getSession().getLang(), "{amount}",
                String.valueOf(deliveryPlayer.getActiveVoteRewards())));
        NMS.getSender().sendMetadataEntity(deliveryPlayer.getSession().getPlayer(), voteNow);
    }

    public void updateMelody() {
        animationsListeners.forEach((session, melody) -> melody.play(session));
    }

    /**
     * Every melody is stopped before the map is cleared. Clearing first would lose the sessions
     * that still need stopping.
     */
    public void stopMelodies() {
        animationsListeners.forEach((session, deliveryMelody) -> deliveryMelody.stop(session));
        animationsListeners.clear();
    }

}
