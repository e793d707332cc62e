/*
 * Tracks anticheat violations and temporary bans across servers, and is active under the listed
 * profiles. Two concurrent maps hold the state: banned maps session id to expiry millis, and
 * violations maps each Violation to its session id. Both are filled from SQL on reload and updated
 * by the cheatmanager.* Redis subscribers, while ban, unban and violate only publish and write
 * SQL. violate scores a player with calculate and bans above 9. reload also restarts a five-minute
 * timer that refills CheckData from the cheatmanager_hacks table.
 */
package net.drasavel.bukkit.service.utils.cheatmanager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.session.AsyncSessionPreLoginEvent;
import net.drasavel.bukkit.service.utils.cheatmanager.game.Hook;
import net.drasavel.bukkit.service.utils.cheatmanager.hacks.Check;
import net.drasavel.bukkit.service.utils.cheatmanager.hacks.CheckData;
import net.drasavel.bukkit.service.utils.cheatmanager.hacks.CheckType;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.scheduler.BukkitTask;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

@RegexProfile({"minigame", "pvp.*", "atlas.*",
        "survival.*", "skyblock.*"})
@Service
public class CheatManagerService implements ReloadableService, Listener {

    private final static Logger log = Logger.getLogger(CheatManagerService.class.getName());

    // Re-created on every reload; the previous hook is unregistered first so two never stay
    // registered together.
    private Hook hook;
    private BukkitTask timer;

    // Session id to ban expiry in epoch milliseconds; expired entries stay until isBanned or
    // getUnbanTime sees them.
    private final Map<Integer, Long> banned = new ConcurrentHashMap<>();
    // Keyed by Violation with the session id as value, so finding one player's violations scans
    // every entry, as calculate does.
    private final Map<Violation, Integer> violations = new ConcurrentHashMap<>();

