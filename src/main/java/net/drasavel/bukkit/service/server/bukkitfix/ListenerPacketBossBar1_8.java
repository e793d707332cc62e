/*
 * Stands in for boss bars for clients whose session version is 47 or below. Every BOSS packet to
 * them is cancelled and replaced by an invisible wither that only that player is sent. The wither
 * is kept in the session under bossbar.1.8, and its health and custom name carry the bar's
 * progress and title. A repeating timer keeps moving it 32 blocks ahead of the player's view. The
 * Events listener spawns it again after a respawn or world change.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.ChatComponentUtils;
import net.drasavel.bukkit.util.EntityUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.packetwrapper.WrapperPlayServerBoss;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.Plugin;

public class ListenerPacketBossBar1_8 extends PacketAdapter {

    public ListenerPacketBossBar1_8(Plugin plugin) {
        super(plugin, ListenerPriority.HIGHEST, new PacketType[]{
                PacketType.Play.Server.BOSS,
        });

        // Each run repositions the wither of every session that has one, using the player's
        // current location and view direction.
        Scheduler.timer(() -> Session.getSessions().forEach(
                s -> {
                    var e = (LivingEntity) s.getMetadata("bossbar.1.8");
                    if (e != null) {
                        show(s.getPlayer(), e);
                    }
                }
        ), 10L, 10L);
    }

    private static void show(Player p, LivingEntity e) {
        var loc = off(p.getLocation());
        NMS.getManager().setLocation(e, loc);
        NMS.getSender().sendTeleportEntity(p, e);
    }

    private static void spawn(Player p, LivingEntity e) {
        NMS.getSender().sendSpawnEntity(p, e);
        show(p, e);
    }

    private static Location off(Location loc) {
        loc = loc.clone();
        // Moves 32 blocks along the look direction. For example, a player at x=0 looking along +X
        // puts the wither at x=32.
        loc.add(loc.getDirection().normalize().multiply(32));
        return loc;
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        Player player = event.getPlayer();
        Session session = Session.getSession(player);
        if (session.getVersion() <= 47) {
            event.setCancelled(true);
            WrapperPlayServerBoss boss = new WrapperPlayServerBoss(event.getPacket());
            LivingEntity e = (LivingEntity) session.getMetadata("bossbar.1.8");

            // The packet is already cancelled, so any action other than these four has no effect
            // for these clients.
            switch (boss.getAction()) {
                case ADD -> {
                    if (e != null) {
                        // A new ADD first destroys the wither already shown, so a session shows at
                        // most one.
                        NMS.getSender().sendDestroyEntity(player, e);
                    }
                    session.setMetadata("bossbar.1.8",
                            e = (LivingEntity) NMS.getManager().createEntity(off(player.getLocation()), EntityType.WITHER));
                    // Health is max health times the packet's fraction, with a floor of 0.000001
                    // so an empty bar never sets zero health. For example, a max of 300 and 0.5
                    // gives 150.
                    e.setHealth(Math.max(EntityUtils.getMaxHealth(e) * boss.getHealth(), 0.000001D));
                    e.setCustomName(ChatComponentUtils.jsonToText(boss.getTitle().getJson()));
                    NMS.getManager().setInvisible(e, true);

                    spawn(player, e);
                }
                case REMOVE -> {
                    // The metadata is cleared even when no wither exists, so progress and title
                    // updates are ignored until the next ADD.
                    session.removeMetadata("bossbar.1.8");
                    if (e != null) {
                        NMS.getSender().sendDestroyEntity(player, e);
                    }
                }

                case UPDATE_PCT -> {
                    if (e != null) {
                        e.setHealth(Math.max(EntityUtils.getMaxHealth(e) * boss.getHealth(), 0.000001D));
                        NMS.getSender().sendMetadataEntity(player, e);
                    }
                }

                case UPDATE_NAME -> {
                    if (e != null) {
                        e.setCustomName(ChatComponentUtils.jsonToText(boss.getTitle().getJson()));
                        NMS.getSender().sendMetadataEntity(player, e);
                    }
                }
            }
        }
    }

    public static class Events implements Listener {

        @EventHandler
        public void on(PlayerRespawnEvent e) {
            update(e.getPlayer());
        }

        @EventHandler
        public void on(PlayerChangedWorldEvent e) {
            update(e.getPlayer());
        }

        /**
         * A stored wither is sent to the client again as a new spawn followed by a teleport to the
         * current view position.
         */
        private void update(Player player) {
            Session session = Session.getSession(player);
            LivingEntity e = (LivingEntity) session.getMetadata("bossbar.1.8");
            if (e != null) {
                spawn(session.getPlayer(), e);
            }
        }
    }
}
