/*
 * Gives each of six posable parts of an armor stand one pair of methods that read and write its
 * pose as an EulerAngle, each delegating to the matching ArmorStand pose accessor. Callers pick a
 * part by constant and never branch on which accessor to call.
 */
package net.drasavel.bukkit.service.model;

import org.bukkit.entity.ArmorStand;
import org.bukkit.util.EulerAngle;

public enum StandLimb {
	HEAD {
		@Override
		public void setVector(ArmorStand stand, EulerAngle angle) {
			stand.setHeadPose(angle);
		}
		
		@Override
		public EulerAngle getVector(ArmorStand stand) {
			return stand.getHeadPose();
		}
	},	BODY {
		@Override
		public void setVector(ArmorStand stand, EulerAngle angle) {
			stand.setBodyPose(angle);
		}
		
		@Override
		public EulerAngle getVector(ArmorStand stand) {
			return stand.getBodyPose();
		}
	},	RIGHT_ARM {
		@Override
		public void setVector(ArmorStand stand, EulerAngle angle) {
			stand.setRightArmPose(angle);
		}
		
		@Override
		public EulerAngle getVector(ArmorStand stand) {
			return stand.getRightArmPose();
		}
	},	LEFT_ARM {
		@Override
		public void setVector(ArmorStand stand, EulerAngle angle) {
			stand.setLeftArmPose(angle);
		}
		
		@Override
		public EulerAngle getVector(ArmorStand stand) {
			return stand.getLeftArmPose();
		}
	},	RIGHT_LEG {
		@Override
		public void setVector(ArmorStand stand, EulerAngle angle) {
			stand.setRightLegPose(angle);
		}
		
		@Override
		public EulerAngle getVector(ArmorStand stand) {
			return stand.getRightLegPose();
		}
	},	LEFT_LEG {
		@Override
		public void setVector(ArmorStand stand, EulerAngle angle) {
			stand.setLeftLegPose(angle);
		}
		
		@Override
		public EulerAngle getVector(ArmorStand stand) {
			return stand.getLeftLegPose();
		}
	};
	
	/**
	 * Replaces the whole pose of this part in one call. Bukkit's EulerAngle is immutable, so code
	 * that changes one axis must read getVector, derive a new angle from it and pass that angle
	 * here.
	 */
	public abstract void setVector(ArmorStand stand, EulerAngle angle);
	public abstract EulerAngle getVector(ArmorStand armorStand);
}