    @PostConstruct
    public void onInit() {
        // Ban payload is id☭expireMillis, the format ban publishes.
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            String[] data = message.split("☭");
            Integer sessionId = Integer.parseInt(data[0]);
            Long expire = Long.parseLong(data[1]);
            banned.put(sessionId, expire);
        }, "cheatmanager.ban");
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            Integer sessionId = Integer.parseInt(message);
            banned.remove(sessionId);
        }, "cheatmanager.unban");
        // Payload is id☭checkId☭server☭timeMillis, as published by violate; the stored Violation
        // gets size+1 as its id rather than the database id.
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            String[] data = message.split("☭");
            int sessionId = Integer.parseInt(data[0]);
            int checkId = Integer.parseInt(data[1]);
            String server = data[2];
            long time = Long.parseLong(data[3]);
            System.out.println("Получили Violation по Redis, добавляем. User=" + sessionId);
            violations.put(new Violation(violations.size() + 1, sessionId, checkId, server, time), sessionId);
        }, "cheatmanager.violate");
        reload();
    }

    @Override
    public void reload() {
        if (hook != null) {
            hook.unregister();
        }
        hook = new Hook(this);
        hook.register();
        // Load Bans and Vls
        AsyncScheduler.run(() -> {
            Result<Record> vls = SQL.getJooq().fetch("SELECT * FROM `cheatmanager_vls`");
            for (Record record : vls) {
                Violation violation = new Violation(record.get("id", Integer.class), record.get("userId", Integer.class), record.get("hack", Integer.class), record.get("server", String.class), record.get("time", Long.class));
                // Проверяем время, если VL старше 1 дня
                if (violation.getTime() < getVLExpire()) {
                    // Удаляем из бд
                    SQL.getJooq().execute("DELETE FROM `cheatmanager_vls` WHERE  `id`=?;", violation.getId());
                    continue;
                }
                violations.put(violation, violation.getSessionId());
            }

            Result<Record> bans = SQL.getJooq().fetch("SELECT * FROM `cheatmanager_bans`");
            for (Record record : bans) {
                // Bans whose expiry has passed are deleted from the table instead of being loaded.
                if (record.get("expire", Long.class) < System.currentTimeMillis()) {
                    SQL.getJooq().execute("DELETE FROM `cheatmanager_bans` WHERE  `userId`=?;", record.get("userId", Integer.class));
                    continue;
                }
                banned.put(record.get("userId", Integer.class), record.get("expire", Long.class));
            }
        });
        if (timer != null) {
            timer.cancel();
        }
        // Starts at once and repeats every 5 minutes; each run builds a fresh set of checks from
        // cheatmanager_hacks on an async task and hands it to CheckData.refill, while the hook is
        // unregistered and re-registered around scheduling that task.
        timer = Scheduler.timer(() -> {
            hook.unregister();
            HashSet<Check> checks = new HashSet<>();
            AsyncScheduler.run(() -> {
                Result<Record> fetch = SQL.getJooq().fetch("SELECT * FROM `cheatmanager_hacks`");
                fetch.forEach(record -> checks.add(new Check(record.get("id", Integer.class), record.get("name", String.class), record.get("type", Integer.class), record.get("threshold", Integer.class), record.get("multiplier", Double.class))));
                CheckData.refill(checks);
            });
            hook.register();
        }, 0L, 5L, TimeUnit.MINUTES);
    }

    @EventHandler
    public void onJoin(AsyncSessionPreLoginEvent event) {
        // isBanned also lifts expired bans, so a player whose ban lapsed is let in.
        if (isBanned(event.getSession())) {
            log.info("Кикаем игрока " + event.getSession().getName() + ", у него бан");
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, Message.getTranslation("у_вас_бан_за_читы", event.getSession().getLang()));
        }
    }

    private final long vlTime = TimeUnit.DAYS.toMillis(1);

    // Cutoff timestamp: violations older than now minus banTime (one day) count as expired.
    public long getVLExpire() {
        return System.currentTimeMillis() - banTime;
    }

    private final long banTime = TimeUnit.DAYS.toMillis(1);

    // Expiry for a new ban, one day from now.
    public long getBanExpire() {
        return System.currentTimeMillis() + banTime;
    }

    // True only for an unexpired entry; an expired one triggers unban and returns false.
    public Boolean isBanned(Session session) {
        if (banned.containsKey(session.getId())) {
            Long expire = banned.get(session.getId());
            if (expire < System.currentTimeMillis()) { // Бан истек, снимаем его
                unban(session);
                return false;
            } else
                return true;
        }
        return false;
    }

    // Expiry millis of an active ban, or 0 when there is none or it has expired; callers treat 0
    // as not banned.
    public long getUnbanTime(Session session) {
        if (banned.containsKey(session.getId())) {
            Long expire = banned.get(session.getId());
            if (expire < System.currentTimeMillis()) { // Бан истек, снимаем его
                unban(session);
                return 0;
            } else
                return expire;
        }
        return 0;
    }

    public void ban(Session session) {
        System.out.println("Игрок " + session.getName() + " забанен за читы");
        // getBanExpire is evaluated separately in each task, so Redis and SQL receive times
        // computed a moment apart.
        AsyncScheduler.run(() -> Redis.getJedis().publish("cheatmanager.ban", session.getId() + "☭" + getBanExpire()));
        AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO `cheatmanager_bans` (`userId`, `expire`) VALUES (?, ?);", session.getId(),getBanExpire()));
        announceBan(session);
        // The kick happens right away, before the async publish and insert have necessarily run.
        session.getPlayer().kickPlayer(Message.getTranslation("у_вас_бан_за_читы", session.getLang()));
    }

    public void unban(Session session) {
        System.out.println("с игрока " + session.getName() + " снят бан за читы");
        AsyncScheduler.run(() -> Redis.getJedis().publish("cheatmanager.unban", String.valueOf(session.getId())));
        AsyncScheduler.run(() -> SQL.getJooq().execute("DELETE FROM `cheatmanager_bans` WHERE  `userId`=?;", session.getId()));
    }

    public void violate(Session session, Check check, String info) {
        violate(session, check, info, false);
    }

    public void violate(Session session, Check check, String info, boolean forceKick) {
        if (check == null) {
            check = CheckData.UNKNOWN;
        }
        // This Violation only feeds the announcement; the map gains the hit when the
        // cheatmanager.violate message arrives, so the VL computed next excludes it.
        Violation violation = new Violation(violations.size() + 1, session.getId(), check.getId(), ServerUtils.CURRENT_SERVER_NAME, System.currentTimeMillis());
        double vl = calculate(session);
        announceVL(session, violation, vl);

        // A score strictly above 9 bans unless the player has the bypass permission; a score of
        // exactly 9.0 does not ban.
        boolean isBan = vl > 9 && !session.hasPermission("drasavel.libs.anticheat.bypass");
        if (isBan) {
            ban(session);
            log.info("[CheatManager] " + "Игрок " + session.getName() + " забанен за читы, проверка " + check.getName() + ", info " + info);
        } else {
            log.info("[CheatManager] " + "Игрок " + session.getName() + " заработал VL " + String.format("%.2f", vl) + "/9.0, проверка " + check.getName() + ", info: " + info);
        }

        // Copied into an effectively final local so the lambda can capture the possibly replaced
        // check.
        Check finalCheck = check;
        AsyncScheduler.run(() -> {
            // Добавляем нарушение для всех
            Redis.getJedis().publish("cheatmanager.violate", session.getId() + "☭" + finalCheck.getId() + "☭" + ServerUtils.CURRENT_SERVER_NAME + "☭" + System.currentTimeMillis());
            // занесение vl в бд
            SQL.getJooq().execute("INSERT INTO `cheatmanager_vls` (`userId`, `hack`, `server`, time) VALUES (?, ?, ?, ?);",
                    session.getId(), finalCheck.getId(), ServerUtils.CURRENT_SERVER_NAME, System.currentTimeMillis());

            if (forceKick) {
                // The forceKick payload is id☭reason☭checkName☭vl☭isBan, longer than the id☭reason
                // that AckickCommand publishes on the same channel.
                Redis.getJedis().publish("ackick", session.getId() + "☭" + finalCheck.getName() + " - " + info + "☭" + finalCheck.getName() + "☭" + vl + "☭" + isBan);
            }
        });
    }

    private void announceVL(Session session, Violation violation, double vl) {
        Check check = CheckData.getById(violation.getHack());
        for (Session receiver : Session.getSessions()) {
            if (receiver.hasPermission("drasavel.libs.anticheat.notify"))
                receiver.sendTranslation("оповещение_о_подозрении_за_читы", "%player%", session.getDisplayName(), "%cheat%", check.getName(), "%vl%", String.format("%.2f", vl));
        }
    }

    private void announceBan(Session session) {
        for (Session receiver : Session.getSessions()) {
            if (receiver.hasPermission("drasavel.libs.anticheat.notify"))
                receiver.sendTranslation("оповещение_о_бане_за_читы", "%player%", session.getDisplayName());
        }
    }

    // Sorts this player's violations by time and sums each check's multiplier times 1 + 0.1 per
    // consecutive same-type repeat + 0.15 per consecutive repeat of the same Check object. For
    // example, three hits in a row of one check with multiplier 2 score 2×1 + 2×1.25 + 2×1.5 =
    // 7.5.
    public double calculate(Session session) {
        int repeat_type = 0;
        int repeat_check = 0;
        Check last = CheckData.UNKNOWN;
        double total = 0;
        List<Violation> violationsBySession = new ArrayList<>();
        violations.forEach((violation, sessionId) -> {
            if (sessionId == session.getId()) {
                violationsBySession.add(violation);
            }
        });
        violationsBySession.sort(Comparator.comparingLong(Violation::getTime));
        for (Violation violation : violationsBySession) {
            Check check = CheckData.getById(violation.getHack());
            // A check of a different type, or of the UNKNOWN type, resets both streaks and becomes
            // the new last.
            if (check.getType() == last.getType() && check.getType() != CheckType.UNKNOWN) { //repeated type
                repeat_type++;
                // A different check of the same type raises only repeat_type and leaves last
                // unchanged.
                if (check == last && check != CheckData.UNKNOWN) { //repeated check
                    repeat_check++;
                }
            } else {
                last = check;
                repeat_type = 0;
                repeat_check = 0;
            }
            total += check.getMultiplier() * (1 + repeat_type * 0.1 + repeat_check * 0.15);
        }
        return total;
    }

}
