/*
 * Exposes five boolean display flags of an armor stand as constants with a matching read and
 * write, so a flag can be toggled generically with setEnable(stand, !isEnable(stand)).
 */
package net.drasavel.bukkit.service.model;

import org.bukkit.entity.ArmorStand;

public enum StandOption {
	/**
	 * Stored inverted: enabling INVISIBLE calls setVisible(false). For example, on a visible stand
	 * isEnable returns false, and setEnable(stand, true) then hides it. Both methods invert, so
	 * the toggle pattern still holds.
	 */
	INVISIBLE() {
		@Override
		public boolean isEnable(ArmorStand armorStand) {
			return !armorStand.isVisible();
		}
		
		@Override
		public void setEnable(ArmorStand armorStand, boolean enable) {
			armorStand.setVisible(!enable);
		}
	}, SHOW_ARMS() {
		@Override
		public boolean isEnable(ArmorStand armorStand) {
			return armorStand.hasArms();
		}
		
		@Override
		public void setEnable(ArmorStand armorStand, boolean enable) {
			armorStand.setArms(enable);
		}
	}, PLATE() {
		@Override
		public boolean isEnable(ArmorStand armorStand) {
			return armorStand.hasBasePlate();
		}
		
		@Override
		public void setEnable(ArmorStand armorStand, boolean enable) {
			armorStand.setBasePlate(enable);
		}
	}, SMALL() {
		@Override
		public boolean isEnable(ArmorStand armorStand) {
			return armorStand.isSmall();
		}
		
		@Override
		public void setEnable(ArmorStand armorStand, boolean enable) {
			armorStand.setSmall(enable);
		}
	}, MARKER() {
		@Override
		public boolean isEnable(ArmorStand armorStand) {
			return armorStand.isMarker();
		}
		
		@Override
		public void setEnable(ArmorStand armorStand, boolean enable) {
			armorStand.setMarker(enable);
		}
	};
	
	public abstract boolean isEnable(ArmorStand armorStand);
	public abstract void setEnable(ArmorStand armorStand, boolean enable);
}
