/*
 * A named world effect replayed at a location. Each tick() call advances a counter; once the
 * counter reaches delay, the effect plays with data value i and the counter restarts.
 */
package net.drasavel.bukkit.service.utils.playeffect;

import org.bukkit.Effect;
import org.bukkit.Location;

public class PlayEffect {
  private Effect effect;
  private int i;
  private Location location;
  private final String key;
  private int delay;
  private int tick = 0;

  public PlayEffect(String key, Effect effect, int i, Location location, int delay) {
    this.effect = effect;
    this.key = key;
    this.i = i;
    this.delay = delay;
    this.location = location;
  }

  public void tick() {
    // The old value is compared, so with a delay of 20 the effect plays on the 21st call and then
    // every 21 calls.
    if (this.tick++ == this.delay) {
      this.tick = 0;
      this.location.getWorld().playEffect(this.location, this.effect, this.i);
    }

  }

  public Effect getEffect() {
    return this.effect;
  }

  public void setEffect(Effect effect) {
    this.effect = effect;
  }

  public int getDelay() {
    return this.delay;
  }

  public void setDelay(int delay) {
    // Resetting the counter keeps a lowered delay reachable; a counter already past the new delay
    // would not match again.
    this.tick = 0;
    this.delay = delay;
  }

  public String getKey() {
    return this.key;
  }

  public Location getLocation() {
    return this.location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public int getI() {
    return this.i;
  }

  public void setI(int i) {
    this.i = i;
  }
}
