/*
 * Runs a case-opening animation at an altar as a repeating one-tick task, then grants the prize.
 * The constructor stores itself on the session under "openingCase", marks the altar false in the
 * service's altar map and hides the altar hologram. The tick lambda spawns a stand with the case
 * icon at tick 40, lifts and spins it while cycling random prize icons from tick 60, fires
 * SessionOpenCaseEvent and rewards at tick 120, and tears down at tick 200. stop() undoes the
 * altar flag, the hologram and the entities, and also runs when the session ends. The static
 * openCaseNow overloads do the reward, the case removal and the statistics, and either can be
 * called on its own.
 */
package net.drasavel.bukkit.service.cases;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import net.drasavel.bukkit.api.Holo;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.cases.CasePlayer.CaseItem;
import net.drasavel.bukkit.service.effect.MyEffectType;
import net.drasavel.bukkit.service.featurestatistic.FeatureStatisticService;
import net.drasavel.bukkit.service.model.Stand;
import net.drasavel.bukkit.service.model.StandEquipment;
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
    private final CaseItem caseItem;
    /**
     * Origin of every effect and key into CaseService's altar and hologram maps; it is cloned
     * before each offset, so the field itself never moves.
     */
    private final Location loc;
    /**
     * Id of the repeating task, kept so stop can cancel it.
     */
    private int taskId;
    private Runnable run;
    /**
     * Set only at the tick-120 reveal; stop checks it for null, so an early stop skips it.
     */
    private Item droppedItem;
    /**
     * Created at tick 40; stays null if the task stops earlier, which stop checks.
     */
    private Stand stand;
    private int ticks = 0;
    /**
     * Rise offset: -1 until tick 60, then +0.05 per tick, reaching 2.0 after tick 119; drives the
     * item height and the particle heights.
     */
    private double y;
    private final BukkitServer server;
    private final Holo holo;
    private final Random random = new Random();
    /**
     * The draw kept at tick 89, later replaced by whatever the event hands back.
     */
    private CasePrize prize;

    /**
     * Запускает таск для кейса
     */
    public OpeningCase(Session session, CasePlayer casePlayer, CaseItem caseItem, Location loc, BukkitServer server) {
        this.session = session;
        this.casePlayer = casePlayer;
        this.caseItem = caseItem;
        this.loc = loc;
        // Null when no hologram is registered for this location; initRun and stop both guard on
        // that.
        this.holo = CaseService.getInstance().getHoloBlocks().get(loc);
        this.server = server;
        session.setMetadata("openingCase", this);
        // False marks the altar busy; stop writes true back.
        CaseService.getInstance().getAltarLocations().put(loc, false);
        this.y = -1;
        // start hands this.run to the scheduler, so the lambda has to be built first.
        this.initRun();
        this.start();
    }

    private void initRun() {
        if(this.holo != null) {
            // The altar hologram stays hidden for the whole animation; stop registers it again.
            CaseService.getInstance().getClientEntityService().unregisterClientEntity(this.holo);
        }
        this.run = () -> {

            // Incremented first, so the first run sees 1 and every stage compares against the new
            // value.
            this.ticks++;
            // Re-read every tick, so packets reach whoever is in the world at that moment.
            List<Player> players = this.loc.getWorld().getPlayers();
            //роботает так, что при дисконнекте плагин сам удаляет оп кейс
            if (!this.session.isActive()) {
                // stop cancels the task and cleans up; the return skips the rest of this tick.
                this.stop(players);
                return;
            }
            //40 тиков
            if(this.ticks == 40) {
                this.loc.getWorld().playSound(this.loc, Sound.BLOCK_ANVIL_PLACE, 1, 1);
                this.stand = new Stand(this.loc.clone().add(0, 0, 0), new Vector(0, 0, 0), 0.0F);
                this.stand.setEquipment(StandEquipment.HEAD, this.caseItem.getCase().getIcon());
                // Spawned only for players present at tick 40; later updates go to the current
                // world list.
                players.forEach(this.stand::spawn);
            }
            //60 тиков
            else if(this.ticks >= 60 && this.ticks < 120) {
                // Over ticks 60 to 119 this adds 60 × 0.05 = 3.0, taking y from -1 to 2.0.
                this.y += 0.05D;

                // Draws only on odd ticks, so the head icon changes 30 times in the window.
                if(this.ticks % 2 != 0) {
                    this.caseItem.getCase().getRandomPrize(this.session, this.casePlayer, prize -> {
                        // Tick 89 is odd, so a draw is made then, and only that draw is kept; the
                        // others are just shown.
                        if(this.ticks == 89) {
                            this.prize = prize;
                        }

                        this.stand.setEquipment(players, StandEquipment.HEAD, prize.getIcon());
                    });
                }
                // 0.05 per tick over 60 ticks lifts the stand 3.0 blocks.
                this.stand.setLocation(players, this.stand.getLocation().add(0, 0.05D, 0));
                // 24 degrees per tick gives 1440 degrees, four full turns.
                this.stand.setYaw(players, this.stand.getYaw() + 24);
            }
            //120 тиков
            else if(this.ticks == 120) {
                this.loc.getWorld().playSound(this.loc.clone().add(0.5, 2.5, 0.5), Sound.ENTITY_WITHER_HURT, 1, 1);

                if (this.session.isActive()) {
                    // Event, item and reward share one try, so a failure such as missing content
                    // in RewardOnCase.reward is printed and the task still runs the effects and
                    // stops at 200.
                    try {

                        RewardOnCase rewardOnCase = new RewardOnCase(this.caseItem, this.session, this.prize);
                        SessionOpenCaseEvent event = new SessionOpenCaseEvent(this.session, this.prize, rewardOnCase, this.casePlayer, this.caseItem, this.loc);
                        // Listeners may replace the prize with setPrize; it is read back on the
                        // next line before any use.
                        Bukkit.getServer().getPluginManager().callEvent(event);

                        this.prize = event.getPrize();

                        ItemStack item = this.prize.getIcon(this.session);

                        // With y at 2.0 this is 2.0 - 0.4 + 2 = 3.6 blocks above the altar; this
                        // local shadows the field.
                        Location loc = this.loc.clone().add(0, this.y - 0.4D + 2, 0);
                        NMSEntity NMSEntityItem = MyEntityType.NPCItemNotStack.createNewEntity(loc);

                        this.droppedItem = (Item) NMSEntityItem.getBukkitEntity();
                        this.droppedItem.setItemStack(item);
                        // A pickup delay of 32767 ticks keeps the display item from being
                        // collected during the animation.
                        this.droppedItem.setPickupDelay(32767);
                        this.droppedItem.setGlowing(true);

                        // Adds a random amount from 0 to 199.
                        this.casePlayer.giveExperience(this.random.nextInt(200));

                        this.stand.getArmorStand().setCustomNameVisible(true);
                        this.stand.getArmorStand().setCustomName(item.getItemMeta().getDisplayName());
                        // The new name reaches the world's players only through this metadata
                        // packet.
                        NMS.getSender().sendMetadataEntity(players, this.stand.getArmorStand());

                        // The head is cleared so that the item, mounted next, takes the icon's
                        // place.
                        this.stand.setEquipment(players, StandEquipment.HEAD, null);

                        Entity bukkitEntity = NMSEntityItem.getBukkitEntity();
                        NMS.getManager().addEntityToWorld(bukkitEntity);

                        // Mounting the item on the stand shows it above the stand.
                        NMS.getSender().sendMount(players, this.stand.getArmorStand(), this.droppedItem.getEntityId());
                        CaseService.getInstance().getCaseNMS().removeEntityFromWorld(this.droppedItem);

                        // The fixed-prize overload rewards the animated prize, possibly changed by
                        // the event, instead of drawing again.
                        openCaseNow(this.session, this.casePlayer, this.caseItem, this.server, this.prize);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Reached even when the reward threw, so the metadata is always cleared here.
                    this.session.removeMetadata("openingCase");
                }

                // These effects play at tick 120 whatever the reward's outcome.
                MyEffectType.EXPLOSION_STARS.play(this.loc.clone().add(0, 2.5D, 0), 1);
                this.loc.getWorld().playSound(this.loc.clone().add(0, 2.5D, 0), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
            }

            //200 ticks - 10 seconds
            else if(this.ticks == 200) {
                // stop cancels the task, but this run continues, so tick 200 still sends the
                // even-tick particles below.
                this.stop(players);
            }


            if(this.ticks % 2 == 0) {

                int max = 3 * 2;
                int h = this.ticks >= 4 * max ? max : 1 + (this.ticks / 4);
                // Example at tick 100: y = -1 + 41 × 0.05 = 1.05, g = 1.05 / 6 = 0.175, height =
                // loc.y + 2 + 0.175 × 100 / 20 ≈ loc.y + 2.875.
                double g = this.y / max;

                // Ticks used as radians trace a circle of radius 1 around the raw x and z of loc,
                // with no 0.5 offset, unlike the spell particle below.
                NMS.getSender().sendParticle(players, Particle.DRAGON_BREATH, true, this.loc.getX() + Math.cos(this.ticks), this.loc.getY() + 2D + g * this.ticks / 20, this.loc.getZ() + Math.sin(this.ticks), 1, 0, 0, 0, 0);
                NMS.getSender().sendParticle(players, Particle.VILLAGER_HAPPY, true, this.loc.getX() + Math.cos(this.ticks), this.loc.getY() + 2D + g * this.ticks / 20, this.loc.getZ() + Math.sin(this.ticks), 1, 0, 0, 0, 0);
                if (this.ticks >= 60 && this.ticks <= 120) {
                    // Sits at the block centre and follows y, from loc.y + 0.85 at tick 60 to
                    // loc.y + 3.8 at tick 120.
                    NMS.getSender().sendParticle(players, Particle.SPELL_WITCH, true, this.loc.getX() + 0.5D, this.loc.getY() + 1.8D + this.y, this.loc.getZ() + 0.5D, 1, 0, 0, 0, 0);
                }
            }
        };
    }

    private void start() {
        this.taskId = Scheduler.timer(this.run, 1L, 1L).getTaskId();
    }

    /**
     * Works at any stage, since droppedItem, stand and holo are each null-checked; it frees the
     * altar (true) and cancels the task.
     */
    public void stop(Collection<Player> players) {
        CaseService.getInstance().getAltarLocations().put(this.loc, true);
        Bukkit.getScheduler().cancelTask(this.taskId);

        if (this.droppedItem != null) {
            // The item goes back into caseNMS's world list before removal, the reverse of
            // removeEntityFromWorld at the reveal.
            CaseService.getInstance().getCaseNMS().addEntityToWorldList(this.droppedItem);
            this.droppedItem.remove();
        }
        if (this.stand != null) {
            // The stand is destroyed only for the players passed in.
            NMS.getSender().sendDestroyEntity(players, this.stand.getArmorStand());
        }
        if (this.holo != null) {
            CaseService.getInstance().getClientEntityService().registerClientEntity(this.holo);
        }
    }

    /**
     * Draws a random prize and passes it to preGiveReward before rewarding; the remaining steps
     * match the other overload, in the same order.
     */
    public static void openCaseNow(Session session, CasePlayer casePlayer, CaseItem caseItem, BukkitServer server, Consumer<CasePrize> preGiveReward) {
        caseItem.getCase().getRandomPrize(session, casePlayer, (prize) -> {
            preGiveReward.accept(prize);
            RewardOnCase rewardOnCase = new RewardOnCase(caseItem, session, prize);
            rewardOnCase.reward();
            casePlayer.removeCase(server, caseItem);
            casePlayer.addOneOpenCase();
            FeatureStatisticService.getInstance().saveFeatureStatistic(session.getId(), "open_case", ServerUtils.CURRENT_SERVER_NAME, caseItem.getCase().getName());
        });
    }

    /**
     * Rewards first, then removes one case, counts the opening and records an "open_case"
     * statistic; if reward throws, none of the later steps run.
     */
    public static void openCaseNow(Session session, CasePlayer casePlayer, CaseItem caseItem, BukkitServer server,
                                   CasePrize prize) {
        RewardOnCase rewardOnCase = new RewardOnCase(caseItem, session, prize);
        rewardOnCase.reward();
        casePlayer.removeCase(server, caseItem);
        casePlayer.addOneOpenCase();
        FeatureStatisticService.getInstance().saveFeatureStatistic(session.getId(),
                "open_case", ServerUtils.CURRENT_SERVER_NAME, caseItem.getCase().getName());
    }
}
