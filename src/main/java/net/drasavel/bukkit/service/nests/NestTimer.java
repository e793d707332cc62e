/*
 * Called every tick, it spawns entities for each nest whose spawn-tick value equals a shared
 * counter. The counter runs from zero up to the largest spawn-tick value, then wraps to zero.
 */
package net.drasavel.bukkit.service.nests;

import java.util.Comparator;
import java.util.List;

import net.drasavel.bukkit.service.nests.nests.Nest;

import org.bukkit.scheduler.BukkitRunnable;

class NestTimer extends BukkitRunnable {

    private final List<Nest> nests;
    private final int maxCooldown;
    private int timer = 0;

    NestTimer(List<Nest> nests) {
        this.nests = nests;
        // Computed once, from the list as it is when the timer is built. An empty list gives 0,
        // and the counter then stays at 0.
        this.maxCooldown = nests.stream()
                .max(Comparator.comparingInt(Nest::getSpawnTicks))
                .map(Nest::getSpawnTicks).orElse(0);
    }

    @Override
    public void run() {
        nests.stream()
                .filter(nest -> nest.getSpawnTicks() == timer)
                .forEach(Nest::spawnEntities);

        // The counter wraps after passing maxCooldown, so the cycle lasts maxCooldown + 1 ticks.
        // With nests at 20 and 60, the cycle is 61 ticks, and the 20-tick nest fires once every 61
        // ticks.
        timer++;
        if(timer > maxCooldown)
            timer = 0;
    }
}
