/*
 * Offers players an optional older combat style. When it is on, the attack cooldown is nearly
 * removed, player melee damage is rescaled by older critical and axe rules, and a hit or crit
 * sound plays. The per-player flag lives in session metadata under "old_pvp_system" and is loaded
 * lazily from table player_old_pvp_system, where a missing row means enabled. The flag is written
 * back on quit only if the session also carries "old_pvp_system_update". Joining applies the
 * attack speed, the settings menu gets a toggle item, and enable or reload re-registers the two
 * projectile listeners.
 */
package net.drasavel.bukkit.service.player.pvpsystem;

import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenuLoadEvent;
import net.drasavel.bukkit.service.player.session.gui.settings.IndividualGuiMenuSettings;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;

import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;
import org.springframework.stereotype.Service;

@RegexProfile({"creative.*", "minigame", "anni.*", "pvp.*"})
@Service
public class PVPSystemService implements ReloadableService, Listener {

    // Attack speed used when the old system is off; 4.0 is the usual base value for players.
    private final double GENERIC_ATACK_SPEED1_9 = 4.000;
    // At attack speed 100 the attack cooldown recharges almost at once.
    private final double GENERIC_ATACK_SPEED1_8 = 100;
    // Multiplier on the weapon part of the damage for a sprint-jump hit under the old system.
    private final double OLD_CRIT = 1.4;

    // Set by the constructor and read by GuiItemPVPSystem; it is null until the service has been
    // created.
    private static PVPSystemService instance;

    private Listener projectileRandomness;
    private Listener projectileKnockback;

    public PVPSystemService() {
        instance = this;
    }

    @Override
    public void reload() {
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        // Unregistering the listeners from an earlier enable first stops a reload from leaving two
        // copies of each handler active.
        if (projectileRandomness != null) {
            BukkitUtils.unregisterListener(projectileRandomness);
        }
        if (projectileKnockback != null) {
            BukkitUtils.unregisterListener(projectileKnockback);
        }
        projectileRandomness = new ProjectileRandomness();
        projectileKnockback = new ProjectileKnockback();
        BukkitUtils.registerEvents(projectileRandomness);
        BukkitUtils.registerEvents(projectileKnockback);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        update(Session.getSession(event.getPlayer()));
    }

    // Старые крит удары
    @EventHandler(priority = EventPriority.LOW)
    public void onEntityDamageByEntityEvent(EntityDamageByEntityEvent event) {
        if (event.getDamager().getType().equals(EntityType.PLAYER)) {
            Player player = (Player) event.getDamager();
            Session session = Session.getSession(player);
            ItemStack weapon = player.getInventory().getItemInMainHand();

            isOldSystem(session, enable -> {
                if (enable) {
                    Block block = player.getLocation().getBlock();
                    // The two critical flags are never both true, because one requires sprinting
                    // and the other forbids it.
                    boolean isNewCritical = !player.isSprinting() && !player.isOnGround() && player.getFallDistance() > 0.0F &&
                            !(block.getType().equals(MaterialUtils.getMaterial("LADDER"))) && (!(block.getType().equals(MaterialUtils.getMaterial("VINE"))) || block.isLiquid());
                    boolean isOldCritical = player.isSprinting() && !player.isOnGround() && player.getFallDistance() > 0.0F;
                    double fistDamage = isNewCritical ? 1.5 : 1;


                    // Incoming damage is split into a fist part (1, or 1.5 on a new-style
                    // critical) and a weapon part. For example, 10.5 on a new critical gives a
                    // weapon part of (10.5 - 1.5) / 3 = 3, for a total of 4.5 unless an axe
                    // changes it.
                    double toolDamage = event.getDamage() - fistDamage;

                    if (isNewCritical) {
                        toolDamage /= 3;
                    }
                    if (weapon != null && MaterialUtils.isAxe(weapon.getType())) {
                        // For example, a wooden axe with a weapon part of 6 gives 6 - 4 - 2 = 0,
                        // which is raised to 1, for a total of 2.
                        toolDamage = getOldAxeDamage(weapon, toolDamage);
                        if (toolDamage < 1) {
                            toolDamage = 1;
                        }
                    }
                    if (isOldCritical) {
                        // For example, a weapon part of 5 becomes 7, so the event damage is 8 once
                        // the fist part is added.
                        toolDamage *= OLD_CRIT;
                    }
                    event.setDamage(toolDamage + fistDamage);
                }
            });
        }


    }

