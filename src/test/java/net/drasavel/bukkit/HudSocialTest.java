/*
 * End-to-end tests for HUD and social features, run through the console host: tab header and
 * footer by language, per-world tab visibility and the tab bar, chat lines shown as entities above
 * the sender, friend and party menus publishing commands to Redis, the mailbox, join books,
 * rotating auto-messages and the player log. A setup stores source texts in the messages table,
 * posts English translations to the local web server and reloads the message service. Tests that
 * rewrite a service's YAML through configure write it back in a finally block, so later tests see
 * the earlier settings. Packet checks capture or count packets per player and lock the sent-packet
 * list while reading it.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.marketing.automessage.Constants;
import net.drasavel.bukkit.service.messaging.mail.MailService;
import net.drasavel.bukkit.service.player.sidebar.DisplayScore;
import net.drasavel.bukkit.service.utils.tabbar.TabBar;
import net.drasavel.core.api.PlayerChatPacket;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Location;
import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * HUD, chat and social: tab list, chat heads, friends, party, mail, join books, auto-messages, player log.
 */
class HudSocialTest {

    /** Source texts (RU) and a few EN translations on the translation server, then a message service reload. */
    @BeforeAll
    static void texts() throws Exception {
        // Starting the host first keeps this class independent of test order.
        Host.start();
        // REPLACE lets reruns overwrite existing keys instead of failing on them.
        Map.of("header", "§6Шапка", "footer", "§7Подвал", "friend.online", "§aв игре на %server%",
                "формат_письмо", "%sender%: %text%", "book.test", "Добро пожаловать",
                "auto.test.one", "Первое объявление сервера", "auto.test.two", "Второе объявление сервера",
                "auto.test.side", "Строка сайдбара", "auto.test.full", "Весь сайдбар")
                .forEach((key, text) -> SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES (?, ?)", key, text));
        // Only three keys get English text, so the others, such as footer, show the Russian source
        // for an English player.
        String en = "{\"header\": \"§6Header\", \"auto.test.one\": \"First server notice\", \"auto.test.side\": \"Sidebar line\"}";
        // Posts the translations to the local web server on the localweb.port property, 8765 when
        // unset; the response body is discarded.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + System.getProperty("localweb.port", "8765") + "/translate/en"))
                .POST(HttpRequest.BodyPublishers.ofString(en)).build(), HttpResponse.BodyHandlers.discarding());
        // Reloading the message service after both writes picks them up, and expect waits for the
        // reload reply.
        Host.expect("service-libs reload defaultMessageService", "Сервис перезагружен");
    }

    /**
     * Sets players.lang before the join; the tests pass 0 for the Russian texts and 1 for the
     * English ones.
     */
    private static Session joinIn(String name, int lang, String... permissions) {
        SQL.getJooq().execute("UPDATE `players` SET `lang`=? WHERE `id`=?", lang, Host.playerId(name));
        return Host.join(name, permissions);
    }

    /**
     * Counts the packets of one class sent to the player so far, locking the list so appends don't
     * disturb the stream.
     */
    private static long sent(Session session, Class<?> packet) {
        List<?> packets = Host.packets(session.getPlayer());
        synchronized (packets) {
            return packets.stream().filter(packet::isInstance).count();
        }
    }

    /** Writes the service's file in the plug-in folder and reloads the service, as an operator does. */
    private static void configure(String file, String yaml, String bean) throws Exception {
        // Overwrites the file, unlike Host.write, which leaves an existing file alone.
        Files.writeString(Path.of("plugins/Libs/" + file), yaml);
        // Waiting for the reload reply means the new settings are live before the caller goes on.
        Host.expect("service-libs reload " + bean, "Сервис перезагружен");
    }

