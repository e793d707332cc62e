package net.drasavel.bukkit.service.model.created;

import java.util.Objects;

import net.drasavel.bukkit.service.model.Stand;
import net.drasavel.bukkit.service.model.StandEquipment;
import net.drasavel.bukkit.service.model.StandLimb;

/**
 * Records which stand, and which limb and equipment slot of it, are chosen for rotating;
 * CreatedModel holds at most one at a time.
 */
public class SelectedRotate {
	private final StandLimb standLimb;
	private final StandEquipment standEquipment;
	private final Stand stand;
	
	public SelectedRotate(Stand stand, StandLimb standLimb, StandEquipment standEquipment) {
		this.standLimb = standLimb;
		this.stand = stand;
		this.standEquipment = standEquipment;
	}
	
	/**
	 * Overload, not Object.equals, so hashing is untouched. The stand must be non-null here, but
	 * limb and equipment compare null-safely, so a null slot matches only a null argument.
	 */
	public boolean equals(Stand stand, StandLimb standLimb, StandEquipment equipment) {
		return this.stand.equals(stand) && Objects.equals(this.standLimb, standLimb) && Objects.equals(standEquipment, equipment);
	}
	
	public Stand getStand() {
		return stand;
	}
	
	public StandLimb getStandLimb() {
		return standLimb;
	}

}
