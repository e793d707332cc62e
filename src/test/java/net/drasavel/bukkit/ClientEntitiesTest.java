/*
 * Integration tests that drive a running server through Host: they join simulated players, run
 * commands and clicks as them, and check both the services' state and what each player's client
 * was sent. shown() replays a player's recorded spawn, destroy and metadata packets into the
 * entities that client would see now, with their names, and the hologram and NPC tests poll it
 * through Host.await until a change arrives. Map and entity-metadata packets are caught with
 * ProtocolLib listeners, which must be added before the action that sends them. Tests that create
 * named holograms, NPCs or images first remove one of that name left by an earlier run, and
 * several tests write database rows or config files directly and then reload a service so it reads
 * them again.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.effect.EffectService;
import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.service.gamesystems.effect.effects.Effect;
import net.drasavel.bukkit.service.gamesystems.holo.ConfigurableHolo;
import net.drasavel.bukkit.service.gamesystems.holo.HoloService;
import net.drasavel.bukkit.service.gamesystems.npc.ConfigurableNPC;
import net.drasavel.bukkit.service.gamesystems.npc.NPCService;
import net.drasavel.bukkit.service.statistic.featurestatistic.FeatureStatisticService;
import net.drasavel.bukkit.service.utils.imagemaps.ImageMapService;
import net.drasavel.bukkit.service.utils.offimage.OffImageService;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.service.statistics.DefaultStatisticService;

import net.minecraft.server.v1_16_R1.DataWatcher;
import net.minecraft.server.v1_16_R1.IChatBaseComponent;
import net.minecraft.server.v1_16_R1.Packet;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_16_R1.PacketPlayOutWorldParticles;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.map.MapPalette;
import org.junit.jupiter.api.Test;
import org.springframework.util.ReflectionUtils;

/**
 * Holograms, NPCs, particle effects, image walls, the off-image map, the JMX beans and the
 * statistic cache, as a player meets them.
 */
class ClientEntitiesTest {

    /**
     * Copies the player's recorded packets while holding the list's lock, so callers iterate a
     * fixed snapshot even while the server keeps appending to the list.
     */
    private static List<Packet> sent(String player) {
        List<Packet> packets = Host.packets(Bukkit.getPlayerExact(player));
        synchronized (packets) {
            return new ArrayList<>(packets);
        }
    }

    /**
     * The entities the player's client shows now, by id, with the last name sent for each.
     */
    private static Map<Integer, String> shown(String player) {
        // Packets are replayed in the order sent: a spawn adds its id with an empty name, a
        // destroy removes its ids, and a metadata packet records a name. Names are kept apart and
        // joined at the end, so a name survives a destroy and respawn. Example: spawn 5, name 5
        // "A", name 5 "B", destroy 5, spawn 5 gives {5: "B"}.
        Map<Integer, String> shown = new HashMap<>();
        Map<Integer, String> names = new HashMap<>();
        for (Packet packet : sent(player)) {
            // For each spawn packet type its field a is taken as the entity id; spawning an id
            // again only resets its name until the final join.
            if (packet instanceof PacketPlayOutSpawnEntityLiving) shown.put(((PacketPlayOutSpawnEntityLiving) packet).a, "");
            else if (packet instanceof PacketPlayOutSpawnEntity) shown.put(((PacketPlayOutSpawnEntity) packet).a, "");
            else if (packet instanceof PacketPlayOutNamedEntitySpawn) shown.put(((PacketPlayOutNamedEntitySpawn) packet).a, "");
            else if (packet instanceof PacketPlayOutEntityDestroy) {
                // A destroy packet lists several ids; removing an id that is not shown does
                // nothing.
                for (int id : ((PacketPlayOutEntityDestroy) packet).a) shown.remove(id);
            } else if (packet instanceof PacketPlayOutEntityMetadata) {
                PacketPlayOutEntityMetadata metadata = (PacketPlayOutEntityMetadata) packet;
                for (DataWatcher.Item<?> item : metadata.b) {
                    // Metadata index 2 holds the entity's custom name as an optional chat
                    // component. An empty Optional is skipped, so a cleared name leaves the last
                    // sent one in place. Colour codes are stripped so tests compare plain text.
                    if (item.a().a() == 2 && item.b() instanceof Optional && ((Optional<?>) item.b()).isPresent()) {
                        names.put(metadata.a, ChatColor.stripColor(((IChatBaseComponent) ((Optional<?>) item.b()).get()).getString()));
                    }
                }
            }
        }
        // An entity that is shown but was never named stays "".
        shown.replaceAll((id, name) -> names.getOrDefault(id, ""));
        return shown;
    }

