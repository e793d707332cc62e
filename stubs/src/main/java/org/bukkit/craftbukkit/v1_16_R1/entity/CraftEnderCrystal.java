// Stand-in for CraftBukkit 1.16.1 (host server): CraftEnderCrystal, an end crystal.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EntityType;

public class CraftEnderCrystal extends CraftEntity implements EnderCrystal {
    /**
     * Kept only in this field, not on the server's crystal as CraftBukkit does.
     */
    private boolean showingBottom = true;

    public CraftEnderCrystal(CraftServer server, UUID uniqueId, Location location) {
        super(server, EntityType.ENDER_CRYSTAL, uniqueId, location);
    }

    @Override
    public boolean isShowingBottom() {
        return showingBottom;
    }

    @Override
    public void setShowingBottom(boolean showing) {
        showingBottom = showing;
    }
}
