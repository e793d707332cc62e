/*
 * Switches each player between an older combat style and the default one. The flag lives in
 * session metadata under "old_pvp_system". When it is missing, it is loaded from
 * player_old_pvp_system, and a player with no row defaults to true. isOldSystem is the one path
 * every handler uses to read the flag. On join and after each change, update sets the attack-speed
 * attribute. In combat, the low-priority damage handler rescales damage and the monitor handler
 * plays sounds. On quit, the flag is written back only if it was changed in that session. onEnable
 * registers a separate projectile listener, and reload repeats this.
 */
package net.drasavel.bukkit.service.pvpsystem;

import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiMenuLoadEvent;
import net.drasavel.bukkit.service.session.gui.settings.IndividualGuiMenuSettings;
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

    // 4 is the base attack speed given to players on the default system. 100 is used on the old
    // system, so at 100 attacks per second the attack cooldown passes in well under one tick.
    private final double GENERIC_ATACK_SPEED1_9 = 4;
    private final double GENERIC_ATACK_SPEED1_8 = 100;
    // Multiplier for the tool part of the damage, used when the attacker is sprinting and falling.
    private final double OLD_CRIT = 1.4;

    // Set by the constructor so non-Spring code such as GuiItemPVPSystem can reach the bean. It is
    // null until Spring creates the service.
    private static PVPSystemService instance;

    private Listener projectileRandomness;

    public PVPSystemService() {
        instance = this;
    }

    @Override
    public void reload() {
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        // The previous listener is removed before a new one is made, so a reload never leaves two
        // instances handling the same events.
        if (projectileRandomness != null) {
            BukkitUtils.unregisterListener(projectileRandomness);
        }
        projectileRandomness = new ProjectileRandomness();
        BukkitUtils.registerEvents(projectileRandomness);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        update(Session.getSession(event.getPlayer()));
    }

    /*
     * Система удара
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onEntityDamageByEntityEvent(EntityDamageByEntityEvent event) {
        // Only player attackers are handled; the cast on the next line relies on this type check.
        if (event.getDamager().getType().equals(EntityType.PLAYER)) {
            Player player = (Player) event.getDamager();
            Session session = Session.getSession(player);
            ItemStack weapon = player.getInventory().getItemInMainHand();
            isOldSystem(session, enable -> {
                if (enable) {
                    Block block = player.getLocation().getBlock();

                    // A new-style critical needs the player to be falling without sprinting, off
                    // the ground, and not on a ladder. On vines it counts only if the block is
                    // liquid.
                    boolean isNewCritical =
                            !player.isSprinting() &&
                            !player.isOnGround() &&
                            player.getFallDistance() > 0.0F &&
                            !block.getType().equals(MaterialUtils.getMaterial("LADDER")) &&
                            (!block.getType().equals(MaterialUtils.getMaterial("VINE")) || block.isLiquid());
                    // The old-style critical needs sprinting, so it can never hold at the same
                    // time as isNewCritical, which needs not sprinting.
                    boolean isOldCritical =
                            player.isSprinting() &&
                            !player.isOnGround() &&
                            player.getFallDistance() > 0.0F;

                    // The damage is split into a fist part and a tool part. For example, event
                    // damage 10.5 with a new critical gives fist 1.5 and tool 9, which the next
                    // step cuts to 3, for a total of 4.5.
                    double fistDamage = isNewCritical ? 1.5 : 1;
                    double toolDamage = event.getDamage() - fistDamage;

                    if (isNewCritical) {
                        toolDamage /= 3;
                    }
                    // Axes are remapped by getOldAxeDamage and floored at 1. For example, tool
                    // damage 8 with a stone axe becomes 8 - 4 - 1 = 3.
                    if (weapon != null && MaterialUtils.isAxe(weapon.getType())) {
                        toolDamage = getOldAxeDamage(weapon, toolDamage);
                        if (toolDamage < 1) {
                            toolDamage = 1;
                        }
                    }

                    if (isOldCritical) {
                        toolDamage *= OLD_CRIT;
                    }

                    // The fist part is added back after the tool part is scaled, so a hit never
                    // drops below the fist amount.
                    event.setDamage(toolDamage + fistDamage);
                }
            });
        }
    }

    // Runs at MONITOR and skips cancelled events, so sounds play only for hits that went through.
    // The crit sound plays at the attacker and the hurt sound at the victim's location, heard only
    // by the attacker.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamageByEntityEventMONITOR(EntityDamageByEntityEvent event) {
        if(event.getDamager().getType().equals(EntityType.PLAYER)) {
            Player player = (Player) event.getDamager();
            Session session = Session.getSession(player);
            isOldSystem(session, enable -> {
                if(enable) {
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
        // The cast relies on the "settings" key belonging to an IndividualGuiMenuSettings menu.
        // The new item goes into the next free slot the menu reports.
        if (event.getGui().getKey().equals("settings")) {
            IndividualGuiMenuSettings guiMenuSettings = (IndividualGuiMenuSettings) event.getGui();
            int[] pos = guiMenuSettings.getNewXAndY();
            guiMenuSettings.addItem(new GuiItemPVPSystem(guiMenuSettings, pos[0], pos[1]));
        }
    }

    // Called on join and by GuiItemPVPSystem after a toggle. It applies the stored flag to the
    // live player attribute.
    public void update(Session session) {
        isOldSystem(session, enable -> {
            session.getPlayer().getAttribute(Attribute.GENERIC_ATTACK_SPEED).setBaseValue(enable ? GENERIC_ATACK_SPEED1_8 : GENERIC_ATACK_SPEED1_9);
        });
    }

    @EventHandler
    public void on(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // The marker is set only by GuiItemPVPSystem.updateStage, so players who never toggled
        // cause no database write.
        if(session.hasMetadata("old_pvp_system_update")) {
           isOldSystem(session, enable -> {
               AsyncScheduler.run(() -> SQL.getJooq().execute("REPLACE INTO `player_old_pvp_system`(`player_id`, `enable`) VALUES (?,?)",  session.getId(), enable));
           });
        }
    }

    // The consumer is wrapped by BukkitUtils.primaryThread before it is handed to the metadata
    // lookup. The loader runs the SELECT on AsyncScheduler, and a missing row yields true, which
    // makes the old system the default.
    void isOldSystem(Session session, Consumer<Boolean> consumer) {
        session.getMetadata("old_pvp_system", BukkitUtils.primaryThread(consumer), load -> {
            AsyncScheduler.run(() -> {
                Record record = SQL.getJooq().fetchOne("SELECT `enable` FROM `player_old_pvp_system` WHERE `player_id`=?", session.getId());
                load.accept(record == null ? true : record.get("enable", boolean.class));
            });
        });
    }

    // Lowers modern axe damage by 4, then adjusts by type: wood -2, stone -1, diamond or gold +1,
    // any other axe 0. For example, 9 with a diamond axe gives 9 - 4 + 1 = 6.
    private double getOldAxeDamage(ItemStack axe, double newDamage) {
        double specialDamage = 0;
        if (axe.getType() == MaterialUtils.getMaterial("WOOD_AXE")) {
            specialDamage = -2.0;
        } else if (axe.getType() == MaterialUtils.getMaterial("STONE_AXE")) {
            specialDamage = -1.0;
        } else if (axe.getType() == MaterialUtils.getMaterial("DIAMOND_AXE") || axe.getType() == MaterialUtils.getMaterial("GOLD_AXE")) {
            specialDamage = +1.0;
        }
        return newDamage - 4 + specialDamage;
    }

    public static PVPSystemService getInstance() {
        return instance;
    }
}
