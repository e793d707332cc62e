package net.drasavel.bukkit.service.session;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.service.statistics.DefaultStatisticService;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Builds a Session during async pre-login and keeps it in loads until the sync login event picks
 * it up by name. There the session is injected into the player.
 */
public class SessionListener implements Listener {

    private static final Logger log = Logger.getLogger(SessionListener.class.getName());

    /**
     * Synchronized because pre-login handlers add entries off the main thread.
     */
    private final Collection<PlayerLoad> loads = Collections.synchronizedSet(new HashSet<>());

    SessionListener() {
        // Every 10 minutes, drops loads older than 60 seconds. These belong to players whose login
        // never arrived.
        Scheduler.timer(() -> {
            long current = System.currentTimeMillis();
            loads.removeIf(playerLoad -> current - playerLoad.time > 60000);
        }, 10, 10, TimeUnit.MINUTES);
    }

    /**
     * Runs when on() fires AsyncSessionPreLoginEvent, so the session and player data are already
     * loaded.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onLOW(AsyncSessionPreLoginEvent event) {
        String name = event.getName();
        int id = event.getSession().getId();

        if (Redis.getJedis().get("duplicate_check_bypass:" + id) != null) {
            log.info("Не проверяем игрока " + name + " на дубликат, у него в redis есть запись duplicate_check_bypass");
            return;
        }

        // A new login is refused only if a session with the same name, ignoring case, has an open
        // channel and no "close" metadata.
        if (Session.getSessions().stream()
            .filter(session -> session.getName().equalsIgnoreCase(name))
            .filter(session -> {
                boolean openChannel = PlayerUtils.getChannel(session.getPlayer()).isOpen();
                log.info(String.format("При проверке %s на дубликат у %s канал: %s ", name, session.getName(),
                    openChannel ? "открыт" : "закрыт"));
                return openChannel;
            })
            .anyMatch(session -> !session.hasMetadata("close"))
        ) {
            log.info(String.format("Игрок %s подключается к Bukkit дважды с одного аккаунта.", name));
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, "§cYou are already connected to this server.\n§cВы уже подключены к данному серверу.");
        }
    }

    /**
     * LOWEST, so player data is loaded and the session event fired before other pre-login
     * listeners run.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void on(AsyncPlayerPreLoginEvent event) {
        try {
            String name = event.getName();
            long timings = System.currentTimeMillis();
            // Drops the cached entry so the player data below is read fresh.
            SessionService.getInstance().getPlayerService().removeCache(name);

            PlayerData playerData = SessionService.getInstance().getPlayerService().getPlayer(name);
            if (playerData == null) {
                log.warning("Нет аккаунта игрока " + name + ", создаем такой.");

                // A first-time player gets a row with just the name, and is then read back through
                // the service.
                SQL.getJooq().execute("INSERT INTO `players`(`name`) VALUES (?)", name);
                playerData = SessionService.getInstance().getPlayerService().getPlayer(name);
            }

            Session session = new Session(name, playerData);

            loads.removeIf(playerLoad -> playerLoad.name.equals(name));
            loads.add(new PlayerLoad(name, session));

            AsyncSessionPreLoginEvent joinEvent = new AsyncSessionPreLoginEvent(event.getName(), event.getAddress(), event.getUniqueId(), session);
            // Copies the current result in and back out, so a disallow is seen by the session
            // listeners and their changes apply to the real event.
            joinEvent.setKickMessage(event.getKickMessage());
            joinEvent.setLoginResult(event.getLoginResult());
            joinEvent.setPlayerProfile(event.getPlayerProfile());

            Bukkit.getPluginManager().callEvent(joinEvent);

            event.setLoginResult(joinEvent.getLoginResult());
            event.setKickMessage(joinEvent.getKickMessage());
            event.setPlayerProfile(joinEvent.getPlayerProfile());

            log.info(event.getName() + " (id: " + session.getId() + ") загружен за " + (System.currentTimeMillis() - timings) + "ms");
        } catch (Exception e) {
            // Any failure refuses the login with an English message tagged "Pre Login".
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, Message.getTranslation("data_load_error", Lang.EN, "%stage%", "Pre Login"));
            e.printStackTrace();
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerLoginEvent(PlayerLoginEvent event) {
        try {
            Player player = event.getPlayer();
            String name = player.getName();

            // No entry means pre-login failed, the entry expired after 60 seconds, or the listener
            // was replaced in between. The player is kicked.
            PlayerLoad load;
            synchronized (loads) {
                load = loads.stream().filter(playerLoad -> playerLoad.name.equals(name)).findFirst().orElse(null);
            }
            if (load == null) {
                event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
                event.setKickMessage(Message.getTranslation("data_load_error", Lang.EN, "%stage%", "Login - PlayerLoad == null"));
                return;
            }
            // Removed before injecting, so each load is used only once.
            loads.remove(load);

            Session session = load.session;
            session.setPlayer(event.getPlayer());
            SessionService.getInstance().getSessionNMS().injectSession(player, session);
        } catch (Exception e) {
            event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
            event.setKickMessage(Message.getTranslation("data_load_error", Lang.EN, "%stage%", "Login"));
            e.printStackTrace();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        Session session = Session.getSession(player);
        long nowTime = System.currentTimeMillis();
        // Milliseconds are cast to int and then divided. For example, 90500 ms adds 90 seconds.
        DefaultStatisticService.getInstance().addStatistic(session.getId(), ServerUtils.CURRENT_SERVER_NAME + ".online", (int) (nowTime - session.getStatisticSession().getStartSessionTime()) / 1000);
        DefaultStatisticService.getInstance().setStatistic(session.getId(), "online", session.getPlayerData().getSecondsOnline());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        Session session = Session.getSession(player);

        session.setVersion(PlayerUtils.getVersion(player));

        log.info("Игрок вошел на сервер - " + session);
    }

    private static class PlayerLoad {
        private final String name;
        private final Session session;
        private final long time = System.currentTimeMillis();

        private PlayerLoad(String name, Session session) {
            this.name = name;
            this.session = session;
        }
    }

}
