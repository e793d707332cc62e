// Stand-in for CraftBukkit 1.16.1 (host server): CraftLightningStrike, a lightning bolt.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;

public class CraftLightningStrike extends CraftEntity implements LightningStrike {
    public CraftLightningStrike(CraftServer server, UUID uniqueId, Location location) {
        super(server, EntityType.LIGHTNING, uniqueId, location);
    }

    @Override
    public boolean isEffect() {
        // Always false here, unlike CraftBukkit, which reports the strike's own flag.
        return false;
    }
}
