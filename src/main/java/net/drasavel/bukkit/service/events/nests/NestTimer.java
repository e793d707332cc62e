/*
 * Runs once per tick and counts ticks in a cycle from 0 up to the largest spawn tick of the nests.
 * Each nest spawns its entities when the count equals its own spawn tick. With a largest spawn
 * tick of 20 the count runs 0 to 20 and wraps, so a nest with 20 spawns every 21 runs.
 */
package net.drasavel.bukkit.service.events.nests;

import java.util.Comparator;
import java.util.List;

import net.drasavel.bukkit.service.events.nests.nests.Nest;

import org.bukkit.scheduler.BukkitRunnable;

class NestTimer extends BukkitRunnable {
    /**
     * Shared with NestsService, so nests added later are seen by run. maxCooldown is fixed here,
     * so such nests spawn only if their tick lies within 0 to maxCooldown.
     */
    private final List<Nest> nests;
    private final int maxCooldown;
    private int timer;

    NestTimer(List<Nest> nests) {
        this.timer = 0;
        this.nests = nests;
        // With no nests the maximum is 0 and the count stays at 0.
        this.maxCooldown = nests.stream().max(Comparator.comparingInt(Nest::getSpawnTicks))
                .map(Nest::getSpawnTicks)
                .orElse(0);
    }

    public void run() {
        nests.stream().filter((nest) -> nest.getSpawnTicks() == this.timer).forEach(Nest::spawnEntities);
        timer += 1;
        if (timer > maxCooldown) {
            timer = 0;
        }
    }
}
