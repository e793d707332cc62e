package net.drasavel.bukkit.service.holo;

import net.drasavel.bukkit.api.DefaultHolo;
import net.drasavel.bukkit.api.Holo;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

public class HoloTimer extends BukkitRunnable {

    private final int startTime;
    private int time;

    private Holo holo;

    public HoloTimer(Location location, int startTime) {
        this.startTime = startTime;
        time = startTime;
        holo = new DefaultHolo(location, (startTime - time) / 60 + ":" + ((startTime - time) - ((startTime - time) / 60) * 60));
        HoloService.getInstance().getClientEntityService().registerClientEntity(holo);
        runTaskTimer(HoloService.getInstance().getPlatform().getPlugin(), 0, 20);
    }

    @Override
    public void run() {
        holo.setText((startTime - time) / 60 + ":" + ((startTime - time) - ((startTime - time) / 60) * 60));
        if (time == 0) {
            HoloService.getInstance().getClientEntityService().unregisterClientEntity(holo);
            holo = null;
            cancel();
        }
        time--;
    }
}
