// Stand-in for the Bukkit API (host server): LightningStrike, a lightning bolt.
package org.bukkit.entity;

public interface LightningStrike extends Entity {
    boolean isEffect();
}
