// Stand-in for the Bukkit API (host server): Damageable item meta, an item's damage.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);

    @Override
    Damageable clone();
}
