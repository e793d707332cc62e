// Stand-in for the Bukkit API (host server): FishHook, a fishing rod's bobber.
package org.bukkit.entity;

public interface FishHook extends Projectile {
}
