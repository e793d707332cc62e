/*
 * Forwards each Matrix player violation to the statistics service, building the check name from
 * the hack type name and the component joined by an underscore.
 */
package net.drasavel.bukkit.service.statistic.anticheatstatistic;

import me.rerere.matrix.api.events.PlayerViolationEvent;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class MatrixEvents implements Listener {

    private AntiCheatStatisticService statisticService;

    @EventHandler
    public void on(PlayerViolationEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // The service adds the Matrix prefix and the client version to form its map key.
        statisticService.onViolation(Constants.MATRIX, event.getHackType().name() + "_" + event.getComponent(), session);
    }

    public MatrixEvents(AntiCheatStatisticService statisticService) {
        this.statisticService = statisticService;
    }

}