    /**
     * Matches by substring over the entities shown now, so "[week]" also matches a line "[week]:"
     * and "Hello" matches "Hello there".
     */
    private static boolean shows(String player, String text) {
        return shown(player).values().stream().anyMatch(name -> name.contains(text));
    }

    /**
     * Reads a whole YAML file from the plugin's data folder, name given without ".yml"; tests only
     * look for substrings of its raw text.
     */
    private static String config(String name) throws Exception {
        return java.nio.file.Files.readString(new File(LibsPlugin.getInstance().getDataFolder(), name + ".yml").toPath());
    }

    /**
     * Runs the remove command only when the service knows the name, so a fresh run does not print
     * a not-found message.
     */
    private static void removeHolo(String player, String name) {
        if (HoloService.getInstance().getHoloByName(name) != null) Host.run(player + " /holo remove " + name);
    }

    @Test
    void holoCommandsShowEditMoveAndRemoveAHologramKeptInItsConfig() throws Exception {
        Session session = Host.join("HoloMaker", "drasavel.libs.command.holo");
        // Clears a hologram left over from an earlier run so the create below succeeds.
        removeHolo("HoloMaker", "hm1");

        // Host.printed checks the command's output for the message key; the keys stand in the
        // output because those messages are not in the test message table.
        assertTrue(Host.printed(Host.run("HoloMaker /holo create hm1 Hello there"), "голограмма_создана"));
        Host.await(() -> shows("HoloMaker", "Hello there"));
        // A second create under the same name is refused and leaves the first hologram as it was.
        assertTrue(Host.printed(Host.run("HoloMaker /holo create hm1 Again"), "имя_занято"));
        assertTrue(Host.printed(Host.run("HoloMaker /holo list"), "- hm1 (0m)"));

        Host.run("HoloMaker /holo settext hm1 Click me");
        // Waiting for the new text and for the old one to be gone shows that settext replaced the
        // name on the client rather than adding a second entity.
        Host.await(() -> shows("HoloMaker", "Click me") && !shows("HoloMaker", "Hello there"));
        assertTrue(Host.printed(Host.run("HoloMaker /holo setcommand hm1 holo list"), "Команда установлена."));
        // Right-clicking the hologram runs its click command as the player, so the "/holo list"
        // output, which names hm1, is printed.
        assertTrue(Host.printed(Host.expect("hit HoloMaker Click right", "§eHolos:"), "- hm1"));

        Host.run("move HoloMaker 8 64 8");
        Host.run("HoloMaker /holo tphere hm1");
        // tphere sets the hologram at the player's position 1.5 blocks lower: y 64 gives 62.5.
        assertEquals(62.5, HoloService.getInstance().getHoloByName("hm1").getLocation().getY(), 1e-9);
        Host.run("move HoloMaker 0 64 0");
        Host.run("HoloMaker /holo tp hm1");
        // tp takes the player, who stood at x 0, to the hologram at x 8.
        assertEquals(8, session.getPlayer().getLocation().getX(), 1e-9);
        assertTrue(Host.printed(Host.run("HoloMaker /holo update"), "голограммы_обновлены"));
        // The click command is saved with a leading slash, though it was typed without one.
        assertTrue(config("holos").contains("click_command: /holo list"));

        // a reload builds the holograms again from the file (its text read as a message key), the click command included
        assertTrue(Host.printed(Host.run("service-libs reload holoService"), "Сервис перезагружен."));
        // After the reload exactly one hologram named hm1 exists, so the reload replaces the old
        // objects instead of adding to them.
        assertEquals(1, HoloService.getInstance().getClientEntityService().getClientEntities(ConfigurableHolo.class).stream()
                .filter(holo -> holo.getName().equals("hm1")).count());
        assertEquals("lang:Click me", HoloService.getInstance().getHoloByName("hm1").getText());
        assertEquals("/holo list", HoloService.getInstance().getHoloByName("hm1").getClickCommand());

        assertTrue(Host.printed(Host.run("HoloMaker /holo remove hm1"), "голограмма_удалена"));
        Host.await(() -> !shows("HoloMaker", "Click me"));
        assertNull(HoloService.getInstance().getHoloByName("hm1"));
        assertFalse(config("holos").contains("hm1"));
        // Once removed, any edit or remove of that name reports not found.
        assertTrue(Host.printed(Host.run("HoloMaker /holo settext hm1 x"), "голограмма_не_найдена"));
        assertTrue(Host.printed(Host.run("HoloMaker /holo remove nosuch"), "голограмма_не_найдена"));
    }

