// Stand-in for the Bukkit API (host server): ArmorStand, a stand with poses and equipment.
package org.bukkit.entity;

import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
    EulerAngle getBodyPose();

    void setBodyPose(EulerAngle pose);

    EulerAngle getLeftArmPose();

    void setLeftArmPose(EulerAngle pose);

    EulerAngle getRightArmPose();

    void setRightArmPose(EulerAngle pose);

    EulerAngle getLeftLegPose();

    void setLeftLegPose(EulerAngle pose);

    EulerAngle getRightLegPose();

    void setRightLegPose(EulerAngle pose);

    EulerAngle getHeadPose();

    void setHeadPose(EulerAngle pose);

    boolean hasBasePlate();

    void setBasePlate(boolean basePlate);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean hasArms();

    void setArms(boolean arms);

    boolean isSmall();

    void setSmall(boolean small);

    boolean isMarker();

    void setMarker(boolean marker);
}
