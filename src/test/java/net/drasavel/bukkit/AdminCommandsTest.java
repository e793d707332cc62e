/*
 * Integration tests that drive a running server through Host. Players join as sessions, text lines
 * are run, and the printed lines that come back are checked. World state is read or changed inside
 * onMain. A line that starts with a player's name followed by a slash command is typed by that
 * player. Other lines, such as move, tick or a bare /stop, run without a player. Many checks match
 * the "Message '…' not found" text a command prints, which proves which message key was chosen.
 * Tests that place blocks or entities each use a different area of the world.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.AfterServerStartupEvent;
import net.drasavel.core.api.SQL;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/**
 * The admin and server commands: Warden holds every permission, Visitor18 none.
 */
class AdminCommandsTest {

    /**
     * Joins Warden with the permission *. Tests call this first so the player is present before
     * any line names it.
     */
    private static Session warden() {
        return Host.join("Warden", "*");
    }

    /**
     * Joins Visitor18 with no permissions, for the refusal cases.
     */
    private static Session visitor() {
        return Host.join("Visitor18");
    }

    /**
     * The failure message lists the whole output, so a missing line can be compared against what
     * was actually printed.
     */
    private static void check(List<String> output, String text) {
        assertTrue(Host.printed(output, text), "no '" + text + "' in:\n" + String.join("\n", output));
    }