    @Test
    void theTabHeaderAndFooterComeInThePlayersLanguageAtJoinAfterLangAndAfterAReload() {
        // The mark is taken before joining, so the tab-list line printed during the join is found.
        int from = Host.mark();
        joinIn("Tabby", 0);
        assertTrue(Host.printed(Host.since(from), "[Tabby tablist] §f§6Шапка | §f§7Подвал"), String.join("\n", Host.since(from)));
        // the footer has no EN text and falls back to the source
        assertTrue(Host.printed(Host.run("Tabby /lang en"), "[Tabby tablist] §f§6Header | §f§7Подвал"));
        // Switching back to Russian first makes the reload's tab line carry the changed Russian
        // header.
        Host.run("Tabby /lang ru");
        SQL.getJooq().execute("UPDATE `messages` SET `message`=? WHERE `key`=?", "§6Новая шапка", "header");
        // The reload alone resends the tab list, so expect waits for a tablist line and the new
        // header must appear in that output.
        assertTrue(Host.printed(Host.expect("service-libs reload defaultMessageService", "[Tabby tablist]"), "[Tabby tablist] §f§6Новая шапка"));
    }

    @Test
    void playersOfAnotherWorldLeaveTheTabListAndThePlayerInfoPacketsKeepEachList() {
        Session traveller = Host.join("Traveller");
        Session stayer = Host.join("Stayer");
        // A new world named tab_other puts the traveller elsewhere, and visibility is cut both
        // ways while the two players are in different worlds.
        CraftWorld other = new CraftWorld(Main.server(), "tab_other");
        onMain(() -> traveller.getPlayer().teleport(new Location(other, 0, 64, 0)));
        assertFalse(stayer.getPlayer().canSee(traveller.getPlayer()));
        assertFalse(traveller.getPlayer().canSee(stayer.getPlayer()));
        // Teleporting back to the stayer's location restores visibility in both directions.
        onMain(() -> traveller.getPlayer().teleport(stayer.getPlayer().getLocation()));
        assertTrue(stayer.getPlayer().canSee(traveller.getPlayer()));
        assertTrue(traveller.getPlayer().canSee(stayer.getPlayer()));

        TabBar tabBar = stayer.getTabBar();
        // Tab bar entries are changed on the main thread.
        onMain(() -> tabBar.add("Призрак"));
        assertTrue(tabBar.contains("Призрак"));
        onMain(() -> tabBar.remove("Призрак"));
        assertFalse(tabBar.contains("Призрак"));
        // a packet that an earlier listener cancels is not counted
        PacketAdapter canceller = new PacketAdapter(LibsPlugin.getInstance(), ListenerPriority.NORMAL, PacketType.Play.Server.PLAYER_INFO) {
            @Override
            public void onPacketSending(PacketEvent event) {
                event.setCancelled(true);
            }
        };
        ProtocolLibrary.getProtocolManager().addPacketListener(canceller);
        try {
            onMain(() -> tabBar.add("Невидимка"));
            assertFalse(tabBar.contains("Невидимка"));
        } finally {
            // Removed in finally, so later player-info packets are not cancelled.
            ProtocolLibrary.getProtocolManager().removePacketListener(canceller);
        }
    }