    @Test
    void aTopHologramListsTheTopOfAStatisticCyclesItsTypeOnClickAndRefreshesOnItsDelay() throws Exception {
        Host.join("TopViewer", "drasavel.libs.command.holo");
        removeHolo("TopViewer", "tops");
        // INSERT IGNORE keeps the statistic's id stable across runs; the id is then read back by
        // name.
        SQL.getJooq().execute("INSERT IGNORE INTO `statistics`(`name`) VALUES ('test.top.kills')");
        int statistic = SQL.getJooq().fetchOne("SELECT `id` FROM `statistics` WHERE `name`='test.top.kills'").get(0, Integer.class);
        int first = Host.playerId("TopFirst");
        int second = Host.playerId("TopSecond");
        // REPLACE overwrites rows from earlier runs: TopFirst has 70 and TopSecond 40, in both the
        // total and the daily tables.
        SQL.getJooq().execute("REPLACE INTO `player_statistics` VALUES (?, ?, 70), (?, ?, 40)", first, statistic, second, statistic);
        SQL.getJooq().execute("REPLACE INTO `player_statistics_daily` VALUES (?, ?, CURDATE(), 70), (?, ?, CURDATE(), 40)", first, statistic, second, statistic);
        // In the Java string "\\n" puts a backslash and n into the SQL literal, which MySQL reads
        // as a newline. The patterns give a header line "[week]" above lines such as "#1 TopFirst
        // 70".
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES ('top.pattern', '[{type}]\\n{main}'), "
                + "('top.pattern.line', '#{pos} {player} {value}'), ('holo.top.WEEK', 'week'), ('holo.top.MONTH', 'month')");
        // The message rows take effect only after this reload; expect waits for its reply.
        Host.expect("message reload -local", "Сообщения перезагрузили");

        // A top hologram needs a "lang:" header, so plain text is refused; an unknown statistic
        // name is refused as well.
        assertTrue(Host.printed(Host.run("TopViewer /holo top tops test.top.kills plain"), "голограмма_обязательно_переводимая"));
        assertTrue(Host.printed(Host.run("TopViewer /holo top tops nosuch.statistic lang:x"), "статистика_не_найдена"));
        Host.run("TopViewer /holo top tops test.top.kills lang:test.top.header");
        // "[week]" shows the top starts on the WEEK type, translated through holo.top.WEEK; "#2"
        // shows the second player made the list.
        Host.await(() -> shows("TopViewer", "[week]") && shows("TopViewer", "TopFirst 70") && shows("TopViewer", "#2"));
        assertTrue(config("holos").contains("tops:"));
        // a message reload translates the top again and keeps its list
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES ('top.pattern', '[{type}]:\\n{main}')");
        Host.run("service-libs reload defaultMessageService");
        Host.await(() -> shows("TopViewer", "[week]:") && shows("TopViewer", "TopFirst 70"));

        // Hitting the entity named "[week]" switches the top to the next type, MONTH, and the
        // header line is replaced.
        Host.run("hit TopViewer [week] right");
        Host.await(() -> shows("TopViewer", "[month]") && !shows("TopViewer", "[week]"));

