package net.drasavel.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.AfterServerStartupEvent;
import net.drasavel.core.api.EventProviders;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServiceReloadEvent;
import net.drasavel.core.service.permission.DefaultPermissionService;
import net.maxim724.event.api.method.Subscribe;

import org.bukkit.craftbukkit.Main;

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
        // The test server is a hub with daily rewards on, whose service registers the test menus,
        // and has the New Year gift on; the songs load at the start.
        write("base.yml", "profiles:\n- hub\n- newyear\n");
        write("plugins/Libs/dailyreward.yml", "enable: true\n");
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
     * Runs one console line and waits until the text is printed (menus open on a later tick).
     */
    public static List<String> expect(String line, String text) {
        int from = mark();
        Main.line(line);
        await(() -> printed(since(from), text));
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

    private Host() {
    }
}
