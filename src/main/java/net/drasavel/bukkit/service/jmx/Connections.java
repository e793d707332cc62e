/*
 * Counts connection events (pre-login, login, join, quit, kick and server-list pings) for JMX.
 * Each getter returns the count since its previous call and resets it to zero. Handlers and
 * getters are synchronized on this instance, so a read and its reset never interleave with an
 * increment from the async pre-login thread or the main thread.
 */
package net.drasavel.bukkit.service.jmx;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;

import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Connections implements ConnectionsMBean, Listener {
    private static final Logger log = Logger.getLogger(Connections.class.getName());

    /**
     * Each field holds the events seen since its own getter last ran.
     */
    private int preLoginCount;
    private int cancelPreLoginCount;
    private int loginCount;
    private int cancelLoginCount;
    private int joinCount;
    private int authJoinCount;
    private int quitCount;
    private int authQuitCount;
    private int kickCount;
    private int authKickCount;
    private int motdCount;

    /**
     * MONITOR priority sees the result after other listeners decided. A denied attempt counts in
     * both fields, so 10 attempts with 3 denied read 10 and 3.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public synchronized void on(AsyncPlayerPreLoginEvent event) {
        preLoginCount++;
        if(!event.getLoginResult().equals(AsyncPlayerPreLoginEvent.Result.ALLOWED)) {
            cancelPreLoginCount++;
        }
    }

    /**
     * Same scheme for the login stage, using the login result.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public synchronized void on(PlayerLoginEvent event) {
        loginCount++;
        if(!event.getResult().equals(PlayerLoginEvent.Result.ALLOWED)) {
            cancelLoginCount++;
        }
    }

    /**
     * joinCount and authJoinCount rise together, but each getter resets only its own field, so
     * reading one leaves the other intact.
     */
    @EventHandler
    public synchronized void on(PlayerJoinEvent event) {
        joinCount++;
        authJoinCount++;
    }

    @EventHandler
    public synchronized void on(PlayerQuitEvent event) {
        quitCount++;
        authQuitCount++;
    }

    /**
     * ignoreCancelled leaves out kicks that another listener cancelled. Each counted kick is
     * logged with the player name and reason.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public synchronized void on(PlayerKickEvent event) {
        log.info("Кидается PlayerKickEvent " + event.getPlayer().getName() + " " + event.getReason());
        kickCount++;
        authKickCount++;
    }

    /**
     * Counts server-list pings, which happen without any player joining.
     */
    @EventHandler
    public synchronized void on(PaperServerListPingEvent event) {
        motdCount++;
    }

    /**
     * Read-and-reset: reading twice in a row gives the value, then 0. A single poller therefore
     * sees per-interval counts, while two pollers would split the counts between them.
     */
    @Override
    public synchronized int getPreLoginCount() {
        int result = preLoginCount;
        preLoginCount = 0;
        return result;
    }

    @Override
    public synchronized int getCancelPreLoginCount() {
        int result = cancelPreLoginCount;
        cancelPreLoginCount = 0;
        return result;
    }

    @Override
    public synchronized int getLoginCount() {
        int result = loginCount;
        loginCount = 0;
        return result;
    }

    @Override
    public synchronized int getCancelLoginCount() {
        int result = cancelLoginCount;
        cancelLoginCount = 0;
        return result;
    }

    @Override
    public synchronized int getJoinCount() {
        int result = joinCount;
        joinCount = 0;
        return result;
    }

    @Override
    public synchronized int getAuthJoinCount() {
        int result = authJoinCount;
        authJoinCount = 0;
        return result;
    }

    @Override
    public synchronized int getQuitCount() {
        int result = quitCount;
        quitCount = 0;
        return result;
    }

    @Override
    public synchronized int getAuthQuitCount() {
        int result = authQuitCount;
        authQuitCount = 0;
        return result;
    }

    @Override
    public synchronized int getKickCount() {
        int result = kickCount;
        kickCount = 0;
        return result;
    }

    @Override
    public synchronized int getAuthKickCount() {
        int result = authKickCount;
        authKickCount = 0;
        return result;
    }

    @Override
    public synchronized int getMotdCount() {
        int result = motdCount;
        motdCount = 0;
        return result;
    }
}