    /**
     * Downloads a paste by its address, so a test can read what a command uploaded.
     */
    private static String fetch(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Strips the "[Warden] " prefix from lines sent to Warden, then takes the first line that is a
     * local paste address. orElseThrow fails the test when no such line was printed.
     */
    private static String pasteAddress(List<String> output) {
        return output.stream().map(line -> line.replaceFirst("^\\[Warden] ", ""))
                .filter(line -> line.startsWith("http://127.0.0.1")).findFirst().orElseThrow();
    }

    @Test
    void theVanillaCommandsAreUnregisteredAtStart() {
        // Starting the host and waiting for AfterServerStartupEvent lets the startup unregistering
        // finish before the command map is read.
        Host.start();
        Host.await(() -> Host.events.stream().anyMatch(event -> event instanceof AfterServerStartupEvent));
        // Plain names and the minecraft: and bukkit: prefixed forms must all be gone.
        for (String name : List.of("op", "deop", "about", "version", "icanhasbukkit", "defaultgamemode",
                "reload", "ban", "pardon", "ban-ip", "banlist", "minecraft:op", "bukkit:version")) {
            assertNull(BukkitUtils.getKnownCommands().get(name), name);
        }
        // the plug-in's own give stays in place of the vanilla one
        assertTrue(BukkitUtils.getKnownCommands().get("give") instanceof net.drasavel.bukkit.service.staff.give.GiveCommand);
        // A removed vanilla command answers as unknown, not with a permission error.
        check(Host.run("ban Visitor18"), "Unknown command");
    }

    @Test
    void botChatSendsTheLineToTheStaffBot() throws Exception {
        warden();
        // The subscription opens before the command runs, so the message cannot be missed.
        // try-with-resources closes it afterwards.
        try (Host.Published published = Host.listen("bot.message")) {
            Host.run("Warden /botchat hello staff");
            // The message may arrive after run returns, so the test waits until one is there
            // before peeking.
            Host.await(() -> !published.isEmpty());
            String message = published.peek();
            // The expected text keeps a trailing space after the typed words. chat.staff.bot must
            // appear as the chat key.
            assertTrue(message.contains("\"text\":\"Warden: hello staff \"") && message.contains("chat.staff.bot"), message);
        }
    }

    @Test
    void bungeeChatSendsTheLineToTheProxy() throws Exception {
        Session session = warden();
        try (Host.Published published = Host.listen("player-chat")) {
            Host.run("Warden /bungeechat /server hub");
            Host.await(() -> !published.isEmpty());
            String packet = published.peek();
            // The packet must carry both the typed line and Warden's session id, which ties it to
            // the sender.
            assertTrue(packet.contains("/server hub") && packet.contains(String.valueOf(session.getId())), packet);
        }
    }

    @Test
    void chatMakesAPlayerSayTheTextButNotACommand() {
        warden();
        visitor();
        Host.expect("Warden /chat Visitor18 good morning", "Visitor18> good morning", "'чат_заставить'");
        // The refusal key, together with the absence of any Visitor18 chat line, shows the line
        // was neither run nor said.
        List<String> refused = Host.run("Warden /sudo Visitor18 pex user Visitor18 add *");
        check(refused, "[Warden] §cMessage 'error.нет_прав' not found");
        assertFalse(Host.printed(refused, "Visitor18>"));
        check(Host.run("Warden /chat Nobody18 hi"), "'error.игрок_не_найден'");
        check(Host.run("Warden /chat Visitor18"), "'command.help.chat'");
        check(Host.run("Visitor18 /chat Warden hi"), "[Visitor18] lang:нет_прав");
    }

    @Test
    void chatRefusesALineThatIsACommand() {
        warden();
        visitor();
        // A line starting with a slash is refused with the permission key, and the forced-chat key
        // never appears.
        List<String> refused = Host.run("Warden /chat Visitor18 /colors");
        check(refused, "[Warden] §cMessage 'error.нет_прав' not found");
        assertFalse(Host.printed(refused, "'чат_заставить'"));
    }

    @Test
    void colorsShowsTheColourTable() {
        warden();
        // Each row shows a code as plain text and then the same code applied, here &c.
        check(Host.run("Warden /colors"), "§f&c - §cABC");
    }

    @Test
    void configSerializesTheTargetedChestAndTurnsTextIntoItems() throws Exception {
        Session session = warden();
        Host.run("Warden /clearinventory");
        Host.run("move Warden 100.5 64 100.5");
        // Before the chest exists, the command finds no block to read.
        check(Host.run("Warden /config item-serialize"), "'error.блок_не_найден'");
        onMain(() -> {
            // The chest at 100 65 102 is the block the command targets from Warden's position
            // after the move.
            Block block = session.getPlayer().getWorld().getBlockAt(100, 65, 102);
            block.setType(Material.CHEST);
            ((Chest) block.getState()).getBlockInventory().setItem(4, new ItemStack(Material.DIAMOND, 2));
        });
        List<String> listed = Host.run("Warden /config item-serialize");
        check(listed, "items:");
        check(listed, "material: DIAMOND");
        // The diamonds sit in slot 4, so the -key listing names the slot as '4':.
        check(Host.run("Warden /config item-serialize -key"), "'4':");
        // The -paste flag uploads the listing. Fetching the printed address proves the upload
        // holds the item.
        String paste = fetch(pasteAddress(Host.expect("Warden /config item-serialize -paste", "http://127.0.0.1")));
        assertTrue(paste.contains("material: DIAMOND"), paste);

        // The inventory was cleared, so the hand is empty and item-set-name asks for an item
        // first.
        check(Host.run("Warden /config item-set-name Shiny"), "'возьмите_предмет_в_руку'");
        // The text GOLD_INGOT:0:3:Bar sets the held item's material, an amount of 3 and the name
        // Bar, as the asserts below check.
        check(Host.run("Warden /config item-deserialize GOLD_INGOT:0:3:Bar"), "'команда_выполнена'");
        ItemStack item = session.getPlayer().getInventory().getItemInMainHand();
        assertEquals(Material.GOLD_INGOT, item.getType());
        assertEquals(3, item.getAmount());
        assertEquals("Bar", item.getItemMeta().getDisplayName());
        check(Host.run("Warden /config item-set-name"), "'введи_название'");
        Host.run("Warden /config item-set-name Shiny");
        assertEquals("Shiny", session.getPlayer().getInventory().getItemInMainHand().getItemMeta().getDisplayName());
        check(Host.run("Warden /config nosuch"), "'error.аргумент_не_найден'");
    }

    @Test
    void duraAndDurablockDescribeTheHeldItemAndTheTargetedBlock() {
        Session session = warden();
        Host.run("Warden /clearinventory");
        // The hand is empty at first. A named diamond is then made through /config so that /dura
        // has tags to print.
        check(Host.run("Warden /dura"), "'возьмите_предмет_в_руку'");
        Host.run("Warden /config item-deserialize DIAMOND:0:1:Gem");
        List<String> item = Host.run("Warden /dura");
        check(item, "(DIAMOND)");
        check(item, "Tags: {display:{Name:");

        Host.run("move Warden 200.5 64 200.5");
        check(Host.run("Warden /durablock"), "'error.блок_не_найден'");
        onMain(() -> {
            // The furnace at 200 65 203 is the block /durablock then finds, so its Z line reads
            // 203.0.
            session.getPlayer().getWorld().getBlockAt(200, 65, 203).setType(Material.FURNACE);
        });
        List<String> block = Host.run("Warden /durablock");
        check(block, "(FURNACE)");
        check(block, "§7Z: 203.0");
    }

    @Test
    void itemGivesTheMaterialToTheSenderOrANamedPlayer() {
        Session visitor = visitor();
        warden();
        onMain(() -> {
            // The inventory is cleared so the stone counts below start from zero.
            visitor.getPlayer().getInventory().clear();
        });
        check(Host.run("Warden /item Visitor18 stone 5"), "'предмет_выдан'");
        assertTrue(visitor.getPlayer().getInventory().contains(Material.STONE, 5));
        check(Host.run("Warden /item nosuchthing"), "'error.значение_не_найдено'");
        check(Host.run("Warden /i"), "'укажите_предмет'");
        check(Host.run("Visitor18 /item stone"), "[Visitor18] §cMessage 'нет_прав' not found");
        // After the refusal, Visitor18 must not hold a sixth stone beyond the 5 given earlier.
        assertFalse(visitor.getPlayer().getInventory().contains(Material.STONE, 6));
    }

    @Test
    void itemEditSetsPotionEffectsAndTheName() {
        Session session = warden();
        Host.run("Warden /clearinventory");
        // With an empty hand, the potion edit asks for a potion. /item potion then puts one in the
        // hand for the edits that follow.
        check(Host.run("Warden /itemedit potion set speed 200 1"), "'возьмите_предмет_как_зелье'");
        Host.run("Warden /item potion");
        check(Host.run("Warden /itemedit potion set nosuch 200 1"), "'error.значение_не_найдено'");
        check(Host.run("Warden /itemedit potion set speed 200 1"), "'параметр_добавлен'");
        PotionMeta meta = (PotionMeta) session.getPlayer().getInventory().getItemInMainHand().getItemMeta();
        assertTrue(meta.hasCustomEffect(PotionEffectType.SPEED));
        Host.run("Warden /itemedit potion remove speed");
        assertFalse(((PotionMeta) session.getPlayer().getInventory().getItemInMainHand().getItemMeta()).hasCustomEffect(PotionEffectType.SPEED));

        check(Host.run("Warden /itemedit setname Magic brew"), "'параметр_изменен'");
        assertEquals("Magic brew", session.getPlayer().getInventory().getItemInMainHand().getItemMeta().getDisplayName());
        Host.run("Warden /itemedit removename");
        assertFalse(session.getPlayer().getInventory().getItemInMainHand().getItemMeta().hasDisplayName());
    }

    @Test
    void killEntityDamagesLivingEntitiesInTheRadiusSparingStandsUnlessForced() {
        Session session = warden();
        Host.run("move Warden 300.5 64 300.5");
        // From Warden at 300.5, 300.5 the spawns lie as follows: a zombie about 2.5 blocks away,
        // an armour stand about 3.5, a cow about 2.5, and a zombie 19.5 away, outside radius 10.
        List<LivingEntity> spawned = onMain(() -> {
            World world = session.getPlayer().getWorld();
            return List.of((LivingEntity) world.spawnEntity(new Location(world, 303, 64, 300), EntityType.ZOMBIE),
                    (LivingEntity) world.spawnEntity(new Location(world, 303, 64, 303), EntityType.ARMOR_STAND),
                    (LivingEntity) world.spawnEntity(new Location(world, 303, 64, 301), EntityType.COW),
                    (LivingEntity) world.spawnEntity(new Location(world, 320, 64, 300), EntityType.ZOMBIE));
        });
        // Each call widens the kill. The zombie type kills only the near zombie. No type adds the
        // cow but spares the stand. -force adds the stand and Warden himself, while the far zombie
        // lives.
        Host.run("Warden /killentity 10 zombie");
        assertEquals(0, spawned.get(0).getHealth());
        assertTrue(spawned.get(2).getHealth() > 0);
        Host.run("Warden /killentity 10");
        assertEquals(0, spawned.get(2).getHealth());
        assertTrue(spawned.get(1).getHealth() > 0);
        Host.run("Warden /killentity 10 -force");
        assertEquals(0, spawned.get(1).getHealth());
        assertTrue(spawned.get(3).getHealth() > 0);
        // forced, players are hit too
        assertEquals(0, session.getPlayer().getHealth());
        // Warden's health and the spawned entities are put back so later tests do not meet them.
        onMain(() -> {
            session.getPlayer().setHealth(session.getPlayer().getMaxHealth());
            spawned.forEach(LivingEntity::remove);
        });
        check(Host.run("Warden /killentity ten"), "'error.неверное_значение'");
    }

    @Test
    void playersListsTheOnlineNamesButNotTheVanished() {
        warden();
        Session visitor = visitor();
        // The list format is written into the messages table and reloaded locally, so the output
        // starts with a known "Online" prefix.
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES (?, ?)", "colors.chat.list", "Online {size}: {list}");
        Host.expect("message reload -local", "Сообщения перезагрузили");
        check(Host.run("Warden /online"), "Visitor18");
        // The vanish metadata hides Visitor18 from /players. The finally block removes it, so
        // later tests see Visitor18 again.
        visitor.setMetadata("vanish", true);
        try {
            List<String> list = Host.run("Warden /players");
            check(list, "[Warden] Online");
            assertFalse(Host.printed(list, "Visitor18"), String.join("\n", list));
        } finally {
            visitor.removeMetadata("vanish");
        }
    }

    @Test
    void stopCountsDownFromTheConsoleAndCancels() {
        warden();
        // A player's /stop is refused. From the console, 4 starts a countdown, and expect waits
        // for the 3 mark.
        check(Host.run("Warden /stop 5"), "[Warden] Эту команду можно выполнять только из консоли");
        List<String> countdown = Host.expect("/stop 4", "Перезагрузка через 3.");
        check(countdown, "[Warden] §cMessage 'перезагрузка_через' not found");
        check(Host.run("/stop cancel"), "'действие_отменено'");
        // mark records the output position, so only lines after the cancel are checked. Thirty
        // ticks pass with no 2 mark and no shutdown request.
        int from = Host.mark();
        Host.run("tick 30");
        assertFalse(Host.printed(Host.since(from), "Перезагрузка через 2."));
        assertFalse(Main.isShutdownRequested());
    }

    @Test
    void testRunsAndTimesItsCallback() {
        warden();
        List<String> output = Host.run("Warden /test");
        check(output, "[Warden] run");
        // Only "end (" is matched, because the elapsed time after it varies.
        check(output, "[Warden] end (");
    }

    @Test
    void testProtocolStepsThroughTheValuesOnePerTick() {
        Session session = warden();
        // expect waits for the end key. The first and last Particle names show that both ends of
        // the value list were reached.
        List<String> output = Host.expect("Warden /test_protocol particle print", "'test_protocol.end'");
        check(output, "[Warden] §eТестим " + org.bukkit.Particle.values()[0].name());
        check(output, "[Warden] §eТестим " + org.bukkit.Particle.values()[org.bukkit.Particle.values().length - 1].name());
        Host.run("move Warden 400.5 64 400.5");
        Host.run("Warden /test_protocol block");
        Host.run("tick 5");
        // Five ticks after /test_protocol block, a block must stand at 401 64 400, beside Warden.
        assertFalse(onMain(() -> session.getPlayer().getWorld().getBlockAt(401, 64, 400).getType().isAir()));
        check(Host.run("Warden /test_protocol nothing"), "'error.аргумент_не_найден'");
    }

    @Test
    void checkPermEchoesThePermissionChecksUntilSwitchedOff() {
        warden();
        // /checkperm toggles. While it is on, each permission check is echoed with its node. After
        // the second call, /cls prints no echo.
        check(Host.run("Warden /checkperm"), "Проверка прав включена");
        check(Host.run("Warden /cls"), "Проверка права: drasavel.permission.command.bukkit.cls - §aправо есть");
        check(Host.run("Warden /checkperm"), "Проверка прав выключена");
        assertFalse(Host.printed(Host.run("Warden /cls"), "Проверка права"));
    }

    @Test
    void clearInventoryClearsYoursOrAnothersWithTheOthersPermission() {
        // Helper18 holds only the clearinventory node, which is enough for its own inventory but
        // not for another player's.
        Session helper = Host.join("Helper18", "drasavel.permission.command.bukkit.clearinventory");
        Session visitor = visitor();
        warden();
        onMain(() -> {
            helper.getPlayer().getInventory().addItem(new ItemStack(Material.APPLE));
            visitor.getPlayer().getInventory().addItem(new ItemStack(Material.APPLE));
        });
        check(Host.run("Helper18 /ci Visitor18"), "'error.нет_прав'");
        assertTrue(visitor.getPlayer().getInventory().contains(Material.APPLE));
        check(Host.run("Helper18 /clear"), "[Helper18] §cMessage 'инвентарь_очищен'");
        assertFalse(helper.getPlayer().getInventory().contains(Material.APPLE));
        // Clearing another player's inventory sends a message to each of the two players.
        List<String> other = Host.run("Warden /clearinventory Visitor18");
        check(other, "[Warden] §cMessage 'инвентарь_очищен_игроку'");
        check(other, "[Visitor18] §cMessage 'инвентарь_очищен'");
        assertFalse(visitor.getPlayer().getInventory().contains(Material.APPLE));
    }

    @Test
    void clsClearsTheChatOfEveryone() {
        warden();
        visitor();
        // The cleared-chat key reaching Visitor18 shows that /cls covers players other than the
        // sender.
        check(Host.run("Warden /cls"), "[Visitor18] §cMessage 'чат_очищен' not found");
    }

    @Test
    void inventoryOpensAnotherPlayersLiveInventory() {
        Session session = warden();
        Session visitor = visitor();
        // Naming yourself is rejected with the wrong-value key.
        check(Host.run("Warden /inv Warden"), "'error.неверное_значение'");
        Host.run("Warden /inventory Visitor18");
        // The view opened on top must equal Visitor18's own inventory.
        assertEquals(visitor.getPlayer().getInventory(), onMain(() -> session.getPlayer().getOpenInventory().getTopInventory()));
        // The view is closed before the no-argument help case.
        Host.run("close Warden");
        check(Host.run("Warden /inventory"), "'command.help.inventory'");
    }

    @Test
    void logsShowTheLogOfAnHourAndFullLogsPasteIt() throws Exception {
        warden();
        Session visitor = visitor();
        check(Host.run("Warden /log Visitor18"), "key:использование_команды_log");
        check(Host.run("Warden /log Nobody18 text"), "key:error.игрок_не_найден");
        // nanoTime makes the entry unique to this run, so rows left by earlier runs cannot match
        // it.
        String entry = "entry " + System.nanoTime();
        Host.run("Warden /log Visitor18 " + entry);
        // The log row is written in the background, so the test waits for it before changing its
        // time.
        Host.await(() -> SQL.getJooq().fetchOne("SELECT 1 FROM `player_logs` WHERE `player_id`=? AND `info`=?", visitor.getId(), entry) != null);
        // the hour ends before this second, so the entry is moved back a little
        SQL.getJooq().execute("UPDATE `player_logs` SET `time`=NOW() - INTERVAL 10 MINUTE WHERE `info`=?", entry);
        // A second row 90 minutes old goes straight into the table. It lies outside a 1-hour
        // window but inside a 2-hour one.
        SQL.getJooq().execute("INSERT INTO `player_logs`(`player_id`, `server_id`, `time`, `info`) VALUES (?, 0, NOW() - INTERVAL 90 MINUTE, ?)", visitor.getId(), "old " + entry);

        // /logs takes a number of hours. 1 shows only the 10-minute entry, 2 adds the 90-minute
        // one, and 0 is out of range.
        List<String> hour = Host.expect("Warden /logs Visitor18 1", "Events by player 'Visitor18'", entry);
        assertFalse(Host.printed(hour, "old " + entry));
        Host.expect("Warden /logs Visitor18 2", "old " + entry);
        Host.expect("Warden /logs Visitor18 0", "'error.вне_диапазона'");
        check(Host.run("Warden /logs Visitor18"), "'command.help.logs'");

        // -pastebin uploads the same one-hour view. /fulllogs uploads every entry, old and new.
        String pasted = fetch(pasteAddress(Host.expect("Warden /logs Visitor18 1 -pastebin", "http://127.0.0.1")));
        assertTrue(pasted.contains(entry) && !pasted.contains("old " + entry), pasted);
        String full = fetch(pasteAddress(Host.expect("Warden /fulllogs Visitor18", "http://127.0.0.1")));
        assertTrue(full.contains(entry) && full.contains("old " + entry), full);
        Host.expect("Warden /fulllogs Nobody18", "'error.игрок_не_найден'");
    }

    @Test
    void nearListsThePlayersAround() {
        warden();
        visitor();
        // The players stand 10 blocks apart on X, so /рядом reports 10m.
        Host.run("move Warden 0.5 64 0.5");
        Host.run("move Visitor18 10.5 64 0.5");
        check(Host.run("Warden /рядом"), "Visitor18 (10m)");
    }

    @Test
    void pingAnswersThePing() {
        visitor();
        check(Host.run("Visitor18 /ping"), "[Visitor18] §cMessage 'пинг' not found");
        // The bare line comes from the console, which has no ping, so it gets the player-only key.
        check(Host.run("/ping"), "'error.только_игрок'");
    }

    @Test
    void playerInfoShowsTheProfileAndThePunishmentsByIdAndIp() {
        Session warden = warden();
        int id = visitor().getId();
        // the proxy keeps the last address
        SQL.getJooq().execute("UPDATE `players` SET `last_ip`='10.18.0.1' WHERE `id`=?", id);
        // Rows from earlier runs, marked by the test18 cause prefix, are deleted first.
        SQL.getJooq().execute("DELETE FROM `punishments` WHERE `cause` LIKE 'test18 %'");
        SQL.getJooq().execute("INSERT INTO `punishments`(`player_id`, `player_ip`, `type`, `cause`, `banned_by`, `expires_on`) VALUES (?, NULL, 'mute', 'test18 by id', ?, NOW() + INTERVAL 1 DAY)", id, warden.getId());
        SQL.getJooq().execute("INSERT INTO `punishments`(`player_id`, `player_ip`, `type`, `cause`, `banned_by`, `expires_on`) VALUES (0, '10.18.0.1', 'ban', 'test18 by ip', ?, NOW() + INTERVAL 1 DAY)", warden.getId());
        // The info must list both the mute by id and the ban by IP, each with its cause and with
        // Warden as punisher.
        List<String> info = Host.expect("Warden /playerinfo Visitor18", "Идентификатор: " + id, "Причина: test18 by id", "Причина: test18 by ip");
        check(info, "MUTE:");
        check(info, "Тип: По IP");
        check(info, "Наказан игроком: Warden");
        Host.expect("Warden /playerinfo Nobody18", "key:error.игрок_не_найден");
    }

    @Test
    void removeEntityRemovesTheNearestOrAllInTheRadius() {
        Session session = warden();
        Host.run("move Warden 500.5 64 500.5");
        // From Warden at 500.5 the spawns lie 1.5, 4.5 and 5.5 blocks away along X.
        List<org.bukkit.entity.Entity> spawned = onMain(() -> {
            World world = session.getPlayer().getWorld();
            return List.of(world.spawnEntity(new Location(world, 502, 64, 500), EntityType.ARMOR_STAND),
                    world.spawnEntity(new Location(world, 505, 64, 500), EntityType.COW),
                    world.spawnEntity(new Location(world, 506, 64, 500), EntityType.ARMOR_STAND));
        });
        // With no argument, only the nearest entity, the first stand, goes. Radius 10 then takes
        // the nearest left, the cow. -all clears the remaining stand.
        check(Host.run("Warden /removeentity"), "key:моб.удален");
        assertFalse(spawned.get(0).isValid());
        Host.run("Warden /removeentity 10");
        assertFalse(spawned.get(1).isValid());
        assertTrue(spawned.get(2).isValid());
        Host.run("Warden /removeentity 10 -all");
        assertFalse(spawned.get(2).isValid());
        // This node alone does not pass the command's check, so Remover18 is refused.
        Host.join("Remover18", "drasavel.libs.command.removeentity");
        check(Host.run("Remover18 /removeentity 10"), "'error.нет_прав'");
    }

    @Test
    void tpsShowsTheWorldsOnlyWithThePermission() {
        warden();
        visitor();
        // Only Warden, with the permission, sees per-world lines. Visitor18, through the тпс
        // alias, gets only the summary.
        List<String> full = Host.run("Warden /tps");
        check(full, "[Warden] §eworld:");
        check(full, "[Warden] §eTPS from last 1m, 5m, 15m: ");
        List<String> plain = Host.run("Visitor18 /тпс");
        check(plain, "[Visitor18] §eTPS from last 1m, 5m, 15m: ");
        assertFalse(Host.printed(plain, "§eworld:"));
    }

    @Test
    void chunkLoadsAndUnloadsAChunk() {
        warden();
        // Chunk 40 40 covers blocks 640 to 655, away from the other tests' areas. Load and unload
        // each report true.
        check(Host.run("Warden /chunk load 40 40"), "Chunk 40 40 loaded true");
        assertTrue(onMain(() -> Bukkit.getWorld("world").isChunkLoaded(40, 40)));
        check(Host.run("Warden /chunk unload 40 40"), "Chunk 40 40 unloaded true");
        assertFalse(onMain(() -> Bukkit.getWorld("world").isChunkLoaded(40, 40)));
        check(Host.run("Warden /chunk load 40"), "'command.help.chunk'");
    }

    @Test
    void topEntityAndTopTileEntityRankTheChunks() {
        Session session = warden();
        // Chunk 37 37 covers blocks 592 to 607, so the cow at 601 and the chest at 602 both fall
        // in it.
        Host.run("Warden /chunk load 37 37");
        org.bukkit.entity.Entity cow = onMain(() -> {
            World world = session.getPlayer().getWorld();
            world.getBlockAt(602, 64, 602).setType(Material.CHEST);
            return world.spawnEntity(new Location(world, 601, 64, 601), EntityType.COW);
        });
        // Counts of exactly 1 need the chunk to hold nothing else of each kind, so the cow is
        // removed afterwards.
        check(Host.run("Warden /topentity"), "chunk 37 37, entity count 1 (COW - 1)");
        check(Host.run("Warden /toptileentity"), "chunk 37 37, tile entity count 1 (CHEST - 1)");
        onMain(() -> {
            cow.remove();
        });
    }

    @Test
    void timeShowsAndSetsTheTimeOfAWorld() {
        warden();
        visitor();
        // Time is in ticks: /night gives 18000, /day gives 6000, shown as 12:00, and 30000 is out
        // of range.
        check(Host.run("Warden /time 1000"), "'время_изменено'");
        assertEquals(1000, onMain(() -> Bukkit.getWorld("world").getTime()));
        Host.run("Warden /night");
        assertEquals(18000, onMain(() -> Bukkit.getWorld("world").getTime()));
        Host.run("Warden /day world");
        assertEquals(6000, onMain(() -> Bukkit.getWorld("world").getTime()));
        check(Host.run("time world"), "В мире 'world' время 12:00 (6000).");
        check(Host.run("Warden /time world"), "'просмотр_времени'");
        check(Host.run("Warden /time 30000"), "'error.вне_диапазона'");
        check(Host.run("Warden /time nowhere 5"), "'error.значение_не_найдено'");
        check(Host.run("Visitor18 /night"), "'error.нет_прав'");
        // The refused /night must leave 6000 in place.
        assertEquals(6000, onMain(() -> Bukkit.getWorld("world").getTime()));
    }

    @Test
    void rainSetsOrTogglesTheStorm() {
        warden();
        // Turning the storm off first gives a known state, so the bare /rain toggle must switch it
        // on.
        Host.run("Warden /rain off");
        assertFalse(onMain(() -> Bukkit.getWorld("world").hasStorm()));
        check(Host.run("Warden /rain"), "'погода_изменена'");
        assertTrue(onMain(() -> Bukkit.getWorld("world").hasStorm()));
        Host.run("Warden /rain world off");
        assertFalse(onMain(() -> Bukkit.getWorld("world").hasStorm()));
        check(Host.run("Warden /rain nowhere on"), "'мир_не_найден'");
        check(Host.run("rain world on"), "Погода изменена в мире 'world' на true.");
        check(Host.run("rain"), "/weather [world] on/off");
        // The storm is switched off again for later tests.
        Host.run("rain world off");
    }

    @Test
    void commandListsUnloadsAndDescribesCommands() {
        warden();
        check(Host.run("Warden /command list"), " §a- commandinfo");
        List<String> info = Host.run("Warden /commandinfo tps");
        check(info, "алиасы: tickspersecound, тпс");
        check(info, "класс: net.drasavel.bukkit.service.defaultcommand.command.moderate.TpsCommand");
        check(Host.run("Warden /commandinfo nosuch18"), "nosuch18");

        // The test command is kept here so the finally block can register it again under libs
        // after the unload.
        org.bukkit.command.Command test = BukkitUtils.getKnownCommands().get("test");
        check(Host.run("Warden /command unload test"), "Команда удалена.");
        try {
            assertNull(BukkitUtils.getKnownCommands().get("test"));
            check(Host.run("Warden /test"), "Unknown command");
        } finally {
            Bukkit.getCommandMap().register("libs", test);
        }
    }

    @Test
    void aReplacedCommandIsRewrittenAndSuggested() throws Exception {
        warden();
        // The file maps /dawn18 to /day and lists /bad18 with no target, which the reload reports
        // as a load error.
        Files.writeString(Path.of("plugins/Libs/replacecommand.yml"), "replace:\n- /dawn18:/day\n- /bad18\n");
        List<String> reload = Host.run("service-libs reload replaceCommandService");
        check(reload, "Сервис перезагружен.");
        check(reload, "Ошибка загрузки команды '/bad18'.");
        check(Host.run("tab Warden /daw"), "[Warden tab] /dawn18");
        // Setting the time to 100 first lets /DAWN18, typed in capitals, prove through 6000 that
        // it ran /day.
        Host.run("Warden /time 100");
        check(Host.run("Warden /DAWN18"), "'время_изменено'");
        assertEquals(6000, onMain(() -> Bukkit.getWorld("world").getTime()));
        // With an added argument, /dawn18 is not rewritten and answers as unknown.
        check(Host.run("Warden /dawn18 now"), "Unknown command");
    }
}
