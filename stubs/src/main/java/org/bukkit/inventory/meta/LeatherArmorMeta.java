// Stand-in for the Bukkit API (host server): LeatherArmorMeta, dyed leather armour's colour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {
    Color getColor();

    void setColor(Color color);

    @Override
    LeatherArmorMeta clone();
}
