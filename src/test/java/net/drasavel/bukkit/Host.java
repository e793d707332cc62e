package net.drasavel.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.AfterServerStartupEvent;
import net.drasavel.core.api.EventProviders;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServiceReloadEvent;
import net.drasavel.core.service.permission.DefaultPermissionService;
import net.maxim724.event.api.method.Subscribe;
import net.minecraft.server.v1_16_R1.Packet;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * The test harness: the host stand-in with the real plug-in, started once per test run in the
 * working folder surefire gives (plugin/target/server).
 */
public final class Host {
    private static boolean started;
    /** Core events the tests look for, recorded from before the plug-in starts. */
    public static final List<Object> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static class EventRecorder {
        @Subscribe
        public void on(AfterServerStartupEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(ServiceReloadEvent event) {
            events.add(event);
        }
    }

    public static synchronized void start() {
        if (started) return;
        started = true;
        EventProviders.EVENT_PROVIDER.register(new EventRecorder());
        // The test server is a hub (by name and profile) with daily rewards on, whose service registers
        // the test menus; cases draw their prizes, and the shop sells the test case.
        // grief turns on the speed limit, anarchy the combat service, build the whitelist (its permission
        // set below); anti-crash is switched on and pistons may not push rails. survival, parkour and pvp
        // turn on spawn, player world data, ender chests, the player hider and the PvP system, and chairs
        // are switched on. newyear turns on the New Year gift. minigame turns on the cheat manager and the cheat-client probe, event:sales the sales
        // countdown; news and forum announcements read the local replacements every 2 s.
        write("base.yml", "server-name: hub\nprofiles:\n- hub\n- grief\n- anarchy\n- build\n- survival\n- parkour\n- pvp\n- minigame\n- event:sales\n- newyear\n");
        write("plugins/Libs/news.yml", "request-url: http://127.0.0.1:8765/vk/method/wall.get?domain=%domain%&access_token=test&count=%posts%\n"
                + "limit-length-news: 40\ndelay-show-news: 2\ngroups:\n- testgroup\n");
        write("plugins/Libs/forumannouncement.yml", "base-url: http://127.0.0.1:8765/forum\nannounce-url: /forums/news/\ndelay: 2\n");
        write("plugins/Libs/anticrash.yml", "enabled: true\n");
        write("plugins/Libs/whitelist.yml", "permission: drasavel.build\n");
        write("plugins/Libs/bukkitfix.yml", "deny-push-piston-ids:\n- RAIL\n");
        write("plugins/Libs/dailyreward.yml", "enable: true\n");
        write("plugins/Libs/chairs.yml", "enable: true\n");
        write("plugins/Libs/cases.yml", "load-prizes: true\nshop-list:\n- 2:2:case.testcase:5:100\n- 4:2:case.testcase:1:10:false\n");
        write("plugins/Libs/punish.yml", "bans:\n- Пункт 4.1 - Читы\nmutes:\n- Пункт 2.1 - Флуд\nwarns:\n- Пункт 2.2 - Капс\n");
        write("plugins/Libs/detectcheat.yml", "kick-cheat-on-join: true\nkick-modified-on-join: true\n");
        // the network's first hub, whose rows every hub shares (gold shop categories, cases)
        SQL.getJooq().execute("INSERT IGNORE INTO `servers`(`name`) VALUES ('hub-1')");
        // Operator data read once at start: a punishment rule and the cheat manager's checks.
        SQL.getJooq().execute("INSERT IGNORE INTO `rules` VALUES ('9.1', 'Test rule', 'Test', '1h-1d', 2, 2)");
        SQL.getJooq().execute("INSERT IGNORE INTO `cheatmanager_hacks` VALUES (1, 'UNKNOWN', 0, 0, 1), (2, 'Fly', 3, 0, 2)");
        // the songs load at the start
        SeasonalEventsTest.writeStartFiles();
        Main.start(new File(".").getAbsoluteFile());
    }

    static void write(String path, String text) {
        File file = new File(path).getAbsoluteFile();
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        try {
            java.nio.file.Files.writeString(file.toPath(), text);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * The player's id, with a `players` row made for a new name.
     */
    public static int playerId(String name) {
        start();
        SQL.getJooq().execute("INSERT IGNORE INTO `players`(`name`) VALUES (?)", name);
        return SQL.getJooq().fetchOne("SELECT `id` FROM `players` WHERE `name`=?", name).get("id", Integer.class);
    }

    /**
     * Logs a player in, with the given permissions granted in the database first.
     */
    public static Session join(String name, String... permissions) {
        int id = playerId(name);
        for (String permission : permissions) {
            DefaultPermissionService.getInstance().setPermission(id, permission, true);
        }
        run("join " + name);
        await(() -> Session.getSession(name) != null);
        // a first join is sent to spawn two ticks later
        run("tick 3");
        return Session.getSession(name);
    }

    /**
     * Runs one console line and returns what was printed meanwhile.
     */
    public static List<String> run(String line) {
        start();
        int from = Main.output().size();
        Main.line(line);
        return since(from);
    }

    public static List<String> since(int from) {
        List<String> output = Main.output();
        synchronized (output) {
            return new ArrayList<>(output.subList(from, output.size()));
        }
    }

    public static int mark() {
        start();
        return Main.output().size();
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs one console line and waits until every text is printed (menus open on a later tick, replies
     * come from other threads).
     */
    public static List<String> expect(String line, String... texts) {
        int from = mark();
        Main.line(line);
        await(() -> java.util.Arrays.stream(texts).allMatch(text -> printed(since(from), text)));
        return since(from);
    }

    public static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * The slot of the first item in the player's open menu (or inventory) whose line holds the text, else -1.
     */
    public static int slotOf(String player, String text) {
        return run("inv " + player).stream().filter(line -> line.contains(text)).findFirst()
                .map(line -> Integer.parseInt(line.replaceFirst("^\\[[^]]*] ", "").split(" ")[0]))
                .orElse(-1);
    }

    public static <T> T onMain(Callable<T> task) {
        return Main.server().callOnMain(task);
    }

    public static void onMain(Runnable task) {
        onMain(() -> {
            task.run();
            return null;
        });
    }

    /** Calls the event on the main thread and returns it, as the host would. */
    public static <T extends Event> T call(T event) {
        onMain(() -> Bukkit.getPluginManager().callEvent(event));
        return event;
    }

    public static <T> T bean(Class<T> type) {
        return LibsPlugin.getInstance().getContext().getBean(type);
    }

    /** The packets sent to the player so far. */
    public static List<Packet> packets(Player player) {
        return ((CraftPlayer) player).getHandle().playerConnection.sentPackets;
    }

    /** The first column of the query's one row as a number. */
    public static int count(String sql, Object... values) {
        return ((Number) SQL.getJooq().fetchValue(sql, values)).intValue();
    }

    public static void publish(String channel, String message) {
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            jedis.publish(channel, message);
        }
    }

    /** The messages published on the Redis channels from now on, as "channel message". */
    public static Published listen(String... channels) {
        return new Published(channels);
    }

    public static void awaitPublished(Collection<String> published, String text) {
        await(() -> published.stream().anyMatch(line -> line.contains(text)));
    }

    /** A subscription's messages, until it is closed. */
    public static final class Published extends LinkedBlockingQueue<String> implements AutoCloseable {
        private final JedisPubSub subscriber = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                Published.this.add(channel + " " + message);
            }
        };
        private final Thread thread;

        private Published(String... channels) {
            thread = new Thread(() -> {
                try (Jedis jedis = new Jedis("localhost", 6379)) {
                    jedis.subscribe(subscriber, channels);
                }
            });
            thread.setDaemon(true);
            thread.start();
            await(subscriber::isSubscribed);
        }

        @Override
        public void close() {
            subscriber.unsubscribe();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Host() {
    }
}