        // with the timer on, a change of the table shows after the delay
        HoloService.getInstance().getConfig().set("holo.top.enable", true);
        // A delay of 1 turns the refresh timer on with a short period; the reload makes the
        // service read the saved config.
        HoloService.getInstance().getConfig().set("holo.top.updateDelay", 1);
        HoloService.getInstance().getConfig().save();
        Host.run("service-libs reload holoService");
        // Raising TopSecond's daily value to 90, above TopFirst's 70, must move him to "#1" at the
        // next refresh, without any command.
        SQL.getJooq().execute("UPDATE `player_statistics_daily` SET `value`=90 WHERE `player_id`=? AND `statistic_id`=?", second, statistic);
        Host.await(() -> shown("TopViewer").values().stream().anyMatch(line -> line.startsWith("#1") && line.endsWith("TopSecond 90")));
        // Puts back the timer off and a delay of 300 so later tests run without it; after the
        // reload the service holds no scheduler.
        HoloService.getInstance().getConfig().set("holo.top.enable", false);
        HoloService.getInstance().getConfig().set("holo.top.updateDelay", 300);
        HoloService.getInstance().getConfig().save();
        Host.run("service-libs reload holoService");
        assertNull(HoloService.getInstance().getScheduler());
        Host.run("TopViewer /holo remove tops");
    }

    @Test
    void aMessageReloadPutsTheNewTextsOnTheHolograms() {
        Host.join("HoloReader", "drasavel.libs.command.holo");
        removeHolo("HoloReader", "translated");
        // With the key deleted and messages reloaded, the hologram first shows the not-found text
        // for the key.
        SQL.getJooq().execute("DELETE FROM `messages` WHERE `key`='test.holo.text'");
        Host.run("service-libs reload defaultMessageService");
        Host.run("HoloReader /holo create translated lang:test.holo.text");
        Host.await(() -> shows("HoloReader", "Message 'test.holo.text' not found"));
        // The key is added only after the hologram exists, so its text must change on the message
        // reload alone, with no new hologram.
        SQL.getJooq().execute("INSERT INTO `messages`(`key`, `message`) VALUES ('test.holo.text', 'Переведено')");
        Host.run("service-libs reload defaultMessageService");
        Host.await(() -> shows("HoloReader", "Переведено"));
        Host.run("HoloReader /holo remove translated");
    }

    @Test
    void npcCommandsShowAnNpcThatRunsItsCommandWhenHitAndLooksAtPlayersNearby() throws Exception {
        // The NPC commands need one permission and the "/holo list" click command needs another.
        Session session = Host.join("NpcMaker", "drasavel.command.libs.npc", "drasavel.libs.command.holo");
        for (String name : new String[] {"guard", "steve"}) {
            if (NPCService.getInstance().getNPCByName(name) != null) Host.run("NpcMaker /npc remove " + name);
        }
        // The NPC is created at the player's position, x 20 z 20.
        Host.run("move NpcMaker 20 64 20");

        assertTrue(Host.printed(Host.run("NpcMaker /npc create guard VILLAGER"), "npc_добавлен"));
        // npc() waits for the NPC to reach the service, which happens a tick after the command.
        ConfigurableNPC npc = npc("guard");
        // The client has received a spawn for the NPC's entity id.
        Host.await(() -> shown("NpcMaker").containsKey(npc.getEntityId()));
        assertEquals("VILLAGER", npc.getEntityType().name());
        assertTrue(Host.printed(Host.run("NpcMaker /npc create guard VILLAGER"), "имя_занято"));

        Host.run("NpcMaker /npc setdisplayname guard Guardian");
        // The display name reaches the client as the entity's custom name in its metadata.
        Host.await(() -> "Guardian".equals(shown("NpcMaker").get(npc.getEntityId())));
        // This name is refused for its length and the NPC keeps "Guardian".
        assertTrue(Host.printed(Host.run("NpcMaker /npc setdisplayname guard &aMuchTooLongForIt"), "имя.лимит_длины"));
        Host.run("NpcMaker /npc setholotext guard Ask me");
        Host.await(() -> shows("NpcMaker", "Ask me"));
        Host.run("NpcMaker /npc setcommand guard holo list");
        // Hitting the NPC by its entity id runs its click command, "/holo list", as the player.
        assertTrue(Host.printed(Host.expect("hit NpcMaker " + npc.getEntityId(), "§eHolos:"), "§eHolos:"));
        // A skin is refused for a VILLAGER NPC; below, a PLAYER NPC takes one.
        assertTrue(Host.printed(Host.run("NpcMaker /npc setskin guard Morvalt"), "только_с_игроком"));

        // looking on, the NPC turns to a player within look-min-distance (3): a player along +x gives yaw -90
        Host.run("NpcMaker /npc setlook guard true");
        Host.run("move NpcMaker 22 64 20");
        // The player now stands 2 blocks along +x, inside the look distance, so the yaw goes to
        // -90 within 1e-3.
        Host.await(() -> Math.abs(npc.getLocation().getYaw() + 90) < 1e-3);

        Host.run("NpcMaker /npc tphere guard");
        // tphere moves the NPC to the player's x of 22.
        assertEquals(22, npc.getLocation().getX(), 1e-9);
        String saved = config("npc");
        assertTrue(saved.contains("guard:") && saved.contains("type: VILLAGER") && saved.contains("display-name: Guardian")
                && saved.contains("click-command: /holo list") && saved.contains("holo-text: Ask me") && saved.contains("look: true"), saved);

        // out of the view distance the NPC is taken from the client
        Host.run("move NpcMaker 22 64 200");
        Host.await(() -> !shown("NpcMaker").containsKey(npc.getEntityId()));
        Host.run("move NpcMaker 22 64 20");
        Host.await(() -> shown("NpcMaker").containsKey(npc.getEntityId()));

        Host.run("NpcMaker /npc create steve PLAYER");
        npc("steve");
        Host.expect("NpcMaker /npc setskin steve Morvalt", "параметр_изменен");
        assertEquals("Morvalt", npc("steve").getSkin().getName());
        assertTrue(config("npc").contains("skin: Morvalt"));

        assertTrue(Host.printed(Host.run("NpcMaker /npc remove guard"), "npc_удален"));
        // Removing the NPC destroys its entity on the client and deletes its section from npc.yml.
        Host.await(() -> !shown("NpcMaker").containsKey(npc.getEntityId()));
        Host.run("NpcMaker /npc remove steve");
        assertFalse(config("npc").contains("guard:"));
        // Commands on a removed NPC report the value as not found; an unknown entity type fails
        // the command and registers no NPC.
        assertTrue(Host.printed(Host.run("NpcMaker /npc setlook guard true"), "error.значение_не_найдено"));
        assertTrue(Host.printed(Host.run("NpcMaker /npc create broken NOSUCHTYPE"), "error.команда"));
        assertNull(NPCService.getInstance().getNPCByName("broken"));
    }

    /** The NPC of that name, once its registration has reached the NPC service (a tick later). */
    private static ConfigurableNPC npc(String name) {
        Host.await(() -> NPCService.getInstance().getNPCByName(name) != null);
        return NPCService.getInstance().getNPCByName(name);
    }

    @Test
    void aShopNpcOpensTheGoldShopOfItsCategory() {
        Host.join("ShopKeeper", "drasavel.command.libs.npc");
        if (NPCService.getInstance().getNPCByName("seller") != null) Host.run("ShopKeeper /npc remove seller");

        // A shop NPC is created with its click command set to open the donate shop of its
        // category, and a gold_shop row for the category is written, which the test polls for.
        assertTrue(Host.printed(Host.run("ShopKeeper /npc shop seller VILLAGER testwares"), "gold_shop_created"));
        ConfigurableNPC npc = npc("seller");
        assertEquals("/donateshop testwares", npc.getClickCommand());
        Host.await(() -> SQL.getJooq().fetchOne("SELECT 1 FROM `gold_shop` WHERE `category_name`='testwares'") != null);
        Host.await(() -> shown("ShopKeeper").containsKey(npc.getEntityId()));
        // The hit makes the player issue the shop command, which shows in the server's log line.
        Host.expect("hit ShopKeeper " + npc.getEntityId(), "ShopKeeper issued server command: /donateshop testwares");

        Host.run("ShopKeeper /npc remove seller");
        // Deletes the category row so the next run starts without it.
        SQL.getJooq().execute("DELETE FROM `gold_shop` WHERE `category_name`='testwares'");
    }

    @Test
    void anEffectPlaysItsParticlesToThePlayersNearItUntilItsCountIsDone() {
        Host.join("EffectWatcher");
        // The watcher stands one block from the point the effect plays at.
        Host.run("move EffectWatcher -20 64 -20");
        Location at = new Location(Bukkit.getWorlds().get(0), -21, 64, -20);
        // Particles sent before the effect are counted first so only new ones make the wait pass.
        int before = particles("EffectWatcher");
        // The effect is started on the main thread with a count of 2.
        Effect effect = onMain(() -> MyEffectType.EXPLOSION_STARS.play(at, 2));
        Host.await(() -> particles("EffectWatcher") > before);
        // Once its count is done the effect is no longer in the service's list.
        Host.await(() -> !EffectService.getInstance().getEffects().contains(effect));
    }

    /**
     * Counts particle packets in the player's snapshot, from the start of the recording.
     */
    private static int particles(String player) {
        return (int) sent(player).stream().filter(packet -> packet instanceof PacketPlayOutWorldParticles).count();
    }

    /**
     * Builds a solid-colour image of the given size and returns it encoded as PNG.
     */
    private static byte[] png(int width, int height, Color color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** MAP packets sent from now on, as the player's client would get them. */
    private static List<PacketContainer> mapPackets(String player) {
        // A copy-on-write list because the listener adds from the packet sending thread while the
        // test reads. Only packets sent after the listener is added are caught, so callers add it
        // before the action.
        List<PacketContainer> packets = new CopyOnWriteArrayList<>();
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(LibsPlugin.getInstance(), PacketType.Play.Server.MAP) {
            @Override
            public void onPacketSending(PacketEvent event) {
                if (event.getPlayer().getName().equals(player) && !event.isCancelled()) packets.add(event.getPacket());
            }
        });
        return packets;
    }

    @Test
    void imageCommandsCutAnImageFromAUrlIntoMapFramesShownAsAWall() throws Exception {
        Host.join("Painter", "drasavel.libs.command.image");
        if (ImageMapService.getInstance().getImageObjectByName("wall") != null) Host.run("Painter /image remove wall");
        if (ImageMapService.getInstance().getImageMap("redwall") != null) Host.run("Painter /image removeimage redwall");
        // A 256x128 image cuts into two 128x128 panes, hence the two map packets awaited below.
        byte[] red = png(256, 128, Color.RED);
        // A local HTTP server on a free port (0 picks one) serves the PNG; it is stopped in
        // finally once the download command has answered.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/red.png", exchange -> {
            exchange.sendResponseHeaders(200, red.length);
            exchange.getResponseBody().write(red);
            exchange.close();
        });
        server.start();
        try {
            Host.expect("Painter /image addimageurl redwall http://127.0.0.1:" + server.getAddress().getPort() + "/red.png", "параметр_добавлен");
        } finally {
            server.stop(0);
        }
        assertTrue(Host.printed(Host.run("Painter /image images"), "redwall"));
        // The downloaded image is stored under imagemaps in the data folder, under its name.
        assertTrue(new File(LibsPlugin.getInstance().getDataFolder(), "imagemaps/redwall").exists());

        List<PacketContainer> maps = mapPackets("Painter");
        assertTrue(Host.printed(Host.run("Painter /image add wall redwall"), "картина_добавлена"));
        Host.await(() -> maps.size() == 2);
        // matchColor gives the palette byte nearest to red, the value each map pixel must hold.
        byte redColour = MapPalette.matchColor(Color.RED);
        for (PacketContainer map : maps) {
            byte[] colours = map.getByteArrays().read(0);
            // Each map packet carries 128 * 128 = 16384 colour bytes; index 128 * 64 + 64 = 8256
            // is the pixel at (64, 64), the centre.
            assertEquals(128 * 128, colours.length);
            assertEquals(redColour, colours[128 * 64 + 64]);
        }
        // A second wall of the same name is refused; the first is listed and saved with its image
        // name.
        assertTrue(Host.printed(Host.run("Painter /image add wall redwall"), "имя_занято"));
        assertTrue(Host.printed(Host.run("Painter /image list"), "- wall"));
        assertTrue(config("imagemaps").contains("image: redwall"));

        assertTrue(Host.printed(Host.run("Painter /image remove wall"), "картина_удалена"));
        assertNull(ImageMapService.getInstance().getImageObjectByName("wall"));
        assertFalse(config("imagemaps").contains("image: redwall"));
        assertTrue(Host.printed(Host.run("Painter /image removeimage redwall"), "параметр_удален"));
        assertFalse(new File(LibsPlugin.getInstance().getDataFolder(), "imagemaps/redwall").exists());
        // With the image removed, a wall cannot be built from it.
        assertTrue(Host.printed(Host.run("Painter /image add wall redwall"), "error.значение_не_найдено"));
    }

    @Test
    void eachWallFrameHoldsTheMapItsPixelsAreSentTo() throws Exception {
        Host.join("Hanger", "drasavel.libs.command.image");
        if (ImageMapService.getInstance().getImageObjectByName("idwall") != null) Host.run("Hanger /image remove idwall");
        if (ImageMapService.getInstance().getImageMap("idcopy") != null) Host.run("Hanger /image removeimage idcopy");
        File file = new File(LibsPlugin.getInstance().getDataFolder(), "imagemaps/id-source.png");
        // A 128x128 file makes one pane, so exactly one map packet and one frame item are
        // expected.
        java.nio.file.Files.write(file.toPath(), png(128, 128, Color.BLUE));
        Host.expect("Hanger /image addimagefile idcopy id-source.png", "параметр_добавлен");
        // The source file is deleted after the import, and the wall below is still built from what
        // the import stored.
        file.delete();
        List<PacketContainer> maps = mapPackets("Hanger");
        List<Integer> items = new CopyOnWriteArrayList<>();
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(LibsPlugin.getInstance(), PacketType.Play.Server.ENTITY_METADATA) {
            @Override
            public void onPacketSending(PacketEvent event) {
                // The first watched value of a metadata packet is taken as the frame's item; its
                // durability is the map id it shows.
                List<WrappedWatchableObject> watched = event.getPacket().getWatchableCollectionModifier().read(0);
                if (event.getPlayer().getName().equals("Hanger") && watched != null && watched.get(0).getValue() instanceof net.minecraft.server.v1_16_R1.ItemStack item)
                    items.add((int) CraftItemStack.asBukkitCopy(item).getDurability());
            }
        });
        assertTrue(Host.printed(Host.run("Hanger /image add idwall idcopy"), "картина_добавлена"));
        Host.await(() -> maps.size() == 1 && items.size() == 1);
        // The map id in the map packet equals the frame item's durability, so the frame holds the
        // map whose pixels were sent.
        assertEquals(items.get(0), maps.get(0).getIntegers().read(0));
        Host.run("Hanger /image remove idwall");
        Host.run("Hanger /image removeimage idcopy");
    }

    @Test
    void imageFilesInTheFolderLoadAndNamesOutsideItAreRefused() throws Exception {
        Host.join("Framer", "drasavel.libs.command.image");
        if (ImageMapService.getInstance().getImageMap("bluecopy") != null) Host.run("Framer /image removeimage bluecopy");
        File file = new File(LibsPlugin.getInstance().getDataFolder(), "imagemaps/blue-source.png");
        java.nio.file.Files.write(file.toPath(), png(300, 200, Color.BLUE));
        Host.expect("Framer /image addimagefile bluecopy blue-source.png", "параметр_добавлен");
        // whole panes of 128 pixels only: 300x200 gives 2x1
        assertEquals(2, ImageMapService.getInstance().getImageMap("bluecopy").getImageCollection().size());
        // A path leading out of the image folder is refused as not found.
        assertTrue(Host.printed(Host.run("Framer /image addimagefile other ../npc.yml"), "error.значение_не_найдено"));
        assertTrue(Host.printed(Host.run("Framer /image addimagefile bluecopy blue-source.png"), "имя_занято"));
        Host.run("Framer /image removeimage bluecopy");
        file.delete();
    }

    @Test
    void theOffImageMapShowsTheImageOfThePlayersLanguageAndCannotBeMoved() throws Exception {
        File dir = new File(LibsPlugin.getInstance().getDataFolder(), "off_image");
        dir.mkdirs();
        // The image file carries a language suffix; the joining player is expected to get this
        // one.
        java.nio.file.Files.write(new File(dir, "image_ru.png").toPath(), png(128, 128, Color.GREEN));
        // The bean is looked up on the main thread; enabling and reloading here is undone in
        // finally so other tests join without the map.
        OffImageService service = onMain(() -> Host.bean(OffImageService.class));
        service.getConfig().set("enabled", true);
        service.getConfig().save();
        Host.run("service-libs reload offImageService");
        try {
            // The listener is added before the join so the map packet sent on joining is caught.
            List<PacketContainer> maps = mapPackets("OffImaged");
            Session session = Host.join("OffImaged");
            Host.await(() -> !maps.isEmpty());
            ItemStack map = session.getPlayer().getInventory().getItemInOffHand();
            assertNotNull(map);
            // The off-hand item's durability matches the id of the map packet sent.
            assertEquals((int) map.getDurability(), maps.get(0).getIntegers().read(0));
            // Byte 5000 lies inside the 16384-pixel map, all of it green.
            assertEquals(MapPalette.matchColor(Color.GREEN), maps.get(0).getByteArrays().read(0)[5000]);
            // Slot 45 of the player's own inventory view is the off-hand slot; after the click the
            // map stays there and the cursor is empty.
            Host.run("click OffImaged 45");
            assertEquals(map, session.getPlayer().getInventory().getItemInOffHand());
            assertTrue(session.getPlayer().getItemOnCursor() == null || session.getPlayer().getItemOnCursor().getType().isAir());
        } finally {
            service.getConfig().set("enabled", false);
            service.getConfig().save();
            Host.run("service-libs reload offImageService");
        }
    }

    /**
     * Reads an attribute of the bean named "net.drasavel.jmx:type=" plus the type from the
     * platform MBean server.
     */
    private static Object bean(String type, String attribute) throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        return server.getAttribute(new ObjectName("net.drasavel.jmx:type=" + type), attribute);
    }

    @Test
    void theJmxBeansReportTheHostAndConnectionsCountsSinceTheLastRead() throws Exception {
        Host.start();
        // Each counter is read once and the value dropped, since a read resets it; the counts
        // below then cover only this join and quit.
        for (String attribute : new String[] {"PreLoginCount", "LoginCount", "JoinCount", "QuitCount"}) bean("Connections", attribute);
        Host.join("JmxCounted");
        Host.run("quit JmxCounted");
        // One join and quit give 1 on each counter; reading JoinCount again gives 0 because the
        // first read reset it.
        assertEquals(1, bean("Connections", "JoinCount"));
        assertEquals(1, bean("Connections", "LoginCount"));
        assertEquals(1, bean("Connections", "PreLoginCount"));
        assertEquals(1, bean("Connections", "QuitCount"));
        assertEquals(0, bean("Connections", "JoinCount"));

        Host.join("JmxOnline");
        assertEquals(Bukkit.getOnlinePlayers().size(), bean("Online", "Online"));
        assertEquals(Bukkit.getWorlds().size(), bean("Worlds", "Worlds"));
        assertEquals(Bukkit.getWorlds().stream().mapToInt(world -> world.getChunkCount()).sum(), bean("Chunks", "Chunks"));
        assertEquals(Bukkit.getWorlds().stream().mapToInt(world -> world.getEntityCount()).sum(), bean("Entities", "Entities"));
        // Every session counts as either a Russian or an English player.
        assertEquals(Session.getSessions().size(), (int) bean("RuPlayers", "RuPlayers") + (int) bean("EnPlayers", "EnPlayers"));
        // The average ping is integer division of the summed pings by the online count: pings 30
        // and 45 give 37.
        assertEquals(Bukkit.getOnlinePlayers().stream().mapToInt(player -> ((CraftPlayer) player).getHandle().ping).sum()
                / Bukkit.getOnlinePlayers().size(), bean("AvgPing", "AvgPing"));
        assertTrue((double) bean("TPS", "TPS") > 0);
        assertTrue((int) bean("WorkerEventLoopGroup", "WorstDelay") >= 0);
    }

    @Test
    void joinAndQuitDropTheCachedStatisticsOfThePlayer() {
        int id = Host.playerId("StatCached");
        SQL.getJooq().execute("INSERT IGNORE INTO `statistics`(`name`) VALUES ('test.cached')");
        int statistic = SQL.getJooq().fetchOne("SELECT `id` FROM `statistics` WHERE `name`='test.cached'").get(0, Integer.class);
        // The row starts at 10 before the player joins.
        SQL.getJooq().execute("REPLACE INTO `player_statistics` VALUES (?, ?, 10)", id, statistic);
        // setting a value loads the player's cache; the next one counts from the cached value
        Host.join("StatCached");
        DefaultStatisticService.getInstance().setStatistic(id, "test.cached", 20);
        Host.await(() -> value(id, statistic) == 20);
        // This update and the one to 300 change the row behind the service; after each quit or
        // join the value the service next writes must be exactly the one set.
        SQL.getJooq().execute("UPDATE `player_statistics` SET `value`=100 WHERE `player_id`=? AND `statistic_id`=?", id, statistic);
        Host.run("quit StatCached");
        DefaultStatisticService.getInstance().setStatistic(id, "test.cached", 150);
        Host.await(() -> value(id, statistic) == 150);
        SQL.getJooq().execute("UPDATE `player_statistics` SET `value`=300 WHERE `player_id`=? AND `statistic_id`=?", id, statistic);
        Host.join("StatCached");
        DefaultStatisticService.getInstance().setStatistic(id, "test.cached", 400);
        Host.await(() -> value(id, statistic) == 400);
        Host.run("quit StatCached");
    }

    @Test
    void featureUsesRecordedBeforeAnyJoinAreStillStored() {
        int id = Host.playerId("FeatureEarly");
        SQL.getJooq().execute("DELETE FROM `statistic_feature` WHERE `feature`='test.early'");
        // a fresh service has seen no join yet, as after a reload with players online
        FeatureStatisticService service = new FeatureStatisticService();
        Field serverService = ReflectionUtils.findField(FeatureStatisticService.class, "serverService");
        ReflectionUtils.makeAccessible(serverService);
        ReflectionUtils.setField(serverService, service, Host.bean(BukkitServerService.class));
        service.saveFeatureStatistic(id, "test.early");
        // Pushing writes the saved use; exactly one row for the player and feature must appear.
        service.pushFeatureStatistics();
        Host.await(() -> Host.count("SELECT COUNT(*) FROM `statistic_feature` WHERE `feature`='test.early' AND `player_id`=?", id) == 1);
    }

    @Test
    void aFeatureUsedSeveralTimesByOnePlayerCountsHimOnce() {
        // Host.join returns the session, whose id is the player's database id.
        int first = Host.join("FeatureOnce").getId();
        int second = Host.join("FeatureAgain").getId();
        SQL.getJooq().execute("DELETE FROM `statistic_feature` WHERE `feature` IN ('test.once.percent_use', 'test.again.percent_use')");
        FeatureStatisticService service = Host.bean(FeatureStatisticService.class);
        service.saveFeatureStatistic(first, "test.once");
        service.saveFeatureStatistic(second, "test.once");
        service.saveFeatureStatistic(first, "test.again");
        // FeatureAgain uses "test.again" three times but must still count once.
        for (int i = 0; i < 3; i++) service.saveFeatureStatistic(second, "test.again");
        service.pushFeatureStatistics();
        // two players used each feature, so both get the same share (kept in `map`)
        Host.await(() -> Host.count("SELECT COUNT(*) FROM `statistic_feature` WHERE `feature` IN ('test.once.percent_use', 'test.again.percent_use')") == 2);
        assertEquals(share("test.once"), share("test.again"));
    }

    private static String share(String feature) {
        // Reads the `map` column of the feature's ".percent_use" row as text so two rows can be
        // compared.
        return SQL.getJooq().fetchValue("SELECT `map` FROM `statistic_feature` WHERE `feature`=?", feature + ".percent_use").toString();
    }

    private static long value(int playerId, int statistic) {
        // Reads a player's stored value of a statistic as a long from player_statistics.
        return SQL.getJooq().fetchOne("SELECT `value` FROM `player_statistics` WHERE `player_id`=? AND `statistic_id`=?", playerId, statistic).get(0, Long.class);
    }
}
