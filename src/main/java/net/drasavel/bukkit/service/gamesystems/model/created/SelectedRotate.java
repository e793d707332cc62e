/*
 * Records which stand, and which limb or equipment slot on it, is chosen for rotation in an
 * editing session. The equals overload lets callers test a candidate selection without building a
 * new object.
 */
package net.drasavel.bukkit.service.gamesystems.model.created;

import java.util.Objects;

import net.drasavel.bukkit.service.gamesystems.model.Stand;
import net.drasavel.bukkit.service.gamesystems.model.StandEquipment;
import net.drasavel.bukkit.service.gamesystems.model.StandLimb;

public class SelectedRotate {

    private final StandLimb standLimb;
    private final StandEquipment standEquipment;
    private final Stand stand;

    /**
     * The limb and the equipment slot may each be null; equals treats two nulls as a match.
     */
    public SelectedRotate(Stand stand, StandLimb standLimb, StandEquipment standEquipment) {
        this.standLimb = standLimb;
        this.stand = stand;
        this.standEquipment = standEquipment;
    }

    /**
     * An overload rather than an override of Object.equals. this.stand is compared with equals, so
     * it must be non-null, while the limb and slot go through Objects.equals and are
     * null-tolerant.
     */
    public boolean equals(Stand stand, StandLimb standLimb, StandEquipment equipment) {
        return this.stand.equals(stand) &&
                Objects.equals(this.standLimb, standLimb) &&
                Objects.equals(standEquipment, equipment);
    }

    public Stand getStand() {
        return stand;
    }

    public StandLimb getStandLimb() {
        return standLimb;
    }

}
