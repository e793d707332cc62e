// Stand-in for CraftBukkit 1.16.1 (host server): CraftArmorStand, an armour stand's poses and flags.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.util.EulerAngle;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    private EulerAngle bodyPose = EulerAngle.ZERO;
    private EulerAngle headPose = EulerAngle.ZERO;
    private EulerAngle leftArmPose = new EulerAngle(Math.toRadians(-10), 0, Math.toRadians(-10));
    private EulerAngle rightArmPose = new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10));
    private EulerAngle leftLegPose = new EulerAngle(Math.toRadians(-1), 0, Math.toRadians(-1));
    private EulerAngle rightLegPose = new EulerAngle(Math.toRadians(1), 0, Math.toRadians(1));
    private boolean basePlate = true;
    private boolean visible = true;
    private boolean arms;
    private boolean small;
    private boolean marker;

    public CraftArmorStand(CraftServer server, UUID uniqueId, Location location) {
        super(server, EntityType.ARMOR_STAND, uniqueId, location);
    }

    @Override
    public EulerAngle getBodyPose() {
        return bodyPose;
    }

    @Override
    public void setBodyPose(EulerAngle pose) {
        bodyPose = pose;
    }

    @Override
    public EulerAngle getLeftArmPose() {
        return leftArmPose;
    }

    @Override
    public void setLeftArmPose(EulerAngle pose) {
        leftArmPose = pose;
    }

    @Override
    public EulerAngle getRightArmPose() {
        return rightArmPose;
    }

    @Override
    public void setRightArmPose(EulerAngle pose) {
        rightArmPose = pose;
    }

    @Override
    public EulerAngle getLeftLegPose() {
        return leftLegPose;
    }

    @Override
    public void setLeftLegPose(EulerAngle pose) {
        leftLegPose = pose;
    }

    @Override
    public EulerAngle getRightLegPose() {
        return rightLegPose;
    }

    @Override
    public void setRightLegPose(EulerAngle pose) {
        rightLegPose = pose;
    }

    @Override
    public EulerAngle getHeadPose() {
        return headPose;
    }

    @Override
    public void setHeadPose(EulerAngle pose) {
        headPose = pose;
    }

    @Override
    public boolean hasBasePlate() {
        return basePlate;
    }

    @Override
    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean hasArms() {
        return arms;
    }

    @Override
    public void setArms(boolean arms) {
        this.arms = arms;
    }

    @Override
    public boolean isSmall() {
        return small;
    }

    @Override
    public void setSmall(boolean small) {
        this.small = small;
    }

    @Override
    public boolean isMarker() {
        return marker;
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    @Override
    public net.minecraft.server.v1_16_R1.EntityArmorStand getHandle() {
        return (net.minecraft.server.v1_16_R1.EntityArmorStand) super.getHandle();
    }
}