    @Test
    void aChatLineFloatsAboveTheSenderForNearbyPlayersFollowsHimAndGoes() {
        Session speaker = Host.join("Speaker");
        Session listener = Host.join("HeadListener");
        Session faraway = Host.join("Faraway");
        // Speaker and listener stand 3 blocks apart and Faraway stands 500 blocks away, so the
        // spawn is expected only for the listener.
        Host.run("move Speaker 0 64 0");
        Host.run("move HeadListener 3 64 0");
        Host.run("move Faraway 500 64 0");
        List<Integer> teleported = new CopyOnWriteArrayList<>();
        List<Integer> destroyed = new CopyOnWriteArrayList<>();
        // MONITOR priority sees each packet after other listeners have handled it. Only packets to
        // the listener are kept: the entity id of each teleport and the first id of each destroy.
        PacketAdapter recorder = new PacketAdapter(LibsPlugin.getInstance(), ListenerPriority.MONITOR,
                PacketType.Play.Server.ENTITY_TELEPORT, PacketType.Play.Server.ENTITY_DESTROY) {
            @Override
            public void onPacketSending(PacketEvent event) {
                if (event.getPlayer() != listener.getPlayer()) return;
                if (event.getPacketType() == PacketType.Play.Server.ENTITY_TELEPORT) {
                    teleported.add(event.getPacket().getIntegers().read(0));
                } else {
                    destroyed.add(event.getPacket().getIntegerArrays().read(0)[0]);
                }
            }
        };
        ProtocolLibrary.getProtocolManager().addPacketListener(recorder);
        try {
            // Spawn counts are taken before the chat line, so earlier spawns are ignored in later
            // comparisons.
            long seen = sent(listener, net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntityLiving.class);
            long seenFar = sent(faraway, net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntityLiving.class);
            Host.run("Speaker Всем привет с высоты");
            List<?> packets = Host.packets(listener.getPlayer());
            // the head is the entity whose metadata holds the line (other client entities may spawn meanwhile)
            java.util.function.Supplier<Integer> chatHead = () -> {
                synchronized (packets) {
                    return packets.stream().filter(net.minecraft.server.v1_16_R1.PacketPlayOutEntityMetadata.class::isInstance)
                            .map(net.minecraft.server.v1_16_R1.PacketPlayOutEntityMetadata.class::cast)
                            .filter(packet -> packet.b.stream().anyMatch(item -> String.valueOf(item.b()).contains("Всем привет с высоты")))
                            .map(packet -> packet.a).findFirst().orElse(-1);
                }
            };
            // Waits for both a metadata packet carrying the line and a new living-entity spawn.
            Host.await(() -> chatHead.get() >= 0 && sent(listener, net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntityLiving.class) > seen);
            // head is the entity id from the first matching metadata packet, and the check below
            // ties it to a spawn sent to the listener.
            int head = chatHead.get();
            synchronized (packets) {
                assertTrue(packets.stream().filter(net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntityLiving.class::isInstance)
                        .anyMatch(packet -> ((net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntityLiving) packet).a == head));
            }
            // The move must produce a teleport of the head entity, and the head is then destroyed.
            Host.run("move Speaker 1 64 1");
            Host.await(() -> teleported.contains(head));
            Host.await(() -> destroyed.contains(head));
            // Faraway, 500 blocks off, received no new spawn.
            assertEquals(seenFar, sent(faraway, net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntityLiving.class));

            // a vanished sender shows no head
            speaker.setMetadata("vanish", true);
            // With vanish set, the message still reaches the listener's chat, yet five ticks later
            // no new spawn has been sent.
            long before = sent(listener, net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntityLiving.class);
            assertTrue(Host.run("Speaker меня не видно").stream().anyMatch(line -> line.startsWith("[HeadListener]") && line.contains("меня не видно")));
            Host.run("tick 5");
            assertEquals(before, sent(listener, net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntityLiving.class));
        } finally {
            // Vanish and the recorder are removed even on failure, so other tests are unaffected.
            speaker.removeMetadata("vanish");
            ProtocolLibrary.getProtocolManager().removePacketListener(recorder);
        }
    }

    @Test
    void theFriendsMenuOpensFromRedisShowsOnlineFriendsAndItsButtonsGoToTheProxy() throws Exception {
        int owner = Host.playerId("FriendOwner");
        int online = Host.playerId("FriendOnline");
        int away = Host.playerId("FriendAway");
        // The friends column holds a bracketed id list, at first only the online friend.
        SQL.getJooq().execute("REPLACE INTO `player_friend`(`player_id`, `friends`) VALUES (?, ?)", owner, "[" + online + "]");
        // The name and server keys in Redis mark FriendOnline as on lobby-2; deleting the keys for
        // FriendAway leaves him with none.
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            jedis.set("user:" + online + ":name", "FriendOnline");
            jedis.set("user:" + online + ":server", "lobby-2");
            jedis.del("user:" + away + ":name", "user:" + away + ":server");
        }
        joinIn("FriendOwner", 0);
        // Subscribing before any click keeps the published commands from being missed.
        Host.Published chat = Host.listen(PlayerChatPacket.CHANNEL);

        // A friend.change message is the owner id, ☭, then an action; gui opens the menu.
        Host.publish("friend.change", owner + "☭gui");
        Host.await(() -> Host.printed(Host.run("inv FriendOwner"), "в игре на lobby-2"));
        // "update" drops the cached list, and the open menu shows the new one
        SQL.getJooq().execute("UPDATE `player_friend` SET `friends`=? WHERE `player_id`=?", "[" + online + "," + away + "]", owner);
        Host.publish("friend.change", owner + "☭update");
        Host.await(() -> Host.printed(Host.run("inv FriendOwner"), "\"FriendAway\""));
        assertFalse(Host.run("inv FriendOwner").stream().anyMatch(line -> line.contains("FriendAway") && line.contains("в игре")));

