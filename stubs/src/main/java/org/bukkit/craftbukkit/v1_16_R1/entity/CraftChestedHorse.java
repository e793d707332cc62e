// Stand-in for CraftBukkit 1.16.1 (host server): CraftChestedHorse, a donkey, mule or llama that may carry a chest.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.entity.ChestedHorse;
import org.bukkit.entity.EntityType;

public class CraftChestedHorse extends CraftLivingEntity implements ChestedHorse {
    private boolean carryingChest;

    public CraftChestedHorse(CraftServer server, EntityType type, UUID uniqueId, Location location) {
        super(server, type, uniqueId, location);
    }

    @Override
    public boolean isCarryingChest() {
        return carryingChest;
    }

    @Override
    public void setCarryingChest(boolean chest) {
        carryingChest = chest;
    }
}
