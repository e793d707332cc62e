/*
 * Runs as a Bukkit task that updates the New Year gift hologram on each run. Before the gift date,
 * it shows a green countdown built from the service's formatted time. Once dateFinish is true, the
 * first run plays a star burst at the chest and starts the New Year track for everyone online.
 * Later runs only add online players who are not yet listening, and every run after the date sets
 * the gift text.
 */
package net.drasavel.bukkit.service.events.newyear.newyeargift;

import java.util.Set;

import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.service.utils.midiplayer.track.LocationTrack;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class GiftTimer extends BukkitRunnable {

    private final NewYearGiftService newYearGiftService;
    private final Location chestLocation;
    /**
     * Stays null until the first run after the date passes; once set, it stops the star effect and
     * track start from running again.
     */
    private LocationTrack track;

    GiftTimer(Location chestLocation) {
        this.newYearGiftService = NewYearGiftService.getInstance();
        this.chestLocation = chestLocation;
    }

    @Override
    public void run() {
        if (newYearGiftService.dateFinish()) {
            if (track == null) {
                MyEffectType.EXPLOSION_STARS.play(chestLocation, 1);

                track = new LocationTrack(chestLocation,
                        newYearGiftService.getMidiPlayerService().getTrack("new-year.mid").getNotes());
                Bukkit.getOnlinePlayers().forEach(track::addPlayer);
                newYearGiftService.getMidiPlayerService().getMusicPlayer().playTrack(track);
            } else {
                Set<Player> listeners = track.getListeners();
                // Players who logged in after the track started are added, and current listeners
                // are filtered out so nobody is added twice.
                Bukkit.getOnlinePlayers().stream().filter((player -> !listeners.contains(player))).forEach(track::addPlayer);
            }

            newYearGiftService.getHolo().setText("lang:новогодний_подарок");
        } else {
            // §a is the Minecraft colour code for green, so the countdown placed into {time} shows
            // in green.
            String time = "§a" + newYearGiftService.getFormattedTime(newYearGiftService.getGiftDate());
            newYearGiftService.getHolo().setText("lang:время_до_нового_года", "{time}", time);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
