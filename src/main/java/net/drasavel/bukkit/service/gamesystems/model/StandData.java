/*
 * Holds the saved form of one stand (offset, own yaw, equipment, limb angles and options), filled
 * either through chained builder calls or by reading a config section. createNewStand turns it
 * into a live Stand.
 */
package net.drasavel.bukkit.service.gamesystems.model;

import java.util.HashMap;
import java.util.Map;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class StandData {

    /**
     * Null until offset is called or the config constructor runs. Stand clones it, so a builder
     * that never calls offset fails in createNewStand.
     */
    private Vector offset;
    private final Map<StandEquipment, ItemStack> equipments = new HashMap<>();
    private final Map<StandLimb, EulerAngle> limbs = new HashMap<>();
    private final Map<StandOption, Boolean> options = new HashMap<>();
    private float yaw;

    public StandData() {}

    public static StandData builder() {
        return new StandData();
    }

    public StandData offset(Vector offset) {
        this.offset = offset;
        return this;
    }

    public StandData yaw(float yaw) {
        this.yaw = yaw;
        return this;
    }

    public StandData equipment(StandEquipment equipment, ItemStack stack) {
        equipments.put(equipment, stack);
        return this;
    }

    public StandData option(StandOption option, Boolean enable) {
        options.put(option, enable);
        return this;
    }

    public StandData limb(StandLimb limb, EulerAngle angle) {
        limbs.put(limb, angle);
        return this;
    }

    /**
     * path is prepended as-is, so it must end with the separator: "model.stands.a." reads
     * "model.stands.a.offset". An unknown equipment, limb or option name makes valueOf throw and
     * aborts the whole read.
     */
    public StandData(BukkitConfig config, String path) {
        // Offset is stored as "x:y:z", so "0.5:1:0" gives (0.5, 1, 0). A missing key defaults to
        // "0:0:0".
        String[] dataVector = config.getOrSet(path + "offset", "0:0:0").split(":");
        offset = new Vector(
                Double.parseDouble(dataVector[0]),
                Double.parseDouble(dataVector[1]),
                Double.parseDouble(dataVector[2])
        );
        yaw = (float) config.getOrSet(path + "yaw", 0.0).doubleValue();
        for (String equipName : config.getKeys(path + "equipments")) {
            StandEquipment equipment = StandEquipment.valueOf(equipName);
            ItemStack item = config.getItemStack(path + "equipments." + equipName);
            // Empty or air slots are left out of the map, so the stand keeps that slot as it was
            // created.
            if (!ItemStackUtils.isNullOrAir(item)) {
                // CARROT and POTATO items are changed to the materials MaterialUtils returns for
                // CARROT_ITEM and POTATO_ITEM; other types are kept.
                switch (item.getType()) {
                    case CARROT:
                        item.setType(MaterialUtils.getMaterial("CARROT_ITEM"));
                        break;
                    case POTATO:
                        item.setType(MaterialUtils.getMaterial("POTATO_ITEM"));
                        break;
                }
                equipments.put(equipment, item);
            }
        }
        for (String limbName : config.getKeys(path + "limbs")) {
            String[] vecData = config.getOrSet(path + "limbs." + limbName, "0:0:0").split(":");
            StandLimb limb = StandLimb.valueOf(limbName);
            // Angles are stored in degrees and kept in radians, so "90:0:45" becomes (π/2, 0,
            // π/4).
            EulerAngle angle = new EulerAngle(
                    Math.toRadians(Double.parseDouble(vecData[0])),
                    Math.toRadians(Double.parseDouble(vecData[1])),
                    Math.toRadians(Double.parseDouble(vecData[2]))
            );
            limbs.put(limb, angle);
        }
        for (String optionName : config.getKeys(path + "options")) {
            StandOption option = StandOption.valueOf(optionName);
            // An option listed without a value reads as false.
            options.put(option, config.getOrSet(path + "options." + optionName, false));
        }
    }

    public Vector getOffset() {
        return offset;
    }

    /**
     * The live maps are returned, so changes made through them affect stands created afterwards.
     */
    public Map<StandEquipment, ItemStack> getEquipments() {
        return equipments;
    }

    public Map<StandLimb, EulerAngle> getLimbs() {
        return limbs;
    }

    public Map<StandOption, Boolean> getOptions() {
        return options;
    }

    public Stand createNewStand(Location loc) {
        // Passes this data's yaw as the stand's own yaw, with loc as the anchor.
        return new Stand(this, loc, yaw);
    }

}
