/*
 * Shows a holo at a location whose text counts elapsed seconds as minutes:seconds. The holo is
 * registered in the constructor, updated once per 20 ticks, and unregistered when the remaining
 * time reaches zero.
 */
package net.drasavel.bukkit.service.gamesystems.holo;

import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

public class HoloTimer extends BukkitRunnable {

    private Holo   holo;
    private final int  startTime;
    private int    time;

    public HoloTimer(Location loc, int time) {
        this.startTime = time;
        this.time = time;
        // Elapsed time is startTime minus time. With startTime 90 and time 25, the text is "1:5",
        // because seconds are not zero-padded. At construction it reads "0:0".
        this.holo = new DefaultHolo(loc, (startTime - time) / 60 + ":" + (startTime - time - (((startTime - time) / 60) *60)));
        HoloService.getInstance().getClientEntityService().registerClientEntity(holo);
        this.runTaskTimer(HoloService.getInstance().getPlatform().getPlugin(), 0, 20);
    }

    @Override
    public void run() {
        holo.setText((startTime - time) / 60 + ":" + (startTime - time - (((startTime - time) / 60) *60)));
        // At zero, cancel unregisters the holo before the Bukkit task stops.
        if(time == 0){
            this.cancel();
        }
        time--;
    }


    @Override
    public void cancel(){
        HoloService.getInstance().getClientEntityService().unregisterClientEntity(holo);
        this.holo = null;
        super.cancel();
    }

}
