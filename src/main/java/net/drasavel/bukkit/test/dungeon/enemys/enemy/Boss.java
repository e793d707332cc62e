/*
 * Builds a boss from two pluggable strategies: performHit and performDie forward the location to
 * the current hit and die behaviors. Subclasses swap these behaviors through protected setters,
 * usually in their constructors.
 */
package net.drasavel.bukkit.test.dungeon.enemys.enemy;

import net.drasavel.bukkit.test.dungeon.enemys.enemy.die.DieBehavior;
import net.drasavel.bukkit.test.dungeon.enemys.enemy.die.NoHaveDie;
import net.drasavel.bukkit.test.dungeon.enemys.enemy.hit.HitBehavior;
import net.drasavel.bukkit.test.dungeon.enemys.enemy.hit.NoHaveHit;

import org.bukkit.Location;

public abstract class Boss {

    private String name;
    /**
     * The no-op defaults mean a boss that sets no behavior still has a non-null hit and die
     * handler.
     */
    private HitBehavior hitBehavior = new NoHaveHit();
    private DieBehavior dieBehavior = new NoHaveDie();

    protected void setHitBehavior(HitBehavior hitBehavior) {
        this.hitBehavior = hitBehavior;
    }

    protected void setDieBehavior(DieBehavior dieBehavior) {
        this.dieBehavior = dieBehavior;
    }

    public void performHit(Location location) {
        hitBehavior.hit(location);
    }

    public void performDie(Location location) {
        dieBehavior.die(location);
    }

}
