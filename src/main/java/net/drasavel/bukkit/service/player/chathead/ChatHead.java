/*
 * Shows a chat message as a floating name above its sender, using an invisible armor stand that is
 * sent only to nearby players. The constructor fixes the viewer set, spawns the stand for those
 * viewers, and cancels any earlier head stored in the sender's "chat" session metadata. start
 * schedules run every update-tick ticks. run teleports the stand after the sender when they move,
 * and cancel sends a destroy packet and clears the metadata. With no viewers, the constructor
 * returns early, leaving type and last null; start then schedules nothing, so run and cancel are
 * never reached.
 */
package net.drasavel.bukkit.service.player.chathead;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

import java.util.Collection;
import java.util.HashSet;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.MyEntityType;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ChatHead extends BukkitRunnable {
    /**
     * Supplies distance, tick period and update count. getUpdates() is read on every run, so a
     * config reload affects heads that are already running.
     */
    private final ChatHeadService chatHeadService;

    private static final ProtocolManager manager = ProtocolLibrary.getProtocolManager();
    /**
     * Null when nobody was in range.
     */
    private ArmorStand type;
    private final Session settings;

    private int tick = 0;

    /**
     * Viewers are fixed at construction. Players who come into range later never see this head,
     * and every packet goes only to this set.
     */
    private final Collection<Player> view = new HashSet<>();

    /**
     * Last position sent to viewers, already raised by 0.3.
     */
    private Location last;

    public ChatHead(Session settings, String message, Collection<Player> players, ChatHeadService chatHeadService) {
        Player player = settings.getPlayer();
        this.settings = settings;
        this.chatHeadService = chatHeadService;


        int distance = chatHeadService.getDistance();

        Location location = player.getLocation();
        for (Player pl : players) {
            // The sender is skipped, so they never see their own head.
            if (pl.equals(player)) {
                continue;
            }
            // The world check comes first because Location.distance throws for locations in
            // different worlds.
            if (pl.getWorld().equals(player.getWorld())
                    && pl.getLocation().distance(location) <= distance) {
                view.add(pl);
            }
        }
        // Returning here creates no stand and leaves any previous head in "chat" metadata running.
        if(view.size() == 0) {
            return;
        }

        last = location.add(0, 0.3, 0);
        type = (ArmorStand) MyEntityType.InvisiblyArmorStand
                .createNewEntity(last).getBukkitEntity();
        type.setCustomNameVisible(true);
        type.setCustomName(message);

        NMS.getSender().sendSpawnEntity(view, type);

        // removeMetadata returns the previous head, and cancelling it destroys that head for its
        // viewers. Removing before setMetadata matters: the old head's cancel also removes "chat",
        // and running it after the set would erase this new head.
        BukkitRunnable run = (BukkitRunnable) this.settings.removeMetadata("chat");
        if(run != null)
        {
            run.cancel();
        }
        settings.setMetadata("chat", this);

    }

    private void broadcast(PacketContainer container) {
        for (Player send : view) {
            PlayerUtils.sendPacket(send, container);
        }
    }

    @Override
    public void run() {

        // Pitch and yaw are copied from last so that equals compares only position. A sender who
        // only turns their head triggers no packet.
        Location loc = this.settings.getPlayer().getLocation().add(0, 0.3, 0);
        loc.setPitch(this.last.getPitch());
        loc.setYaw(this.last.getYaw());
        if (!this.last.equals(loc)) {
            this.last = loc;
            // Moves the client-side stand with a teleport packet that carries the entity id and
            // the new x, y and z.
            PacketContainer container = manager
                    .createPacket(PacketType.Play.Server.ENTITY_TELEPORT);
            container.getIntegers().write(0, this.type.getEntityId());
            StructureModifier<Double> doubles = container.getDoubles();
            doubles.write(0, this.last.getX());
            doubles.write(1, this.last.getY());
            doubles.write(2, this.last.getZ());
            container.getBooleans().write(0, true);
            broadcast(container);
        }
        // Post-increment compares before counting. With updates 30 and update-tick 3, the head is
        // cancelled on the 31st run, 90 ticks after start. A negative value is never matched.
        if(tick++ == this.chatHeadService.getUpdates()) {
            cancel();
        }
    }


    @Override
    public void cancel() {
        // The destroy packet goes to the same viewer set that received the spawn.
        this.settings.removeMetadata("chat");
        PacketContainer container = manager
                .createPacket(PacketType.Play.Server.ENTITY_DESTROY);
        container.getIntegerArrays().write(0, new int[]{this.type.getEntityId()});
        broadcast(container);
        try {
            // BukkitRunnable.cancel throws if the task was never scheduled. That exception is
            // printed, not propagated, after the destroy packet has already gone out.
            super.cancel();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void start() {
        if(view.size() != 0)
        {
            // Runs first with no delay, then every update-tick ticks.
            runTaskTimer(LibsPlugin.getInstance(),0, this.chatHeadService.getUpdateTick());
        }
    }
}
