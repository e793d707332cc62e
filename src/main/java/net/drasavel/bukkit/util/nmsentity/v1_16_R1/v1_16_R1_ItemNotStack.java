package net.drasavel.bukkit.util.nmsentity.v1_16_R1;

import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMSEntity;
import net.minecraft.server.v1_16_R1.EntityItem;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

/**
 * Dropped item that stays as it is: it never merges with items nearby, moves or despawns, because
 * all of that happens in the tick, which does nothing here.
 */
public class v1_16_R1_ItemNotStack extends EntityItem implements NMSEntity {

    /**
     * The stone stack only fills the constructor; callers set the real item.
     */
    public v1_16_R1_ItemNotStack(Location loc) {
        super(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(), loc.getY(), loc.getZ(),
                CraftItemStack.asNMSCopy(new ItemStack(MaterialUtils.getMaterial("STONE"))));
    }

    @Override
    public void tick() {
    }

}
