/*
 * Runs a delayed teleport as a once-per-second timer tied to a session; at most one is pending per
 * session, under the metadata key "teleport-task". Each run counts one second, plays countdown
 * sounds and particles, and shows the remaining time. Leaving the starting block or an inactive
 * session aborts the task through stop, which sends the cancel message. Reaching the delay, or
 * being in creative, teleports the player without sending that message.
 */
package net.drasavel.bukkit.util;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Message;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class TeleportTask extends BukkitRunnable {

    private final Session session;
    private final Location playerLocation, location;
    private final String cancelMessage;
    private final int delay;
    private int time;

    private TeleportTask(Session session, Location location, int delay, String cancelMessage){
        this.session = session;
        this.cancelMessage = cancelMessage;
        this.delay = delay;
        this.location = location;
        // The block of this location, taken at creation, is what each run compares against to
        // detect movement.
        this.playerLocation = session.getPlayer().getLocation();
    }

    private TeleportTask(Session session, Location location, int delay){
        this(session, location, delay, "teleport_stop");
    }

    public static void setTask(Session session, @NotNull Location location, int delay, String cancelMessage){
        // The pending task is stopped first, so its player also gets its cancel message before the
        // new countdown replaces it.
        TeleportTask old = (TeleportTask) session.getMetadata("teleport-task");
        if(old != null){
            old.stop();
        }

        TeleportTask teleportTask = new TeleportTask(session, location, delay, cancelMessage);
        // The first run comes after 20 ticks and later runs every 20 ticks, so delay counts runs
        // of about one second each.
        teleportTask.runTaskTimer(LibsPlugin.getInstance(), 20, 20);
        session.setMetadata("teleport-task", teleportTask);
    }

    public static void setTask(Session session, @NotNull Location location, int delay){
        setTask(session, location, delay, "teleport_stop");
    }

    public static void cancelTask(Session session){
        TeleportTask teleportTask = (TeleportTask) session.removeMetadata("teleport-task");
        if(teleportTask != null){
            teleportTask.stop();
        }
    }

    @Override
    public void run() {
        if(!session.isActive()){
            stop();
            return;
        }
        // Comparing block locations ignores movement within the same block, such as turning the
        // head.
        if(!session.getPlayer().getLocation().getBlock().getLocation().equals(playerLocation.getBlock().getLocation())){   //stop
            stop();
        }else{
            time++;

            // The sounds are keyed to the seconds remaining. With delay 10, the ambient sound
            // plays at time 2 and the trigger at time 6. With a delay of 8 or below, the ambient
            // sound never plays.
            if(delay - time == 8){
                session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.BLOCK_PORTAL_AMBIENT, 1,1);
            }else if(delay - time == 4){
                session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.BLOCK_PORTAL_TRIGGER, 1,1);
            }

            WorldUtils.easyParticles(session.getPlayer().getLocation(), Particle.PORTAL,
                    true,
                    0, 1, 0,
                    15, 0.2,0.5,0.2, 1);

            // Creative players teleport on the first run, one second after setTask.
            if(time >= delay || session.getPlayer().getGameMode().equals(GameMode.CREATIVE)){
                // This calls cancel rather than stop, so no cancel message is sent on success; the
                // metadata is removed by hand below.
                cancel();
                Location loc = session.getPlayer().getLocation();

                NMS.getSender().sendWorldEvent(session.getPlayer().getWorld().getPlayers(),
                        2003, // ENDER_EYE
                        loc.getBlockX(), loc.getBlockY()+1, loc.getBlockZ(), 0, false);

                session.removeMetadata("teleport-task");
                session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ITEM_CHORUS_FRUIT_TELEPORT,1,1);
                session.getPlayer().teleport(location);

                NMS.getSender().sendActionBar(session.getPlayer(), Message.getTranslation("teleport_timer_finish", session.getLang()));
            }else{
                // delay minus time is the seconds still to wait, for example 7 after the third run
                // with delay 10.
                NMS.getSender().sendActionBar(session.getPlayer(),
                        Message.getTranslation("teleport_timer",session.getLang(), "%time%", TimeUtils.displaySecond((delay-time), session.getLang())));
            }
        }

    }

    public void stop(){
        // Used for aborts: it tells the player why, then frees the session slot for a new setTask.
        session.sendTranslation(cancelMessage);
        session.removeMetadata("teleport-task");
        cancel();
    }
}
