/*
 * Configures a boss that uses FireHit for hits and FireDie for deaths, set when it is constructed.
 */
package net.drasavel.bukkit.test.dungeon.enemys.enemy;

import net.drasavel.bukkit.test.dungeon.enemys.enemy.die.FireDie;
import net.drasavel.bukkit.test.dungeon.enemys.enemy.hit.FireHit;

public class FireManBoss extends Boss {

    public FireManBoss() {
        setHitBehavior(new FireHit());
        setDieBehavior(new FireDie());
    }
}
