// Stand-in for Minecraft 1.16.1 server internals (NMS): an armor stand: its flags and its poses.
package net.minecraft.server.v1_16_R1;

import org.bukkit.entity.ArmorStand;
import org.bukkit.util.EulerAngle;

public class EntityArmorStand extends EntityLiving {
    private static final DataWatcherObject<Byte> ARMOR_STAND_FLAGS = new DataWatcherObject<>(14);
    private static final DataWatcherObject<Vector3f> HEAD_POSE = new DataWatcherObject<>(15);
    private static final DataWatcherObject<Vector3f> BODY_POSE = new DataWatcherObject<>(16);
    private static final DataWatcherObject<Vector3f> LEFT_ARM_POSE = new DataWatcherObject<>(17);
    private static final DataWatcherObject<Vector3f> RIGHT_ARM_POSE = new DataWatcherObject<>(18);
    private static final DataWatcherObject<Vector3f> LEFT_LEG_POSE = new DataWatcherObject<>(19);
    private static final DataWatcherObject<Vector3f> RIGHT_LEG_POSE = new DataWatcherObject<>(20);

    public EntityArmorStand(EntityTypes<? extends EntityArmorStand> type, World world) {
        super(type, world);
        datawatcher.register(ARMOR_STAND_FLAGS, (byte) 0);
        datawatcher.register(HEAD_POSE, new Vector3f(0, 0, 0));
        datawatcher.register(BODY_POSE, new Vector3f(0, 0, 0));
        datawatcher.register(LEFT_ARM_POSE, new Vector3f(-10, 0, -10));
        datawatcher.register(RIGHT_ARM_POSE, new Vector3f(-15, 0, 10));
        datawatcher.register(LEFT_LEG_POSE, new Vector3f(-1, 0, -1));
        datawatcher.register(RIGHT_LEG_POSE, new Vector3f(1, 0, 1));
    }

    /** Also reads the host's flags and poses. */
    @Override
    protected void pull() {
        // The server's stand has no host to read; here the flags and poses come from it, each
        // angle turned from radians to degrees, so an EulerAngle x of π/2 becomes a pose x of 90.
        super.pull();
        ArmorStand stand = (ArmorStand) bukkitEntity;
        flag(1, stand.isSmall());
        flag(4, stand.hasArms());
        flag(8, !stand.hasBasePlate());
        flag(16, stand.isMarker());
        super.setInvisible(!stand.isVisible());
        datawatcher.set(HEAD_POSE, pose(stand.getHeadPose()));
        datawatcher.set(BODY_POSE, pose(stand.getBodyPose()));
        datawatcher.set(LEFT_ARM_POSE, pose(stand.getLeftArmPose()));
        datawatcher.set(RIGHT_ARM_POSE, pose(stand.getRightArmPose()));
        datawatcher.set(LEFT_LEG_POSE, pose(stand.getLeftLegPose()));
        datawatcher.set(RIGHT_LEG_POSE, pose(stand.getRightLegPose()));
    }

    @Override
    protected void push() {
        super.push();
        ArmorStand stand = (ArmorStand) bukkitEntity;
        stand.setSmall(isSmall());
        stand.setArms(hasArms());
        stand.setBasePlate(hasBasePlate());
        stand.setMarker(isMarker());
        stand.setVisible(!isInvisible());
        stand.setHeadPose(angle(getHeadPose()));
        stand.setBodyPose(angle(getBodyPose()));
        stand.setLeftArmPose(angle(getLeftArmPose()));
        stand.setRightArmPose(angle(getRightArmPose()));
        stand.setLeftLegPose(angle(getLeftLegPose()));
        stand.setRightLegPose(angle(getRightLegPose()));
    }

    private static Vector3f pose(EulerAngle angle) {
        return new Vector3f((float) Math.toDegrees(angle.getX()), (float) Math.toDegrees(angle.getY()), (float) Math.toDegrees(angle.getZ()));
    }

    private static EulerAngle angle(Vector3f pose) {
        return new EulerAngle(Math.toRadians(pose.getX()), Math.toRadians(pose.getY()), Math.toRadians(pose.getZ()));
    }

    /** Also shows or hides the host's stand. */
    @Override
    public void setInvisible(boolean invisible) {
        super.setInvisible(invisible);
        if (bukkitEntity != null) ((ArmorStand) bukkitEntity).setVisible(!invisible);
    }

    private boolean flag(int mask) {
        return (datawatcher.get(ARMOR_STAND_FLAGS) & mask) != 0;
    }

    private void flag(int mask, boolean value) {
        byte flags = datawatcher.get(ARMOR_STAND_FLAGS);
        datawatcher.set(ARMOR_STAND_FLAGS, (byte) (value ? flags | mask : flags & ~mask));
    }

    public boolean isSmall() {
        return flag(1);
    }

    /**
     * Like the other flag and pose setters, this changes only the metadata; the host's stand is
     * given it only in push, when the host entity is first made.
     */
    public void setSmall(boolean small) {
        flag(1, small);
    }

    public boolean hasArms() {
        return flag(4);
    }

    public void setArms(boolean arms) {
        flag(4, arms);
    }

    public boolean hasBasePlate() {
        return !flag(8);
    }

    public void setBasePlate(boolean basePlate) {
        flag(8, !basePlate);
    }

    public boolean isMarker() {
        return flag(16);
    }

    public void setMarker(boolean marker) {
        flag(16, marker);
    }

    public Vector3f getHeadPose() {
        return datawatcher.get(HEAD_POSE);
    }

    public void setHeadPose(Vector3f pose) {
        datawatcher.set(HEAD_POSE, pose);
    }

    public Vector3f getBodyPose() {
        return datawatcher.get(BODY_POSE);
    }

    public void setBodyPose(Vector3f pose) {
        datawatcher.set(BODY_POSE, pose);
    }

    public Vector3f getLeftArmPose() {
        return datawatcher.get(LEFT_ARM_POSE);
    }

    public void setLeftArmPose(Vector3f pose) {
        datawatcher.set(LEFT_ARM_POSE, pose);
    }

    public Vector3f getRightArmPose() {
        return datawatcher.get(RIGHT_ARM_POSE);
    }

    public void setRightArmPose(Vector3f pose) {
        datawatcher.set(RIGHT_ARM_POSE, pose);
    }

    public Vector3f getLeftLegPose() {
        return datawatcher.get(LEFT_LEG_POSE);
    }

    public void setLeftLegPose(Vector3f pose) {
        datawatcher.set(LEFT_LEG_POSE, pose);
    }

    public Vector3f getRightLegPose() {
        return datawatcher.get(RIGHT_LEG_POSE);
    }

    public void setRightLegPose(Vector3f pose) {
        datawatcher.set(RIGHT_LEG_POSE, pose);
    }
}
