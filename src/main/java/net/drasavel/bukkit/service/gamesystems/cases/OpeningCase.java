/*
 * Plays a timed case-opening animation over an altar block for one session and then awards the
 * prize. The constructor marks the session and altar as busy, hides the altar's hologram and
 * schedules a runnable that fires once per tick. The runnable spawns a client-side stand that
 * rises and spins while it cycles prize icons, fixes the prize, fires a SessionOpenCaseEvent so
 * listeners can change it, shows the item and awards it. stop() cancels the task, frees the altar,
 * removes the display entities and restores the hologram.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.service.gamesystems.model.Stand;
import net.drasavel.bukkit.service.gamesystems.model.StandEquipment;
import net.drasavel.bukkit.service.statistic.featurestatistic.FeatureStatisticService;
import net.drasavel.bukkit.util.MyEntityType;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.NMSEntity;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Consumer;
import org.bukkit.util.Vector;

public class OpeningCase {

    private final Session session;
    private final CasePlayer casePlayer;
    private final CasePlayer.CaseItem caseItem;
    private final Location loc;
    /**
     * Number of runnable executions so far; every animation phase is keyed on its exact value.
     */
    private int ticks;
    private int taskId;
    /**
     * Per-tick animation body built by initRun(); it must exist before start() schedules it.
     */
    private Runnable run;
    private Item droppedItem;
    private Stand stand;

    /**
     * Rise offset used for the stand phase and particle heights; it starts at -1 and gains 0.05 on
     * each of the 60 ticks from 60 to 119, ending at 2.0.
     */
    private double y;
    private final BukkitServer server;

    /**
     * Hologram registered at this altar, or null; it is hidden for the whole animation.
     */
    private final Holo holo;


    /**
     * Marks the altar location false in the altar map and stores this object under "opening-case"
     * on the session, then schedules the animation at once, so creating an instance starts it.
     */
    public OpeningCase(Session session, CasePlayer casePlayer, CasePlayer.CaseItem caseItem, Location loc, BukkitServer server) {
        this.ticks = 0;
        this.session = session;
        this.casePlayer = casePlayer;
        this.caseItem = caseItem;
        this.loc = loc;
        this.holo = CaseService.getInstance().getHoloBlocks().get(loc);
        this.server = server;

        session.setMetadata("opening-case", this);
        CaseService.getInstance().getAltarLocations().put(loc, false);

        this.y = -1;

        initRun();
        start();
    }

    private final Random random = new Random();

    /**
     * Prize chosen during the spin; it stays null until the random-prize callback runs while ticks
     * is 89.
     */
    private CasePrize prize;

    /**
     * Hides the altar hologram and builds the runnable; stop() re-registers the hologram.
     */
    private void initRun() {
        if (holo != null) {
            CaseService.getInstance().getClientEntityService().unregisterClientEntity(holo);
        }

        run = () -> {
            ticks++;

            List<Player> players = loc.getWorld().getPlayers();

            // If the session ends mid-animation, cleanup runs and no reward is given.
            if (!session.isActive()) {
                stop(players);
                return;
            }
            // Tick 40 spawns the stand at the altar with the case icon on its head.
            if (ticks == 40) {
                loc.getWorld().playSound(loc, Sound.BLOCK_ANVIL_PLACE, 1f, 1f);
                stand = new Stand(loc.clone().add(0, 0, 0), new Vector(0, 0, 0), 0);
                stand.setEquipment(StandEquipment.HEAD, caseItem.getCase().getIcon());
                players.forEach(stand::spawn);
            } else if (ticks >= 60 && ticks < 120) {
                y += 0.05;

                // Icons change on two ticks out of three; tick 89 is not a multiple of 3, so its
                // roll is always made.
                if (ticks % 3 != 0) {
                    caseItem.getCase().getRandomPrize(session, casePlayer, prize -> {
                        // The icon rolled at tick 89 becomes the prize, so the last icon shown
                        // before the reveal matches what is awarded.
                        if (ticks == 89) {
                            this.prize = prize;
                        }
                        stand.setEquipment(players, StandEquipment.HEAD, prize.getIcon(session.getLang()));
                    });
                }
                stand.setLocation(players, stand.getLocation().add(0, 0.05, 0));
                stand.setYaw(players, stand.getYaw() + 24F);
            } else if (ticks == 120) {
                loc.getWorld().playSound(loc.clone().add(0.5, 2.5, 0.5), Sound.ENTITY_WITHER_HURT, 1f, 1f);
                if (session.isActive()) {
                    try {
                        RewardOnCase rewardOnCase = new RewardOnCase(caseItem, session, prize);
                        // Listeners may replace the prize, so it is read back from the event
                        // before anything is shown or given.
                        SessionOpenCaseEvent event = new SessionOpenCaseEvent(session, prize, rewardOnCase, casePlayer, caseItem, loc);
                        Bukkit.getServer().getPluginManager().callEvent(event);
                        prize = event.getPrize();
                        ItemStack item = prize.getIcon(session.getLang());

                        // Local copy shadows the field: 1.6 blocks above the altar, where the
                        // display item is created.
                        Location loc = this.loc.clone().add(0.0D, -0.4D + 2, 0.0D);
                        NMSEntity nmsEntity = MyEntityType.NPCItemNotStack.createNewEntity(loc);
                        droppedItem = (Item) nmsEntity.getBukkitEntity();
                        droppedItem.setItemStack(item);
                        // Pickup delay set to the largest short value so players cannot pick the
                        // display item up.
                        droppedItem.setPickupDelay(32767);
                        droppedItem.setGlowing(true);

                        // Grants 0 to 199 case experience.
                        casePlayer.giveExperience(random.nextInt(200));

                        stand.getArmorStand().setCustomNameVisible(true);
                        stand.getArmorStand().setCustomName(item.getItemMeta().getDisplayName());
                        NMS.getSender().sendMetadataEntity(players, stand.getArmorStand());
                        // Clears the head slot so only the mounted item and the name stay visible.
                        stand.setEquipment(players, StandEquipment.HEAD, null);
                        Entity bukkitEntity = nmsEntity.getBukkitEntity();
                        NMS.getManager().addEntityToWorld(bukkitEntity);

                        // Mounts the item on the stand for the listed players; the entity is then
                        // taken out of the world's id map, and stop() puts it back before removing
                        // it.
                        NMS.getSender().sendMount(players, stand.getArmorStand(), droppedItem.getEntityId());
                        CaseService.getInstance().getCaseNMS().removeEntityFromWorld(droppedItem);
                        // Awards the prize fixed above; the opening-case metadata is removed
                        // afterwards even if this block throws.
                        openCaseNow(session, casePlayer, caseItem, server, prize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    session.removeMetadata("opening-case");
                }
                MyEffectType.EXPLOSION_STARS.play(loc.clone().add(0, 2.5, 0), 1);
                loc.getWorld().playSound(loc.clone().add(0, 2.5, 0), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
            } else if (ticks == 200) {
                stop(players);
            }

            // Every second tick two particles are sent on a circle of radius 1 around the altar at
            // angle ticks in radians; their height is 2 blocks plus y/6 times ticks/20.
            if (ticks % 2 == 0) {
                int max = 6;
                int h = (ticks >= max * 4 ? max : 1 + ticks / 4);
                double g = y / max;
                NMS.getSender().sendParticle(players, Particle.DRAGON_BREATH, true, loc.getX() + Math.cos(ticks), loc.getY() + 2 + (g * ticks) / 20, loc.getZ() + Math.sin(ticks), 1, 0D, 0D, 0D, 0);
                NMS.getSender().sendParticle(players, Particle.VILLAGER_HAPPY, true, loc.getX() + Math.cos(ticks), loc.getY() + 2 + (g * ticks) / 20, loc.getZ() + Math.sin(ticks), 1, 0D, 0D, 0D, 0);
                // Ticks 60 to 120 also mark the rising stand, 1.8 + y above the altar's corner
                // plus 0.5.
                if (ticks >= 60 && ticks <= 120) {
                    NMS.getSender().sendParticle(players, Particle.SPELL_WITCH, true, loc.getX() + 0.5, loc.getY() + 1.8 + y, loc.getZ() + 0.5, 1, 0.0D, 0.0D, 0.0D, 0);
                }
            }
        };
    }

    private void start() {
        // Starts after one tick and repeats every tick; the id is kept so stop() can cancel it.
        taskId = Scheduler.timer(run, 1, 1).getTaskId();
    }

    /**
     * Called on logout during the animation or at tick 200; each step checks for null, so it works
     * whether or not the stand and item were created.
     */
    public void stop(Collection<Player> players) {
        CaseService.getInstance().getAltarLocations().put(loc, true);
        Bukkit.getScheduler().cancelTask(taskId);
        // The map entry removed at tick 120 is restored before the Bukkit remove() call.
        if (droppedItem != null) {
            CaseService.getInstance().getCaseNMS().addEntityToWorldList(droppedItem);
            droppedItem.remove();
        }
        if (stand != null) {
            NMS.getSender().sendDestroyEntity(players, stand.getArmorStand());
        }

        if(holo != null) {
            CaseService.getInstance().getClientEntityService().registerClientEntity(holo);
        }
    }

    /**
     * Rolls a random prize, hands it to preGiveReward first, then gives the reward, takes the case
     * from the player, increments the opened count and records an "open_case" statistic.
     */
    public static void openCaseNow(Session session, CasePlayer casePlayer, CasePlayer.CaseItem caseItem, BukkitServer server, Consumer<CasePrize> preGiveReward) {
        caseItem.getCase().getRandomPrize(session, casePlayer, prize -> {
            preGiveReward.accept(prize);
            RewardOnCase rewardOnCase = new RewardOnCase(caseItem, session, prize);
            rewardOnCase.reward();

            casePlayer.removeCase(server, caseItem);
            casePlayer.addOneOpenCase();
            FeatureStatisticService.getInstance().saveFeatureStatistic(session.getId(), "open_case", ServerUtils.CURRENT_SERVER_NAME, caseItem.getCase().getName());
        });
    }

    /**
     * Same award steps as the overload above, but with a prize already fixed, as the animation
     * does at tick 120.
     */
    public static void openCaseNow(Session session, CasePlayer casePlayer, CasePlayer.CaseItem caseItem, BukkitServer server, CasePrize prize) {
        RewardOnCase rewardOnCase = new RewardOnCase(caseItem, session, prize);
        rewardOnCase.reward();

        casePlayer.removeCase(server, caseItem);
        casePlayer.addOneOpenCase();
        FeatureStatisticService.getInstance().saveFeatureStatistic(session.getId(), "open_case", ServerUtils.CURRENT_SERVER_NAME, caseItem.getCase().getName());
    }
}
