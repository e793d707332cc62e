// Stand-in for the Bukkit API (host server): EnderCrystal, an end crystal.
package org.bukkit.entity;

public interface EnderCrystal extends Entity {
    boolean isShowingBottom();

    void setShowingBottom(boolean showing);
}
