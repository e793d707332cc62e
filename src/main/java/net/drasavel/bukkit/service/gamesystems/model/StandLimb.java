/*
 * Maps each posable part of an armor stand to the Bukkit pose getter and setter for that part, so
 * a part can be chosen as a value and rotated without a switch. Each constant overrides both
 * abstract methods with the matching ArmorStand pose call. Bukkit EulerAngle values are in radians
 * and immutable.
 */
package net.drasavel.bukkit.service.gamesystems.model;

import org.bukkit.entity.ArmorStand;
import org.bukkit.util.EulerAngle;

public enum StandLimb {

    /**
     * HEAD and BODY use the head and body pose methods; the four constants after them each cover
     * one arm or leg.
     */
    HEAD {
        @Override
        public void setVector(final ArmorStand stand, final EulerAngle angle) {
            stand.setHeadPose(angle);
        }

        @Override
        public EulerAngle getVector(final ArmorStand stand) {
            return stand.getHeadPose();
        }
    },
    BODY {
        @Override
        public void setVector(final ArmorStand stand, final EulerAngle angle) {
            stand.setBodyPose(angle);
        }

        @Override
        public EulerAngle getVector(final ArmorStand stand) {
            return stand.getBodyPose();
        }
    },
    RIGHT_ARM {
        @Override
        public void setVector(final ArmorStand stand, final EulerAngle angle) {
            stand.setRightArmPose(angle);
        }

        @Override
        public EulerAngle getVector(final ArmorStand stand) {
            return stand.getRightArmPose();
        }
    },
    LEFT_ARM {
        @Override
        public void setVector(final ArmorStand stand, final EulerAngle angle) {
            stand.setLeftArmPose(angle);
        }

        @Override
        public EulerAngle getVector(final ArmorStand stand) {
            return stand.getLeftArmPose();
        }
    },
    RIGHT_LEG {
        @Override
        public void setVector(final ArmorStand stand, final EulerAngle angle) {
            stand.setRightLegPose(angle);
        }

        @Override
        public EulerAngle getVector(final ArmorStand stand) {
            return stand.getRightLegPose();
        }
    },
    LEFT_LEG {
        @Override
        public void setVector(final ArmorStand stand, final EulerAngle angle) {
            stand.setLeftLegPose(angle);
        }

        @Override
        public EulerAngle getVector(final ArmorStand stand) {
            return stand.getLeftLegPose();
        }
    };


    /**
     * Replaces the whole pose of this part. To change one axis, read it with getVector, derive a
     * new angle and set it back: for example, getVector(stand).add(0.5, 0, 0) yields the old angle
     * turned half a radian on x, which setVector then applies.
     */
    public abstract void setVector(ArmorStand stand, EulerAngle angle);

    /**
     * Returns the part's current pose as the stand reports it.
     */
    public abstract EulerAngle getVector(ArmorStand stand);

}
