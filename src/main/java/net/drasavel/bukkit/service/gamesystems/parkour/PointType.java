/*
 * Gives each role a point can play its plate block and its hologram text. START and FINISH both
 * use a gold plate and show the track name, while DEFAULT uses an iron plate and shows the
 * checkpoint number read from the point's pos.
 */
package net.drasavel.bukkit.service.gamesystems.parkour;

import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Material;

public enum PointType {
    START(MaterialUtils.getMaterial("GOLD_PLATE")) {
        @Override
        public Message getHoloText(Point point) {
            return new Message("parkour_start_holo", "%name%", point.getTrack().getName());
        }
    }, DEFAULT(MaterialUtils.getMaterial("IRON_PLATE")) {
        @Override
        public Message getHoloText(Point point) {
            return new Message("parkour_checkpoint_holo", "%number%", String.valueOf(point.getPos()));
        }
    }, FINISH(MaterialUtils.getMaterial("GOLD_PLATE")) {
        @Override
        public Message getHoloText(Point point) {
            return new Message("parkour_finish_holo", "%name%", point.getTrack().getName());
        }
    };
    private final Material plate;

    PointType(Material plate) {
        this.plate = plate;
    }

    public Material getPlate() {
        return plate;
    }

    public abstract Message getHoloText(Point point);
}
