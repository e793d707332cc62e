/*
 * Counts down to salesDate while the Spring profile event:sales is active. A task that repeats
 * every tick shows the remaining time to each online session in the tab-list header and footer and
 * in a boss bar stored under the sales.boss_bar metadata key. Two slower timers broadcast chat and
 * title announcements. Once the target passes, the tick task cancels all three tasks and hides
 * every stored bar. onJoin gives joining players a bar, and reload cancels the tasks and then
 * starts them again.
 */
package net.drasavel.bukkit.service.marketing.sales;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ReloadableService;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Profile("event:sales")
@Service
public class SalesService implements ReloadableService, Listener {

    //метка до которой считаем
    private final Date salesDate = new GregorianCalendar(2020, Calendar.JUNE, 4, 0, 0).getTime();

    /**
     * Holds every repeating task started by onEnable, so that onDisable and the expiry branch can
     * cancel them together.
     */
    private final List<BukkitTask> bukkitTasks = new ArrayList<>();

    @Override
    public void reload() {
        // Cancel first: calling onEnable alone would add a second set of timers, and every update
        // and announcement would be sent twice.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        // Delay 1 and period 1 run this on the server thread every tick, about twenty times a
        // second, so the millisecond part of the display refreshes each tick.
        bukkitTasks.add(Bukkit.getScheduler().runTaskTimer(LibsPlugin.getInstance(), () -> {
            if (dateFinish()) {
                // This cancels this task too, along with both announcement timers. Clearing the
                // list leaves nothing for a later onDisable to cancel.
                bukkitTasks.forEach(BukkitUtils::cancelTask);
                bukkitTasks.clear();
                Session.getSessions().forEach(session -> {
                    BossBar bossBar = session.getMetadata("sales.boss_bar", BossBar.class);
                    if (bossBar != null) {
                        bossBar.setVisible(false);
                        bossBar.removePlayer(session.getPlayer());
                    }

                });
            } else {
                String formattedTime = getFormattedTime();
                Session.getSessions().forEach(session -> {
                    Player player = session.getPlayer();
                    player.setPlayerListHeaderFooter(new TextComponent(Message.getTranslation("header", session.getLang())), new TextComponent(Message.getTranslation("footer", session.getLang(), "{time}", formattedTime)));
                    BossBar bossBar = session.getMetadata("sales.boss_bar", BossBar.class);
                    // A bar created by onJoin is shown again and retitled. A session without a bar
                    // gets a new green one here, stored for later ticks.
                    if (bossBar != null) {
                        bossBar.setVisible(true);
                        bossBar.addPlayer(player);
                        bossBar.setTitle(Message.getTranslation("footer.sales", Session.getSession(player).getLang(), "{time}", formattedTime));
                    } else {
                        bossBar = Bukkit.createBossBar(Message.getTranslation("footer.sales", Session.getSession(player).getLang(), "{time}", formattedTime), BarColor.GREEN, BarStyle.SOLID);
                        bossBar.setVisible(true);
                        bossBar.addPlayer(player);
                        session.setMetadata("sales.boss_bar", bossBar);
                    }

                });
            }
        }, 1L, 1L));

        // AsyncScheduler moves the chat broadcast off the timer's thread. The time string is
        // computed once per run, so every player sees the same value.
        bukkitTasks.add(Scheduler.timer(() -> {
            AsyncScheduler.run(() -> {
                String formattedTime = getFormattedTime();
                Session.getSessions().forEach(session -> {
                    session.sendTranslation("sales.announce.chat", "{time}", formattedTime);
                });
            });
        }, 1L, 10L, TimeUnit.MINUTES));

        // Same pattern on a 30-minute period, with the remaining time placed in the title's second
        // line.
        bukkitTasks.add(Scheduler.timer(() -> {
            AsyncScheduler.run(() -> {
                String formattedTime = getFormattedTime();
                Session.getSessions().forEach(session -> {
                    PlayerUtils.sendTitle(session.getPlayer(),
                            Message.getTranslation("sales.announce.title.1", session.getLang()),
                            Message.getTranslation("sales.announce.title.2", session.getLang(), "{time}", formattedTime));
                });
            });
        }, 1L, 30L, TimeUnit.MINUTES));
    }

