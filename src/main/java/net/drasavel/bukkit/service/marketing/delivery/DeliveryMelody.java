/*
 * Plays a repeating, per-player reward animation at one location, advanced by one step on each
 * call to play, as NPCDelivery.updateMelody does for every registered session. The counter fields
 * form a state machine: one opening chime, one chime plus a spawned item per available reward,
 * four silent steps, a level-up sound with particles, then 100 idle steps before the cycle starts
 * again. Items are sent only to that session's player and are tracked so the next cycle or stop
 * can destroy them.
 */
package net.drasavel.bukkit.service.marketing.delivery;

import java.util.ArrayList;
import java.util.List;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.util.RandomUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class DeliveryMelody {

    /**
     * One of these is picked at random for each spawned item.
     */
    private final Material[] materials = new Material[]{
            MaterialUtils.getMaterial("DIAMOND"),
            MaterialUtils.getMaterial("GOLD_INGOT"),
            MaterialUtils.getMaterial("EMERALD")
    };
    /**
     * Fixed at construction, so a later change in the player's reward count does not alter the
     * number of items spawned.
     */
    private final long rewardsAvailable;
    private final Location location;
    private final List<Item> items = new ArrayList<>();
    /**
     * Upward impulse added to each item's velocity so it pops up from the location.
     */
    private final Vector vector = new Vector(0.0, 0.6, 0.0);
    private long firstNote = 1;
    private long rewardNote = 0;
    private long afterRewardPause = 0;
    private long waitMode = 0;

    DeliveryMelody(Location location, long rewardsAvailable) {
        this.location = location;
        this.rewardsAvailable = rewardsAvailable;
    }

    /**
     * Example with rewardsAvailable = 3: call 1 chimes, calls 2 to 4 spawn items, calls 5 to 8
     * pause, call 9 plays the fanfare, calls 10 to 109 idle, and call 110 starts over. With zero
     * rewards the item phase is skipped.
     */
    void play(Session session) {

        if (waitMode > 0) {
            waitMode--;
            return;
        }

        if (firstNote == 1) {
            // Items from the previous cycle stay visible through the idle phase and are cleared
            // only here or in stop.
            items.forEach(item1 -> NMS.getSender().sendDestroyEntity(session.getPlayer(), item1));
            items.clear();

            session.getPlayer().playSound(location, Sound.ENTITY_CHICKEN_EGG, 2, 1);
            firstNote = 0;
            return;
        }

        if (rewardNote < rewardsAvailable) {
            rewardNote++;
            session.getPlayer().playSound(location, Sound.ENTITY_CHICKEN_EGG, 1, 1);
            Item item = createPlayerItem(session);
            items.add(item);
            return;
        }

        if (afterRewardPause < 4) {
            afterRewardPause++;
            return;
        }

        if (afterRewardPause == 4) {
            session.getPlayer().playSound(location, Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
            NMS.getSender().sendParticle(session.getPlayer(), Particle.FLAME, true, location.getX(), location.getY() + 1, location.getZ(), 18, 0.5, 0.5, 0.5, 0.2);
            NMS.getSender().sendParticle(session.getPlayer(), Particle.LAVA, true, location.getX(), location.getY() + 1, location.getZ(), 18, 0.5, 0.5, 0.5, 0.2);
            NMS.getSender().sendParticle(session.getPlayer(), Particle.SMOKE_NORMAL, true, location.getX(), location.getY() + 1, location.getZ(), 9, 0.5, 0.5, 0.5, 0.2);

            // Resetting these counters and setting waitMode restarts the cycle after 100 idle
            // calls.
            firstNote = 1;
            rewardNote = 0;
            afterRewardPause = 0;
            waitMode = 100;
            return;
        }
    }

    void stop(Session session) {
        items.forEach(item -> NMS.getSender().sendDestroyEntity(session.getPlayer(), item));
        items.clear();
    }

    /**
     * The item is shown to this one player through spawn and metadata packets; the metadata packet
     * carries the item stack, so the chosen material shows.
     */
    private Item createPlayerItem(Session session) {
        Entity entity = NMS.getManager().createEntity(location, EntityType.DROPPED_ITEM);
        Item item = (Item) entity;
        Material material = RandomUtils.getRandomObject(materials);
        item.setItemStack(new ItemStack(material));
        item.setVelocity(item.getVelocity().add(vector));
        item.setMetadata("delivery-item", new FixedMetadataValue(LibsPlugin.getInstance(), true));
        NMS.getSender().sendSpawnEntity(session.getPlayer(), item);
        NMS.getSender().sendMetadataEntity(session.getPlayer(), item);

        return item;
    }
}
