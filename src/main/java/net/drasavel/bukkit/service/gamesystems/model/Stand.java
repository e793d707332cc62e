/*
 * Wraps one invisible armor stand entity whose state is shown to players by spawn, metadata,
 * equipment, look, teleport and destroy packets sent through NMS. Each stand sits at an offset
 * from a shared anchor location: rotate turns that offset by the anchor's yaw, and setLocation
 * places the entity at the anchor plus the turned offset, adding the stand's own yaw to the
 * anchor's. Overloads that take players update the entity first, then resend the changed data to
 * those players.
 */
package net.drasavel.bukkit.service.gamesystems.model;

import java.util.Collection;
import java.util.stream.Stream;

import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MyEntityType;
import net.drasavel.bukkit.util.NMS;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class Stand {

    private final ArmorStand armorStand;
    /**
     * The stand's own yaw, added to the anchor's yaw in setLocation.
     */
    private float yaw;
    /**
     * Anchor location. setLocation copies into this object rather than replacing it, so references
     * returned by getLocation stay current.
     */
    private final Location location;
    /**
     * offset is the position relative to the anchor before turning. rotate is offset turned by the
     * anchor yaw, and it is what setLocation actually adds.
     */
    private Vector offset, rotate;

    public Stand(Location loc, Vector offset, float yaw) {
        loc = loc.clone();
        this.yaw = yaw;
        armorStand = (ArmorStand) MyEntityType.InvisiblyArmorStand.createNewEntity(loc).getBukkitEntity();
        EulerAngle zero = new EulerAngle(0, 0, 0);
        // All limbs start at zero so later setLimb calls or loaded data fully decide the pose.
        Stream.of(StandLimb.values()).forEach(limb -> limb.setVector(armorStand, zero));
        location = loc;
        this.offset = offset;
        rotate = offset.clone();
        // An anchor yaw of 0 leaves rotate as an unturned copy of offset.
        if (loc.getYaw() != 0) {
            double rad = Math.toRadians(loc.getYaw());
            double cosYaw = Math.cos(rad);
            double sinYaw = Math.sin(rad);
            rotate(loc.getYaw(), cosYaw, sinYaw);
        }
        setLocation(loc);
    }


    public Stand(Stand stand, Location loc, Vector offset, float yaw) {
        // Copies each equipment slot, limb angle and option from stand onto a fresh entity at loc.
        this(loc, offset, yaw);
        for (StandEquipment type : StandEquipment.values())
            setEquipment(type, stand.getEquipment(type));
        for (StandLimb type : StandLimb.values())
            setLimb(type, stand.getLimb(type));
        for (StandOption option : StandOption.values())
            setOption(option, stand.isOption(option));
    }

    public Stand(StandData standData, Location loc, float yaw) {
        // The offset is cloned so this stand never changes the vector held by standData.
        this(loc, standData.getOffset().clone(), yaw);
        standData.getEquipments().forEach((equipment, item) -> equipment.setItem(armorStand, item.clone()));
        standData.getLimbs().forEach((limb, angle) -> limb.setVector(armorStand, angle));
        standData.getOptions().forEach((option, enable) -> option.setEnable(armorStand, enable));
    }


    public void spawn(Player player) {
        // Shows the stand to one player by sending the spawn packet and then its equipment.
        NMS.getSender().sendSpawnEntity(player, armorStand);
        NMS.getSender().sendEquipmentEntity(player, armorStand);
    }

    public void remove(Player player) {
        NMS.getSender().sendDestroyEntity(player, armorStand);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location loc) {
        loc = loc.clone();
        // rotate is not recomputed here, so a new anchor yaw turns the entity but not its offset
        // until rotate is called.
        LocationUtils.setLocation(location, loc);
        loc.setYaw(loc.getYaw() + yaw);
        NMS.getManager().setLocation(armorStand, loc.add(rotate));
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
        // Re-places the entity so the new yaw takes effect at once.
        setLocation(location);
    }

    public void setYaw(Collection<Player> view, float yaw) {
        setYaw(yaw);
        NMS.getSender().sendLookEntity(view, armorStand);
    }

    public void setLocation(Collection<Player> view, Location loc) {
        setLocation(loc);
        NMS.getSender().sendTeleportEntity(view, armorStand);
    }

    // Rotates the offset around the vertical axis by the given yaw
    public void rotate(float yawTo, double cosYaw, double sinYaw) {
        // Stores the new anchor yaw but does not move the entity; the next setLocation applies it.
        location.setYaw(yawTo);
        double old = offset.getX();
        // Turn in the X-Z plane, with cos and sin passed in so one computation serves many stands.
        // Offset (1,0,0) at yaw 90 (cos 0, sin 1) gives rotate (0,0,1), and Y keeps the offset's
        // value.
        rotate.setX(offset.getX() * cosYaw - offset.getZ() * sinYaw);
        rotate.setZ(offset.getZ() * cosYaw + old * sinYaw);
    }

    public void setEquipment(Collection<Player> players, StandEquipment type, ItemStack item) {
        setEquipment(type, item);
        NMS.getSender().sendEquipmentEntity(players, armorStand, type);
    }

    public void setEquipment(StandEquipment type, ItemStack item) {
        type.setItem(armorStand, item);
    }

    public void setLimb(Collection<Player> players, StandLimb type, EulerAngle angle) {
        setLimb(type, angle);
        NMS.getSender().sendMetadataEntity(players, armorStand);
    }

    public void setLimb(StandLimb type, EulerAngle angle) {
        type.setVector(armorStand, angle);
    }

    public EulerAngle getLimb(StandLimb type) {
        return type.getVector(armorStand);
    }

    public ArmorStand getArmorStand() {
        return armorStand;
    }

    public ItemStack getEquipment(StandEquipment type) {
        return type.getItem(armorStand);
    }

    public void setOption(Collection<Player> players, StandOption option, boolean enable) {
        setOption(option, enable);
        NMS.getSender().sendMetadataEntity(players, armorStand);
    }

    public void setOption(StandOption option, boolean enable) {
        option.setEnable(armorStand, enable);
    }

    public boolean isOption(StandOption option) {
        return option.isEnable(armorStand);
    }

    public Vector getOffset() {
        return offset;
    }

    public void setOffset(Vector offset) {
        this.offset = offset;
        // rotate is reset to an unturned copy, so with a non-zero anchor yaw rotate must be called
        // again to turn the new offset.
        rotate = offset.clone();
    }

    public void setOffset(Collection<Player> players, Vector offset) {
        setOffset(offset);
        // Re-places the entity at the same anchor and teleports it for the players.
        setLocation(players, location);
    }

}
