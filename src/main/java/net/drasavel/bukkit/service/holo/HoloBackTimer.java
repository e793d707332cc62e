/*
 * Shows a countdown hologram that goes from the given number of seconds down to 0:0, one step
 * every 20 ticks, then unregisters itself and cancels. The text is minutes and unpadded seconds,
 * so 125 shows as 2:5 (125/60 is 2, and 125-120 is 5).
 */
package net.drasavel.bukkit.service.holo;

import net.drasavel.bukkit.api.DefaultHolo;
import net.drasavel.bukkit.api.Holo;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

public class HoloBackTimer extends BukkitRunnable {

    private final int startTime;
    private int time;

    private Holo holo;

    public HoloBackTimer(Location location, int time) {
        this.startTime = time;
        this.time = 0;
        // Here time is the constructor parameter, not the field, so startTime - time is zero and
        // the first text is 0:0. The first run, scheduled with no delay, overwrites it.
        holo = new DefaultHolo(location, (startTime - time) / 60 + ":" + ((startTime - time) - ((startTime - time) / 60) * 60));
        HoloService.getInstance().getClientEntityService().registerClientEntity(holo);
        runTaskTimer(HoloService.getInstance().getPlatform().getPlugin(), 0, 20);
    }

    @Override
    public void run() {
        holo.setText((startTime - time) / 60 + ":" + ((startTime - time) - ((startTime - time) / 60) * 60));
        // The check comes after setText, so 0:0 is shown once before the hologram is removed.
        if (time == startTime) {
            HoloService.getInstance().getClientEntityService().unregisterClientEntity(holo);
            holo = null;
            cancel();
        }
        time++;
    }
}
