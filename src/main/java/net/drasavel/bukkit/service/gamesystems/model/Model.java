/*
 * Model is a client-side model: a group of stands placed around one shared location and shown only
 * to the players in its view set. Spawning and removing a model for a session adds or drops that
 * player in the view and forwards the call to every stand. Moving the model rotates the stands
 * when the yaw changes, then re-anchors each stand and sends one batch of teleport packets to all
 * viewers. The model can also write each stand's offset, yaw, equipment, limb angles and options
 * into a config section, with each stand under its own index.
 */
package net.drasavel.bukkit.service.gamesystems.model;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.cliententity.ClientEntity;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.NMS;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class Model implements ClientEntity {
    private final static Logger log = Logger.getLogger(Model.class.getName());
    private final Location location;
    /**
     * Backed by a WeakHashMap, so a player who is no longer strongly referenced drops out of the
     * view without an explicit remove.
     */
    private Collection<Player> view = Collections.newSetFromMap(new WeakHashMap<>());
    private final List<Stand> stands;
    private final String name;

    /**
     * Uses the given list as is, so later addStand and removeStand calls change the caller's list
     * too.
     */
    public Model(Location location, List<Stand> stands, String name) {
        this.location = location;
        this.stands = stands;
        this.name = name;
    }

    public Model(Location location, String name) {
        this.location = location;
        this.name = name;
        stands = new LinkedList<>();
    }


    public String getName() {
        return name;
    }

    /**
     * Adds the player to the view before spawning the stands, so a later addStand or setLocation
     * also reaches this player.
     */
    @Override
    public void spawn(Session session) {
        view.add(session.getPlayer());
        stands.forEach(standObject -> standObject.spawn(session.getPlayer()));

    }

    @Override
    public void remove(Session session) {
        view.remove(session.getPlayer());
        stands.forEach(standObject -> standObject.remove(session.getPlayer()));
    }

    public List<Stand> getStands() {
        return stands;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    /**
     * The stored Location object is updated in place rather than replaced, so any other holder of
     * that reference sees the new coordinates. Rotation runs only when the yaw really changes; for
     * yaw 90 the radians are about 1.5708, cos is 0 and sin is 1, and these are worked out once
     * and shared by every stand.
     */
    public void setLocation(Location loc) {
        if (location.getYaw() != loc.getYaw()) {
            float yaw = loc.getYaw();
            double rad = Math.toRadians(yaw);
            double cosYaw = Math.cos(rad);
            double sinYaw = Math.sin(rad);
            stands.forEach(standObject -> standObject.rotate(yaw, cosYaw, sinYaw));
        }
        LocationUtils.setLocation(location, loc);
        // Pitch is forced to 0 so the stands never inherit the caller's look-up or look-down tilt.
        location.setPitch(0);

        stands.forEach(standObject -> {
            standObject.setLocation(location);
            // Packets are queued without flushing, so each viewer gets all stand teleports in one
            // flush below rather than one flush per stand.
            NMS.getSender().sendTeleportEntityNotFlush(view, standObject.getArmorStand());

        });
        NMS.getSender().flush(view);
    }


    public Collection<Player> getView() {
        return view;
    }

    /**
     * Replaces the set itself; a set passed in here does not get the weak-reference behaviour of
     * the default one.
     */
    public void setView(Collection<Player> view) {
        this.view = view;
    }

    public void addStand(Stand stand) {
        stands.add(stand);
        // Current viewers get the new stand at once, without having to respawn the whole model.
        view.forEach(stand::spawn);
    }

    public void removeStand(Stand stand) {
        stands.remove(stand);
        view.forEach(stand::remove);
    }

    /**
     * Returns the first stand whose armor stand has this entity id, or null if no stand matches.
     */
    public Stand getStandByEntityId(int id) {
        return stands.stream().filter(stand -> stand.getArmorStand().getEntityId() == id).findFirst().orElse(null);
    }

    public void save(BukkitConfig config, String path) {
        // The section is set to null before any stand is written, so the indices under it come
        // only from this pass.
        config.set(path, null);
        int i = 0;
        for (Stand stand : getStands()) {
            // Each stand gets its own index, for example path "m" gives "m.0.", "m.1." and so on.
            // The index is incremented before the try block, so a stand that throws still uses up
            // its number.
            final String pathStand = path + "." + i++ + ".";

            try {
                Vector offset = stand.getOffset();
                // Offset is stored as one "x:y:z" string, for example "1.5:0.0:-2.0".
                config.set(pathStand + "offset", offset.getX() + ":" + offset.getY() + ":" + offset.getZ());
                config.set(pathStand + "yaw", (double) stand.getYaw());

                for (StandEquipment equipment : StandEquipment.values()) {
                    ItemStack item = stand.getEquipment(equipment);
                    // Empty or air slots are not written, so a slot missing from the config means
                    // it holds nothing.
                    if (!ItemStackUtils.isNullOrAir(item)) {
                        config.set(pathStand + "equipments." + equipment.name(), item);

                    }
                }

                for (StandLimb limb : StandLimb.values()) {
                    EulerAngle angle = stand.getLimb(limb);
                    // Limb angles are held in radians but saved as whole degrees, for example an X
                    // angle of 1.5708 rad is saved as 90.
                    config.set(pathStand + "limbs." + limb.name(), Math.round(Math.toDegrees(angle.getX())) + ":" + Math.round(Math.toDegrees(angle.getY())) + ":" + Math.round(Math.toDegrees(angle.getZ())));

                }

                for (StandOption option : StandOption.values()) {
                    config.set(pathStand + "options." + option.name(), stand.isOption(option));

                }
            } catch (Exception e) {
                log.severe(String.format("Ошибка загрузки параметра %s", pathStand));
                e.printStackTrace();
            }
        }
    }
}
