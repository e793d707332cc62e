package net.drasavel.bukkit.service.marketing.delivery;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.npc.ConfigurableNPC;
import net.drasavel.bukkit.util.MyEntityType;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.Message;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

/**
 * The NPC has two armor-stand labels. Per-session melodies sit in a synchronized WeakHashMap, as
 * the delivery data can arrive off the main thread, so an entry can vanish once its Session is no
 * longer referenced elsewhere.
 */
public class NPCDelivery extends ConfigurableNPC {

    private static final DeliveryManService deliveryManService = DeliveryManService.getInstance();
    private final ArmorStand voteNow;
    private final ArmorStand name;
    private final Map<Session, DeliveryMelody> animationsListeners = Collections.synchronizedMap(new WeakHashMap<>());

    public NPCDelivery(Location loc) {
        super(loc, EntityType.PLAYER, "delivery_man", "lang:click_me", "", "/delivery", true);

        // This label is placed above the name label, at 0.378 against 0.1.
        voteNow = (ArmorStand) MyEntityType.InvisiblyArmorStand.createNewEntity(loc.clone().add(0, 0.37777777777777777d, 0)).getBukkitEntity();
        voteNow.setCustomNameVisible(true);
        name = (ArmorStand) MyEntityType.InvisiblyArmorStand.createNewEntity(loc.clone().add(0, 0.1d, 0)).getBukkitEntity();
        name.setCustomNameVisible(true);
        name.setCustomName("lang:npc.delivery");
    }

    @Override
    public void spawn(Session session) {
        super.spawn(session);

        NMS.getSender().sendSpawnEntity(session.getPlayer(), name);

        // The name label is sent right away. The vote label is named and sent, and the session's
        // melody registered, only once the delivery data arrives; since the label is one entity
        // shared by all sessions, its name is set just before each send.
        deliveryManService.getVotePlayer(session, deliveryPlayer -> {
            voteNow.setCustomName(Message.getTranslation("npc.delivery.vote_now", session.getLang(), "{amount}", String.valueOf(deliveryPlayer.getActiveVoteRewards())));
            NMS.getSender().sendSpawnEntity(session.getPlayer(), voteNow);
            animationsListeners.put(session, new DeliveryMelody(getLocation(), deliveryPlayer.getActiveVoteRewards()));
        });
    }

    @Override
    public void remove(Session session) {
        super.remove(session);

        NMS.getSender().sendDestroyEntity(session.getPlayer(), name);
        NMS.getSender().sendDestroyEntity(session.getPlayer(), voteNow);
        DeliveryMelody melody = animationsListeners.remove(session);
        if (melody != null) melody.stop(session);
    }

    public void updateStand(DeliveryPlayer deliveryPlayer, String key) {
        // Only sessions with a registered melody get label updates.
        if (!animationsListeners.containsKey(deliveryPlayer.getSession())) return;
        voteNow.setCustomName(Message.getTranslation(key, deliveryPlayer.getSession().getLang(), "{amount}", String.valueOf(deliveryPlayer.getActiveVoteRewards())));
        NMS.getSender().sendMetadataEntity(deliveryPlayer.getSession().getPlayer(), voteNow);
    }

    public void updateMelody() {
        animationsListeners.forEach((session, melody) -> melody.play(session));
    }

    /**
     * Items are removed for every session before the map is emptied.
     */
    public void stopMelodies() {
        animationsListeners.forEach((session, deliveryMelody) -> deliveryMelody.stop(session));
        animationsListeners.clear();
    }
}