    /**
     * Only days, hours, minutes and seconds are compared; milliseconds are not. So a gap of 0 d 0
     * h 0 min 0 s with 500 ms left already returns true. After the target, every part is zero or
     * negative, because computeDiff gives all parts the sign of the gap.
     */
    private boolean dateFinish() {
        Date futureDate = salesDate;
        Date currentDate = new Date(System.currentTimeMillis());
        Map<TimeUnit, Long> diffMap = computeDiff(currentDate, futureDate);
        return diffMap.get(TimeUnit.DAYS) <= 0 && diffMap.get(TimeUnit.HOURS) <= 0 && diffMap.get(TimeUnit.MINUTES) <= 0 && diffMap.get(TimeUnit.SECONDS) <= 0;
    }

    /**
     * Builds DD:HH:MM:SS:mmm from computeDiff and zero-pads each part, with milliseconds padded to
     * three digits. For example, 1 d 2 h 3 min 4 s 56 ms left gives 01:02:03:04:056, and days
     * above 99 simply print wider.
     */
    private String getFormattedTime() {
        Date futureDate = salesDate;
        Date currentDate = new Date(System.currentTimeMillis());
        Map<TimeUnit, Long> diffMap = computeDiff(currentDate, futureDate);
        long days = diffMap.get(TimeUnit.DAYS);
        String strDays;
        if (days <= 9) {
            strDays = "0" + days;
        } else {
            strDays = String.valueOf(days);
        }
        long hours = diffMap.get(TimeUnit.HOURS);
        String strHours;
        if (hours <= 9) {
            strHours = "0" + hours;
        } else {
            strHours = String.valueOf(hours);
        }
        long minutes = diffMap.get(TimeUnit.MINUTES);
        String strMinutes;
        if (minutes <= 9) {
            strMinutes = "0" + minutes;
        } else {
            strMinutes = String.valueOf(minutes);
        }
        long sec = diffMap.get(TimeUnit.SECONDS);
        String strSec;
        if (sec <= 9) {
            strSec = "0" + sec;
        } else {
            strSec = String.valueOf(sec);
        }
        long millis = diffMap.get(TimeUnit.MILLISECONDS);
        String strMillis;
        if (millis <= 9) {
            strMillis = "00" + millis;
        } else if (millis <= 99) {
            strMillis = "0" + millis;
        } else {
            strMillis = String.valueOf(millis);
        }
        return strDays + ":" + strHours + ":" + strMinutes + ":" + strSec + ":" + strMillis;
    }

    /**
     * EnumSet.allOf lists TimeUnit from NANOSECONDS to DAYS, and the reverse puts DAYS first. Each
     * unit takes the truncated whole count of the remainder, and that amount is then subtracted.
     * For 90061001 ms this gives DAYS 1, HOURS 1, MINUTES 1, SECONDS 1, MILLISECONDS 1, and 0 for
     * micro- and nanoseconds.
     */
    private Map<TimeUnit, Long> computeDiff(Date date1, Date date2) {
        long diffInMillis = date2.getTime() - date1.getTime();
        List<TimeUnit> units = new ArrayList<>(EnumSet.allOf(TimeUnit.class));
        Collections.reverse(units);
        Map<TimeUnit, Long> result = new LinkedHashMap<>();
        long millisRest = diffInMillis;
        for (TimeUnit unit : units) {
            long diff = unit.convert(millisRest, TimeUnit.MILLISECONDS);
            long diffInMillisForUnit = unit.toMillis(diff);
            millisRest = (millisRest - diffInMillisForUnit);
            result.put(unit, diff);
        }
        return result;
    }

    /**
     * Also called from reload; the tick task's expiry branch does the same cancel-and-clear.
     */
    @PreDestroy
    public void onDisable() {
        bukkitTasks.forEach(BukkitUtils::cancelTask);
        bukkitTasks.clear();
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        Session session = Session.getSession(event.getPlayer());
        // A bar is created only while the sale is running. The tick task later sets its title but
        // not its color, so this bar stays white, unlike the green bars created in onEnable.
        if (!dateFinish()) {
            BossBar bossBar = Bukkit.createBossBar(" ", BarColor.WHITE, BarStyle.SOLID);
            bossBar.setVisible(true);
            bossBar.addPlayer(player);
            session.setMetadata("sales.boss_bar", bossBar);
        }
    }
}
