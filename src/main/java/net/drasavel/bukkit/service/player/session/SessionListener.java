/*
 * Builds each player's Session during login and records online statistics on quit. On async
 * pre-login the account is loaded or created, a Session is parked in loads, and an
 * AsyncSessionPreLoginEvent is fired whose outcome is copied back; the duplicate-login check
 * listens to that event. On login the parked Session is claimed by name, bound to the Player,
 * given a style and injected through SessionNMS. Join adds the client version, and a timer purges
 * unclaimed entries.
 */
package net.drasavel.bukkit.service.player.session;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.messaging.style.StyleService;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.service.message.Style;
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
import org.jooq.Record;

public class SessionListener implements Listener {

    private static final Logger log = Logger.getLogger(SessionListener.class.getName());
    /**
     * Shared between the asynchronous pre-login thread and the login handler, hence a synchronized
     * set. The pre-login handler keeps at most one entry per name.
     */
    private final Collection<PlayerLoad> loads = Collections.synchronizedSet(new HashSet<>());

    SessionListener() {
        // Per the 10, 10, MINUTES arguments, this periodically drops entries older than 60 000 ms.
        // A load parked at t=0 and never claimed goes at the first run after t=60 000.
        Scheduler.timer(() -> {
            long current = System.currentTimeMillis();
            loads.removeIf(playerLoad -> current - playerLoad.time > 60_000);
        }, 10, 10, TimeUnit.MINUTES);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onLOW(AsyncSessionPreLoginEvent event) {
        String name = event.getName();
        int id = event.getSession().getId();

        // Any value under the Redis key duplicate_check_bypass:<id> skips the duplicate check for
        // that player id.
        if (Redis.getJedis().get("duplicate_check_bypass:" + id) != null) {
            log.info("Не проверяем игрока " + name + " на дубликат, у него в redis есть запись duplicate_check_bypass");
            return;
        }

        // Refuses the joining player when some session with the same name, ignoring case, still
        // has an open network channel and lacks the "close" metadata. Sessions with closed
        // channels are only logged.
        if (Session.getSessions().stream()
                .filter(session -> session.getName().equalsIgnoreCase(name))
                .filter(session -> {
                    boolean openChannel = PlayerUtils.getChannel(session.getPlayer()).isOpen();
                    log.info(String.format("При проверке %s на дубликат у %s канал: %s ", name, session.getName(), openChannel ? "открыт" : "закрыт"));

                    return openChannel;
                })
                .anyMatch(session -> !session.hasMetadata("close"))) {
            log.info(String.format("Игрок %s подключается к Bukkit дважды с одного аккаунта.", name));

            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, "§cYou are already connected to this server.\n§cВы уже подключены к данному серверу.");
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void on(AsyncPlayerPreLoginEvent event) {
        try {
            String name = event.getName();
            long timings = System.currentTimeMillis();

            // A missing account gets a players row inserted with only the name, and is then read
            // again.
            SessionService.getInstance().getPlayerService().removeCache(name);
            PlayerData playerData = SessionService.getInstance().getPlayerService().getPlayer(name);

            if (playerData == null) {
                log.warning("Нет аккаунта игрока " + name + ", создаем такой.");
                SQL.getJooq().execute("INSERT INTO `players`(`name`) VALUES (?)", name);
                playerData = SessionService.getInstance().getPlayerService().getPlayer(name);
            }

            Session session = new Session(name, playerData);

            // Replacing any older entry for the same name means a retried login claims the newest
            // Session.
            loads.removeIf(playerLoad -> playerLoad.name.equals(name));
            loads.add(new PlayerLoad(name, session));

            AsyncSessionPreLoginEvent joinEvent = new AsyncSessionPreLoginEvent(event.getName(), event.getAddress(), event.getUniqueId(), session);

            // Result, kick message and profile are copied into the custom event and back again
            // afterwards. This way a disallow by its listeners, such as the duplicate check,
            // applies to the real login.
            joinEvent.setKickMessage(event.getKickMessage());
            joinEvent.setLoginResult(event.getLoginResult());
            joinEvent.setPlayerProfile(event.getPlayerProfile());

            Bukkit.getPluginManager().callEvent(joinEvent);

            event.setLoginResult(joinEvent.getLoginResult());
            event.setKickMessage(joinEvent.getKickMessage());
            event.setPlayerProfile(joinEvent.getPlayerProfile());

            log.info(event.getName() + " (id: " + session.getId() + ") загружен за " + (System.currentTimeMillis() - timings) + "ms");
        } catch (Exception e) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, Message.getTranslation("data_load_error", Lang.EN, "{stage}", "Pre Login"));
            e.printStackTrace();
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerLoginEvent(PlayerLoginEvent event) {
        try {
            Player player = event.getPlayer();
            String name = player.getName();
            // Matches the name exactly, case-sensitive, unlike the duplicate check.
            PlayerLoad load;
            // Streaming over a synchronized set is not atomic by itself, so the search holds the
            // set's lock.
            synchronized (loads) {
                load = loads.stream().filter(playerLoad -> playerLoad.name.equals(name)).findFirst().orElse(null);
            }

            // No parked load means pre-login did not finish for this exact name, or the timer
            // already purged the entry.
            if (load == null) {
                event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
                event.setKickMessage(Message.getTranslation("data_load_error", Lang.EN, "{stage}", "Login - PlayerLoad == null"));
            } else {
                loads.remove(load);

                Session session = load.session;
                session.setPlayer(event.getPlayer());
                // A default Style is set at once. If the player has a style_players row, the async
                // query later replaces it with the stored style.
                session.setStyle(new Style());

                AsyncScheduler.run(() -> {
                    Record record = SQL.getJooq().fetchOne("SELECT `style_id` FROM `style_players` WHERE `player_id`=?", session.getId());

                    if (record != null) {
                        session.setStyle(StyleService.getStyle(record.get("style_id", Integer.class)));
                    }
                });

                SessionService.getInstance().getSessionNMS().injectSession(player, session);
            }
        } catch (Exception e) {
            event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
            event.setKickMessage(Message.getTranslation("data_load_error", Lang.EN, "{stage}", "Login"));

            e.printStackTrace();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        Session session = Session.getSession(player);

        long nowTime = System.currentTimeMillis();

        // Adds this session's length in whole seconds to the per-server online statistic, so 90
        // 500 ms gives 90. It then stores the account's total seconds online under online.
        DefaultStatisticService.getInstance().addStatistic(session.getId(),
                ServerUtils.CURRENT_SERVER_NAME + ".online",
                (int) (nowTime - session.getStatisticSession().getStartSessionTime()) / 1000);

        DefaultStatisticService.getInstance().setStatistic(session.getId(), "online", session.getPlayerData().getSecondsOnline());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        Session session = Session.getSession(player);

        session.setVersion(PlayerUtils.getVersion(player));

        log.info("Игрок вошел на сервер - " + session);
    }

    /**
     * Session prepared at pre-login, keyed by exact name and time-stamped for the purge timer.
     */
    private static class PlayerLoad {

        private final String name;
        private final Session session;
        private final long time;

        private PlayerLoad(String name, Session session) {
            this.name = name;
            this.session = session;
            this.time = System.currentTimeMillis();
        }
    }
}
