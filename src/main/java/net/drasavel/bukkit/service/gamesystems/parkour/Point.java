package net.drasavel.bukkit.service.gamesystems.parkour;

import java.util.Objects;

import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.util.LocationUtils;

import org.bukkit.Location;

/**
 * A track point. Its type decides the pressure plate placed at it and the text of its hologram.
 */
public class Point {
    private Location loc;
    private Holo holo;
    private PointType type;
    private final ParkourTrack parkourTrack;
    private Point next;
    private int pos;
    /**
     * The type is still null here, so setLoc places no block. The first setType places it.
     */
    public Point(Location loc, ParkourTrack parkourTrack, Point next) {
        setLoc(loc);
        this.parkourTrack = parkourTrack;
        this.next = next;
    }
    public Holo getHolo() {
        return holo;
    }

    public Location getLoc() {
        return loc;
    }

    /**
     * The stored location is snapped with floorCenterBlock. A block is placed only once a type is
     * known.
     */
    public void setLoc(Location loc) {
        this.loc = LocationUtils.floorCenterBlock(loc, false);
        if (holo != null) {
            holo.teleport(loc);
        }
        if (type != null) {
            loc.getBlock().setType(type.getPlate());
        }
    }

    public ParkourTrack getTrack() {
        return parkourTrack;
    }

    public Point getNext() {
        return next;
    }

    public void setNext(Point next) {
        this.next = next;
    }

    public PointType getType() {
        return type;
    }

    /**
     * An unchanged type does nothing, so repeated updatePoints calls do not rebuild holograms; a
     * changed pos is shown by setPos. The hologram text is built here, so pos must be set before
     * the type, as updatePoints does.
     */
    public Point setType(PointType type) {
        if (!Objects.equals(this.type, type)) {
            this.type = type;
            loc.getBlock().setType(type.getPlate());
            if (holo != null) {
                ParkourService.getInstance().getClientEntityService().unregisterClientEntity(holo);
            }
            holo = new DefaultHolo(loc.clone(), type.getHoloText(this));
            ParkourService.getInstance().getClientEntityService().registerClientEntity(holo);
        }
        return this;
    }

    public int getPos() {
        return pos;
    }

    /**
     * A changed pos refreshes the text of an existing hologram, so a DEFAULT point that shifts
     * after an earlier point is removed shows its new number.
     */
    public void setPos(int pos) {
        boolean changed = this.pos != pos;
        this.pos = pos;
        if (changed && holo != null) {
            holo.setText(type.getHoloText(this));
        }
    }
}
