/*
 * One entry from special_status_types: a named group of predefined statuses, with the menu slot
 * and icon for its GUI item. SpecialStatusService fills its statuses list after construction, and
 * its name also forms its GUI key and its description translation key.
 */
package net.drasavel.bukkit.service.specialstatus;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class SpecialStatusType {
    private final int id;
    private final String name;
    /**
     * Filled in database row order; index 0 serves as the default and as the hint status
     * elsewhere.
     */
    private final List<SpecialStatus> statuses = new LinkedList<>();
    private final int guiX;
    private final int guiY;
    private final ItemStack icon;

    public SpecialStatusType(int id, String name, int guiX, int guiY, ItemStack icon) {
        this.id = id;
        this.name = name;
        this.guiX = guiX;
        this.guiY = guiY;
        this.icon = icon;
    }

    public List<SpecialStatus> getStatuses() {
        return statuses;
    }

    int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SpecialStatus getStatusById(int id) {
        // Linear search by id that returns null when the id is not among the loaded statuses.
        return this.statuses.stream().filter(status -> status.getId() == id).findFirst().orElse(null);
    }

    public int getGuiX() {
        return guiX;
    }

    public int getGuiY() {
        return guiY;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public String getGuiKey() {
        // For example, a type named "join" yields "special.status.join".
        return "special.status." + name;
    }

    public String getDescKey() {
        return "special.status.action." + name;
    }


}
