/*
 * Shows a countdown on a hologram at a location and refreshes it on each scheduler run, every 20
 * ticks. When it reaches zero it unregisters the hologram. The constructor registers the hologram
 * and schedules the first run with no delay, so creating the object starts the countdown.
 */
package net.drasavel.bukkit.service.gamesystems.holo;

import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

public class HoloBackTimer extends BukkitRunnable {

    private Holo holo;
    private final int startTime;
    private int time;

    public HoloBackTimer(Location location, int time) {
        this.startTime = time;
        this.time = 0;
        // Remaining seconds are shown as minutes:seconds without zero padding. For example, 125 is
        // shown as 2:5.
        this.holo = new DefaultHolo(location, (startTime - this.time) / 60 + ":" + (startTime - this.time - (((startTime - this.time) / 60) * 60)));
        HoloService.getInstance().getClientEntityService().registerClientEntity(holo);
        runTaskTimer(HoloService.getInstance().getPlatform().getPlugin(), 0, 20);
    }

    @Override
    public void run() {
        holo.setText((startTime - time) / 60 + ":" + (startTime - time - (((startTime - time) / 60) * 60)));
        // The text is set before this check, so the last run shows 0:0. A start value of N gives
        // N+1 runs.
        if (time == startTime) {
            cancel();
        }
        time++;
    }

    @Override
    public void cancel() {
        HoloService.getInstance().getClientEntityService().unregisterClientEntity(holo);
        holo = null;
        super.cancel();
    }
}