        // Slot 0 holds the first friend. The click opens a submenu whose FEATHER button publishes
        // /f join and, after reopening, whose INK_SAC button publishes /f remove, each as chat
        // JSON.
        Host.run("click FriendOwner 0");
        Host.await(() -> Host.printed(Host.run("inv FriendOwner"), "FEATHER"));
        Host.run("click FriendOwner " + Host.slotOf("FriendOwner", "FEATHER"));
        Host.awaitPublished(chat, "\"text\":\"/f join FriendOnline\"");

        Host.publish("friend.change", owner + "☭gui");
        Host.await(() -> Host.printed(Host.run("inv FriendOwner"), "в игре на lobby-2"));
        Host.run("click FriendOwner 0");
        Host.await(() -> Host.printed(Host.run("inv FriendOwner"), "INK_SAC"));
        Host.run("click FriendOwner " + Host.slotOf("FriendOwner", "INK_SAC"));
        Host.awaitPublished(chat, "\"text\":\"/f remove FriendOnline\"");
    }

    @Test
    void thePartyMenuButtonsSendThePartyCommandsThroughBungeeChat() throws Exception {
        // The permission lets the player run /opengui.
        Session session = Host.join("Partier", "drasavel.libs.command.opengui");
        Host.Published chat = Host.listen(PlayerChatPacket.CHANNEL);
        // Each pair is an item key in the party menu and the command its click must publish.
        for (String[] button : new String[][] {{"пати_список_предмет", "/party list"}, {"пати_покинуть_предмет", "/party leave"}}) {
            // The menu is reopened for every button, because each click leaves it closed, as the
            // hasMenuOpen check asserts.
            Host.expect("Partier /opengui меню_пати", "[Partier menu] §cMessage 'меню_пати'");
            Host.run("click Partier " + Host.slotOf("Partier", button[0]));
            Host.awaitPublished(chat, "\"text\":\"" + button[1] + "\"");
            assertFalse(((CraftPlayer) session.getPlayer()).hasMenuOpen());
        }
    }

    @Test
    void lettersReloadTheOpenMailboxRepeatInChatAndAreDeletedOrCleared() {
        int reader = Host.playerId("MailReader");
        int writer = Host.playerId("MailWriter");
        // Deleting old letters lets the counts start from zero on reruns.
        SQL.getJooq().execute("DELETE FROM `mail` WHERE `recipient_id`=?", reader);
        Session session = joinIn("MailReader", 0);
        Host.expect("MailReader /mailgui", "[MailReader menu]");
        // the mailbox has loaded before a letter comes
        Host.await(() -> session.hasMetadata("mail_mails"));
        // letters compares the reader's row count in the mail table with the given number.
        Predicate<Integer> letters = count -> ((Number) SQL.getJooq().fetchValue("SELECT COUNT(*) FROM `mail` WHERE `recipient_id`=?", reader)).intValue() == count;

        MailService.getInstance().send(writer, reader, "Как дела у тебя сегодня дома");
        Host.await(() -> Host.printed(Host.run("inv MailReader"), "Как дела"));
        // A letter shows as a FILLED_MAP item; a plain click repeats its text in chat and a right
        // click deletes it.
        int slot = Host.slotOf("MailReader", "FILLED_MAP");
        assertTrue(Host.printed(Host.run("click MailReader " + slot), "§7Как дела"));
        assertTrue(Host.printed(Host.run("click MailReader " + slot + " right"), "письмо_удалено"));
        Host.await(() -> letters.test(0));

        MailService.getInstance().send(writer, reader, "Первое письмо");
        MailService.getInstance().send(writer, reader, "Второе письмо");
        // Both rows and two FILLED_MAP items must be present before clear, which then has to empty
        // both the table and the menu.
        Host.await(() -> letters.test(2) && Host.run("inv MailReader").stream().filter(line -> line.contains("FILLED_MAP")).count() == 2);
        MailService.getInstance().clear(session);
        Host.await(() -> letters.test(0) && !Host.printed(Host.run("inv MailReader"), "FILLED_MAP"));
    }

    @Test
    void anEligibleBookOpensFortyTicksAfterJoinOnceWithinTheDelayAndNotForNewcomersOrSkippers() throws Exception {
        for (String name : new String[] {"JoinBookReader", "BookNewcomer", "BookSkipper"}) {
            int id = Host.playerId(name);
            // Reader and skipper registered 10 hours ago, the newcomer just now, and no book may
            // open for the newcomer.
            SQL.getJooq().execute("UPDATE `players` SET `registration`=NOW() - INTERVAL ? HOUR WHERE `id`=?", name.equals("BookNewcomer") ? 0 : 10, id);
            // Clearing player_open_books makes the reader eligible again on reruns.
            SQL.getJooq().execute("DELETE FROM `player_open_books` WHERE `player_id`=?", id);
        }
        String books = "books:\n  testbook:\n    message-key: book.test\n";
        configure("bookjoin.yml", "enable: true\n" + books, "bookJoinService");
        try {
            Session reader = Host.join("JoinBookReader");
            // After 30 ticks no book has opened yet, then exactly one opens.
            Host.run("tick 30");
            assertEquals(0, sent(reader, net.minecraft.server.v1_16_R1.PacketPlayOutOpenBook.class));
            Host.await(() -> sent(reader, net.minecraft.server.v1_16_R1.PacketPlayOutOpenBook.class) == 1);
            Host.await(() -> SQL.getJooq().fetchOne("SELECT * FROM `player_open_books` WHERE `player_id`=? AND `book_name`='testbook'", reader.getId()) != null);

            // After the rejoin, the stored row keeps the book shut; the skip permission and the
            // fresh registration do the same, all checked after 60 ticks.
            Host.run("quit JoinBookReader");
            Session again = Host.join("JoinBookReader");
            Session newcomer = Host.join("BookNewcomer");
            Session skipper = Host.join("BookSkipper", "drasavel.bookjoin.skip.testbook");
            Host.run("tick 60");
            for (Session session : new Session[] {again, newcomer, skipper}) {
                assertEquals(0, sent(session, net.minecraft.server.v1_16_R1.PacketPlayOutOpenBook.class), session.getName());
            }
        } finally {
            // Turning the service off again in finally keeps later joins free of the book.
            configure("bookjoin.yml", "enable: false\n" + books, "bookJoinService");
        }
    }

    @Test
    void autoMessagesRotateInChatAndOnTheSidebarInEachPlayersLanguage() throws Exception {
        Session ru = joinIn("NewsRu", 0);
        Session en = joinIn("NewsEn", 1);
        Session muted = joinIn("NewsMuted", 0);
        // The DISABLE_NEWS flag keeps the muted player out of the chat rotation.
        muted.setMetadata(Constants.MetaData.DISABLE_NEWS, true);
        Path file = Path.of("plugins/Libs/automessage.yml");
        // The current file is kept so it can be written back in finally.
        String original = Files.readString(file);
        int from = Host.mark();
        // Delay 1 rotates both chat messages and the sidebar line; the full sidebar uses delay 2.
        configure("automessage.yml", "enable: true\ndelay: 1\nmessages: [auto.test.one, auto.test.two]\n"
                + "sidebar:\n  enable: true\n  delay: 1\n  messages: [auto.test.side]\n"
                + "full-sidebar:\n  enable: true\n  delay: 2\n  messages: [auto.test.full]\n", "autoMessageService");
        try {
            // Waiting for the second message means the first has already been printed into the
            // same output.
            Host.await(() -> Host.printed(Host.since(from), "[NewsRu]  §8| §rВторое объявление сервера"));
            List<String> lines = Host.since(from);
            assertTrue(Host.printed(lines, "[NewsRu]  §8| §rПервое объявление сервера"));
            assertTrue(Host.printed(lines, "[NewsEn]  §8| §rFirst server notice"));
            assertFalse(Host.printed(lines, "[NewsMuted]  §8|"));
            Host.await(() -> ru.getSideBar().getDisplayScores().stream().anyMatch(score -> score.getLine().contains("Строка сайдбара"))
                    && en.getSideBar().getDisplayScores().stream().anyMatch(score -> score.getLine().contains("Sidebar line")));

            // the full-sidebar message hides the other lines for one period, then gives them back
            Predicate<DisplayScore> full = score -> score.getLine().contains("Весь сайдбар");
            // While the full line shows, every other score is hidden; the next await sees it gone
            // and nothing hidden.
            Host.await(() -> ru.getSideBar().getDisplayScores().stream().anyMatch(full)
                    && ru.getSideBar().getDisplayScores().stream().filter(full.negate()).allMatch(DisplayScore::isHide));
            Host.await(() -> ru.getSideBar().getDisplayScores().stream().noneMatch(full)
                    && ru.getSideBar().getDisplayScores().stream().noneMatch(DisplayScore::isHide));
        } finally {
            muted.removeMetadata(Constants.MetaData.DISABLE_NEWS);
            configure("automessage.yml", original, "autoMessageService");
        }
    }

    @Test
    void aReloadDuringTheFullSidebarMessageGivesTheOtherLinesBack() throws Exception {
        Session session = joinIn("FullSidebar", 0);
        // An own line at score 5 gives the full sidebar something to hide.
        DisplayScore own = onMain(() -> session.getSideBar().set("Own line", 5));
        Path file = Path.of("plugins/Libs/automessage.yml");
        String original = Files.readString(file);
        Predicate<DisplayScore> full = score -> score.getLine().contains("Весь сайдбар");
        try {
            // Delay 60 keeps the full sidebar up, so the reload in finally happens while it is
            // shown.
            configure("automessage.yml", "enable: false\nsidebar:\n  enable: false\n"
                    + "full-sidebar:\n  enable: true\n  delay: 60\n  messages: [auto.test.full]\n", "autoMessageService");
            Host.await(() -> session.getSideBar().getDisplayScores().stream().anyMatch(full) && own.isHide());
        } finally {
            configure("automessage.yml", original, "autoMessageService");
        }
        // After the reload the full line is gone and the own line shows again.
        assertTrue(session.getSideBar().getDisplayScores().stream().noneMatch(full));
        assertFalse(own.isHide());
        // Removes the own line and quits, so the player leaves no sidebar state behind.
        onMain(() -> session.getSideBar().remove(own));
        Host.run("quit FullSidebar");
    }

    @Test
    void joinsQuitsCommandsAndDeathsGoToThePlayerLog() {
        int victim = Host.playerId("LogVictim");
        int killer = Host.playerId("LogKiller");
        String server = ServerUtils.CURRENT_SERVER_NAME;
        // Counts are taken per entry first, because rows from earlier runs remain; the map is
        // keyed by the array objects themselves.
        Map<Object[], Integer> before = new java.util.HashMap<>();
        // Each entry holds a player id and the exact info text, filling the query's two parameters
        // in order.
        Object[][] entries = {{victim, "joined server " + server}, {victim, "proceed command: /lang ru"}, {victim, "died, killer: LogKiller"},
                {killer, "killed LogVictim"}, {victim, "quit from server " + server}};
        java.util.function.ToIntFunction<Object[]> count = entry -> ((Number) SQL.getJooq().fetchValue(
                "SELECT COUNT(*) FROM `player_logs` WHERE `player_id`=? AND `info`=?", entry)).intValue();
        for (Object[] entry : entries) {
            before.put(entry, count.applyAsInt(entry));
        }
        Host.join("LogVictim");
        Host.join("LogKiller");
        Host.run("LogVictim /lang ru");
        Host.run("move LogKiller 0 64 0");
        Host.run("move LogVictim 1 64 0");
        // The twenty hits end in the victim's death, which the died and killed entries need.
        for (int hit = 0; hit < 20; hit++) {
            Host.run("hit LogKiller LogVictim");
        }
        Host.run("quit LogVictim");
        // Each entry's count must rise above its earlier value, and the wait allows for a delayed
        // log write.
        for (Object[] entry : entries) {
            Host.await(() -> count.applyAsInt(entry) > before.get(entry));
        }
    }
}
