/*
 * Exposes five boolean armor stand flags through a shared isEnable and setEnable pair, so a flag
 * can be read or toggled by enum value. Four constants pass the boolean straight through to
 * Bukkit. INVISIBLE inverts it, because Bukkit stores visibility rather than invisibility.
 */
package net.drasavel.bukkit.service.gamesystems.model;

import org.bukkit.entity.ArmorStand;

public enum StandOption {

    /**
     * Enabled here means hidden. setEnable(stand, true) calls setVisible(false), and isEnable then
     * returns !false, which is true, so the pair still round-trips.
     */
    INVISIBLE {
        @Override
        public boolean isEnable(ArmorStand armorStand) {
            return !armorStand.isVisible();
        }

        @Override
        public void setEnable(ArmorStand armorStand, boolean enable) {
            armorStand.setVisible(!enable);
        }
    }, SHOW_ARMS {
        @Override
        public boolean isEnable(ArmorStand armorStand) {
            return armorStand.hasArms();
        }

        @Override
        public void setEnable(ArmorStand armorStand, boolean enable) {
            armorStand.setArms(enable);
        }
    }, PLATE {
        @Override
        public boolean isEnable(ArmorStand armorStand) {
            return armorStand.hasBasePlate();
        }

        @Override
        public void setEnable(ArmorStand armorStand, boolean enable) {
            armorStand.setBasePlate(enable);
        }
    }, SMALL {
        @Override
        public boolean isEnable(ArmorStand armorStand) {
            return armorStand.isSmall();
        }

        @Override
        public void setEnable(ArmorStand armorStand, boolean enable) {
            armorStand.setSmall(enable);
        }
    }, MARKER {
        @Override
        public boolean isEnable(ArmorStand armorStand) {
            return armorStand.isMarker();
        }

        @Override
        public void setEnable(ArmorStand armorStand, boolean enable) {
            armorStand.setMarker(enable);
        }
    };


    /**
     * Reports whether this flag is currently on for the stand, in this enum's sense of "on".
     */
    public abstract boolean isEnable(ArmorStand armorStand);

    /**
     * Turns this flag on or off on the stand.
     */
    public abstract void setEnable(ArmorStand armorStand, boolean enable);

}