    // Звук крита или удара для старой системы
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamageByEntityEventMONITOR(EntityDamageByEntityEvent event) {
        if (event.getDamager().getType().equals(EntityType.PLAYER)) {
            Player player = (Player) event.getDamager();
            Session session = Session.getSession(player);


            isOldSystem(session, enable -> {
                if (enable) {

                    // The same sprinting, airborne and falling test as the old critical picks the
                    // crit sound at the attacker or the hurt sound at the target.
                    if (player.isSprinting() && !player.isOnGround() && player.getFallDistance() > 0.0F) {
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0F, 1.0F);
                    } else {
                        player.playSound(event.getEntity().getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0F, 1.0F);
                    }
                }
            });
        }

    }

    @EventHandler
    public void onGuiMenuLoadEvent(GuiMenuLoadEvent event) {
        // Only the menu keyed "settings" is cast to IndividualGuiMenuSettings; the toggle goes at
        // the next position returned by getNewXAndY.
        if(event.getGui().getKey().equals("settings")) {
            IndividualGuiMenuSettings guiMenuSettings = (IndividualGuiMenuSettings) event.getGui();

            int[] pos = guiMenuSettings.getNewXAndY();

            guiMenuSettings.addItem(new GuiItemPVPSystem(guiMenuSettings, pos[0], pos[1]));
        }
    }

    public void update(Session session) {
        // Sets the base attack speed from the stored flag; it runs on join and after each toggle
        // from the menu.
        isOldSystem(session, enable -> session.getPlayer().getAttribute(Attribute.GENERIC_ATTACK_SPEED).setBaseValue(enable ? GENERIC_ATACK_SPEED1_8 : GENERIC_ATACK_SPEED1_9));
    }

    @EventHandler
    public void on(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());

        // Only sessions changed through the menu are saved. REPLACE INTO overwrites any earlier
        // row for the same player id, and the write runs on the async scheduler.
        if (session.hasMetadata("old_pvp_system_update")){
            isOldSystem(session, enable -> AsyncScheduler.run(() -> SQL.getJooq().execute("REPLACE INTO `player_old_pvp_system`(`player_id`, `enable`) VALUES (?,?)", session.getId(), enable)));
        }
    }

    void isOldSystem(Session session, Consumer<Boolean> consumer) {
        // Reads the flag from session metadata. When it is absent, the loader queries the database
        // on the async scheduler and passes the value to load, so the callback then runs after
        // this method returns. The callback is passed through BukkitUtils.primaryThread.
        session.getMetadata("old_pvp_system", BukkitUtils.primaryThread(consumer), load -> AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT `enable` FROM `player_old_pvp_system` WHERE `player_id`=?", session.getId());

            load.accept(record == null ? Boolean.TRUE : record.get("enable", boolean.class));
        }));
    }

    private double getOldAxeDamage(ItemStack axe, double newDamage) {
        double specialDamage = 0;
        if (axe.getType() == MaterialUtils.getMaterial("WOOD_AXE")) {
            specialDamage = -2;
        } else if (axe.getType() == MaterialUtils.getMaterial("STONE_AXE")) {
            specialDamage = -1;
        } else if (axe.getType() == MaterialUtils.getMaterial("DIAMOND_AXE") || axe.getType() == MaterialUtils.getMaterial("GOLD_AXE")) {
            specialDamage = 1;
        }
        // For example, a weapon part of 8 on a diamond axe gives 8 - 4 + 1 = 5; axes not listed
        // get no offset.
        double axeDamage = newDamage - 4.0;
        return axeDamage + specialDamage;
    }

    public static PVPSystemService getInstance() {
        return instance;
    }


}
