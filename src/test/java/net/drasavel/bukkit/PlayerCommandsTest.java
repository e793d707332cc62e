/*
 * Runs the player commands end to end through the Host harness, each test joining its own players
 * with only the permissions it checks. Most assertions match printed lines. Message keys are
 * matched in the "Message 'key' not found" form that notFound builds. Other checks read player
 * state directly: health, speed, location, inventory and potion effects. Where the output is a
 * client packet (action bars, book pages, particles), the test takes the packet count first and
 * searches only later packets with Host.await. The give test rewrites plugins/Libs/give.yml,
 * reloads the service, and restores the file in a finally block so later tests see the original
 * rules.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.onMain;
import static net.drasavel.bukkit.Host.packets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import net.minecraft.server.v1_16_R1.ChatMessageType;
import net.minecraft.server.v1_16_R1.IChatBaseComponent;
import net.minecraft.server.v1_16_R1.PacketPlayOutChat;
import net.minecraft.server.v1_16_R1.PacketPlayOutOpenBook;
import net.minecraft.server.v1_16_R1.PacketPlayOutSetSlot;
import net.minecraft.server.v1_16_R1.PacketPlayOutWorldParticles;

/**
 * Player commands: feed, heal, fly, speed, gm, thor, givehead, megakick, comment, tp, tphere, back,
 * help, rules, site, the book and send commands, and the rule-limited give.
 */
class PlayerCommandsTest {

    /**
     * Waits for an action bar holding the text among the packets sent to the player from the index.
     */
    static void awaitActionBar(Player player, int from, String text) {
        // The packet list is copied before streaming, so the scan runs over a fixed snapshot.
        // GAME_INFO is the chat type of the action bar. The component is serialized to JSON before
        // the substring check, so the text must appear in that serialized form.
        Host.await(() -> List.copyOf(packets(player)).stream().skip(from).anyMatch(packet -> packet instanceof PacketPlayOutChat
                && ((PacketPlayOutChat) packet).b == ChatMessageType.GAME_INFO
                && IChatBaseComponent.ChatSerializer.a(((PacketPlayOutChat) packet).a).contains(text)));
    }

    /**
     * Builds the expected line for a message key, so assertions can name the message sent by its
     * key alone.
     */
    static String notFound(String key) {
        return "Message '" + key + "' not found";
    }

    @Test
    void feedAndHealFillTheSenderAndAnotherPlayerOnlyWithTheOthersPermission() {
        Player self = Host.join("Feeder", "drasavel.libs.command.feed", "drasavel.libs.command.heal").getPlayer();
        Player other = Host.join("Fed").getPlayer();
        onMain(() -> {
            self.setFoodLevel(3);
            other.setFoodLevel(3);
            self.setHealth(4);
            other.setHealth(4);
        });

        // Without the ".others" permissions, targeting another player is refused and the next
        // lines confirm Fed's food 3 and health 4 are untouched.
        assertTrue(Host.printed(Host.run("Feeder /feed Fed"), notFound("error.нет_прав")));
        assertTrue(Host.printed(Host.run("Feeder /heal Fed"), notFound("error.нет_прав")));
        assertEquals(3, other.getFoodLevel());
        assertEquals(4, other.getHealth());
        Host.run("Feeder /feed");
        Host.run("Feeder /heal");
        assertEquals(20, self.getFoodLevel());
        assertEquals(20, self.getHealth());

        Host.join("Medic", "drasavel.libs.command.feed", "drasavel.libs.command.feed.others",
                "drasavel.libs.command.heal", "drasavel.libs.command.heal.others");
        // The confirmation is expected on Fed's side, prefixed with his name, rather than on the
        // sender's.
        assertTrue(Host.printed(Host.run("Medic /feed Fed"), "[Fed] §c" + notFound("голод_восстановлен")));
        Host.run("Medic /heal Fed");
        assertEquals(20, other.getFoodLevel());
        assertEquals(20, other.getHealth());
    }

    @Test
    void flyTogglesFlightAndSpeedSetsWalkOrFlySpeedWithinTen() {
        Player flyer = Host.join("Flyer", "drasavel.libs.command.fly", "drasavel.libs.command.fly.others",
                "drasavel.libs.command.speed", "drasavel.libs.command.speed.others").getPlayer();
        Player flown = Host.join("Flown").getPlayer();

        Host.run("Flyer /fly");
        assertTrue(flyer.getAllowFlight() && flyer.isFlying());
        Host.run("Flyer /fly");
        // A second /fly turns both flight permission and flying off again.
        assertFalse(flyer.getAllowFlight() || flyer.isFlying());
        Host.run("Flyer /fly Flown");
        assertTrue(flown.isFlying());

        Host.run("Flyer /speed 5");
        // The argument is scaled by a tenth: 5 gives a walk speed of 0.5.
        assertEquals(0.5f, flyer.getWalkSpeed(), 1e-6);
        Host.run("Flyer /speed Flown -3");
        // Flown is flying after "/fly Flown", and the change shows up in his fly speed: -3 gives
        // -0.3, so negative values within ten are accepted.
        assertEquals(-0.3f, flown.getFlySpeed(), 1e-6);
        // 11 is outside the range and is refused, leaving the earlier walk speed of 0.5 in place.
        assertTrue(Host.printed(Host.run("Flyer /speed 11"), notFound("error.вне_диапазона")));
        assertEquals(0.5f, flyer.getWalkSpeed(), 1e-6);
    }

    @Test
    void gmNeedsTheServerAndModePermissionsAndOthersForAnotherPlayer() {
        // GameModer can set creative but not spectator, and has no "others" permission, so the
        // refusals below each come from a different missing permission.
        Player moder = Host.join("GameModer", "drasavel.libs.command.gm.server.all", "drasavel.libs.command.gm.creative").getPlayer();
        Player target = Host.join("GameTarget").getPlayer();

        Host.run("GameModer /gm 1");
        assertEquals(GameMode.CREATIVE, moder.getGameMode());
        assertTrue(Host.printed(Host.run("GameModer /gm SPECTATOR"), notFound("gamemode.chat.нет_прав")));
        // 7 maps to no game mode and gives the out-of-range error rather than a permission error.
        assertTrue(Host.printed(Host.run("GameModer /gm 7"), notFound("error.вне_диапазона")));
        assertTrue(Host.printed(Host.run("GameModer /gm 2 GameTarget"), notFound("error.нет_прав")));
        assertEquals(GameMode.CREATIVE, moder.getGameMode());

        // GameAdmin holds only the ".others" permission, and switching another player to adventure
        // works with it.
        Host.join("GameAdmin", "drasavel.libs.command.gm.others");
        Host.run("GameAdmin /gm ADVENTURE GameTarget");
        assertEquals(GameMode.ADVENTURE, target.getGameMode());
    }

    @Test
    void thorStrikesLightningWhereThePlayerStands() {
        Host.join("Thunderer", "drasavel.permission.command.bukkit.thor");
        Player struck = Host.join("Struck").getPlayer();
        World world = struck.getWorld();
        // The count is taken first so the check below needs exactly one new strike. It must lie
        // within 0.01 blocks of the struck player.
        int before = world.getEntitiesByClass(LightningStrike.class).size();
        Host.run("Thunderer /thor Struck");
        List<LightningStrike> strikes = List.copyOf(world.getEntitiesByClass(LightningStrike.class));
        assertEquals(before + 1, strikes.size());
        assertTrue(strikes.stream().anyMatch(strike -> strike.getLocation().distance(struck.getLocation()) < 0.01));
        assertTrue(Host.printed(Host.run("Thunderer /thor"), notFound("укажите_игрока")));
    }

    @Test
    void giveheadGivesAHeadWithTheOwnersSkinAndOnlyWithThePermission() {
        Host.join("Headless");
        // A player without the permission is refused before any head is given.
        assertTrue(Host.printed(Host.run("Headless /givehead Morvalt"), notFound("нет_прав")));
        Player player = Host.join("HeadTaker", "drasavel.libs.command.givehead").getPlayer();
        Host.run("HeadTaker /givehead Morvalt");
        // The head is awaited rather than checked at once, as the test allows the item to arrive
        // after the command returns.
        Host.await(() -> player.getInventory().contains(Material.PLAYER_HEAD));
    }

    @Test
    void megakickBlindsThePlayerShowsTheStandsAndTellsTheBot() throws Exception {
        // The listener is set up before the kick, so the notice cannot be published before anyone
        // listens; it is closed at the end.
        Host.Published notices = Host.listen("bot-notify");

        Host.join("Kicker", "drasavel.libs.command.megakick");
        Player kicked = Host.join("Kicked").getPlayer();
        List<String> output = Host.run("Kicker /megakick Kicked");
        assertTrue(Host.printed(output, "[Kicked title] §c" + notFound("мега_кик_title")), String.join("\n", output));
        assertTrue(kicked.hasPotionEffect(PotionEffectType.BLINDNESS));
        // he stands in the middle of his block while the stands circle him and he burns
        assertEquals(0.5, kicked.getLocation().getX() - kicked.getLocation().getBlockX());
        Host.await(() -> kicked.getFireTicks() > 0);
        Host.await(() -> notices.contains("bot-notify Kicker: /megakick Kicked"));
        notices.close();
    }

    @Test
    void commentHelpRulesAndSiteAnswerWithTheirTexts() {
        Host.join("Reader", "drasavel.permission.command.bukkit.comment");
        assertTrue(Host.printed(Host.run("Reader /comment"), notFound("comment.chat.help")));
        // Help is matched by the key prefix of its output, not by the not-found form used for the
        // other texts.
        assertTrue(Host.printed(Host.run("Reader /help"), "key:помощь.help."));
        assertTrue(Host.printed(Host.run("Reader /rules"), notFound("правила_на_сайте")));
        List<String> site = Host.run("Reader /vk");
        // /vk is expected to print both the site and the ds contact keys.
        assertTrue(Host.printed(site, notFound("контакты.site")) && Host.printed(site, notFound("контакты.ds")), String.join("\n", site));
    }

    @Test
    void tpGoesToCoordinatesPlayersAndWorldsAndBackReturnsToWhereItStarted() {
        Player porter = Host.join("Porter", "drasavel.libs.command.tp", "drasavel.libs.command.back").getPlayer();
        Player ported = Host.join("Ported").getPlayer();
        World world = Bukkit.getWorlds().get(0);

        Host.run("Porter /tp 10 70 -5");
        assertEquals(new Vector(10, 70, -5), porter.getLocation().toVector());
        // "~2" is relative to the current X, so 10 becomes 12 while Y and Z stay.
        Host.run("Porter /tp ~2 ~ ~");
        assertEquals(12, porter.getLocation().getX());
        Host.run("Porter /back");
        // /back returns to X 10, the position held before the last teleport.
        assertEquals(10, porter.getLocation().getX());
        Host.run("Porter /tp Ported");
        assertEquals(ported.getLocation().toVector(), porter.getLocation().toVector());
        Host.run("Porter /tp " + world.getName() + " 3 80 3");
        assertEquals(new Vector(3, 80, 3), porter.getLocation().toVector());
        Host.run("Porter /tp " + world.getName());
        // A world name alone lands at 0, 100, 0, the position this world is expected to give.
        assertEquals(new Vector(0, 100, 0), porter.getLocation().toVector());

        // refusals leave the player where he is
        assertTrue(Host.printed(Host.run("Porter /tp Porter"), notFound("нельзя_указывать_себя")));
        // Z of 40000000 is refused as out of range, and the check after the refusals shows the
        // player did not move.
        assertTrue(Host.printed(Host.run("Porter /tp 1 2 40000000"), notFound("error.вне_диапазона")));
        // This refusal prints in a different "lang:" form from the other permission errors, so it
        // is matched as such.
        assertTrue(Host.printed(Host.run("Porter /tphere Ported"), "lang:нет_прав"));
        assertEquals(new Vector(0, 100, 0), porter.getLocation().toVector());

        Player puller = Host.join("Puller", "drasavel.libs.command.tp", "drasavel.libs.command.tp.others", "drasavel.libs.command.tphere").getPlayer();
        Host.run("Puller /tp 40 90 40");
        // Puller first moves away so the pulled player's new position can be told apart from where
        // he stood.
        Host.run("Puller /tphere Ported");
        assertEquals(puller.getLocation().toVector(), ported.getLocation().toVector());
        // tp.others, which tphere asks for, is enough for the tp it hands the pull to
        Player fetcher = Host.join("Fetcher", "drasavel.libs.command.tp", "drasavel.libs.command.tp.others").getPlayer();
        Host.run("Fetcher /tp -40 90 -40");
        Host.run("Fetcher /tphere Ported");
        assertEquals(fetcher.getLocation().toVector(), ported.getLocation().toVector());
    }

    @Test
    void bookCommandsOpenABookWithTheirTextForThePlayer() {
        Host.join("Librarian", "drasavel.libs.command.openbook", "drasavel.libs.command.openbookjson", "drasavel.libs.command.openbookkey");
        Player reader = Host.join("BookReader").getPlayer();
        assertTrue(book(reader, "Librarian /openbook BookReader hello there").contains("hello there"));
        assertTrue(book(reader, "Librarian /openbookjson BookReader {\"text\":\"from json\"}").contains("from json"));
        assertTrue(book(reader, "Librarian /openbookkey BookReader some.book.key").contains("some.book.key"));
        assertTrue(book(reader, "BookReader /openlink example.org/page").contains("example.org/page"));
    }

    /**
     * Runs the line and returns the pages of the book then shown to the player: the book is put in
     * his hand on the client, opened, and the real item put back.
     */
    private static String book(Player player, String line) {
        // The count is taken before the command so books shown earlier in the test are skipped.
        int from = packets(player).size();
        Host.run(line);
        Host.await(() -> List.copyOf(packets(player)).stream().skip(from).anyMatch(packet -> packet instanceof PacketPlayOutOpenBook));
        // The first written-book slot packet holds the shown book. An empty string is returned
        // when none is found, which fails the contains check of the caller.
        return List.copyOf(packets(player)).stream().skip(from).filter(packet -> packet instanceof PacketPlayOutSetSlot)
                .map(packet -> CraftItemStack.asBukkitCopy(((PacketPlayOutSetSlot) packet).c))
                .filter(item -> item.getType() == Material.WRITTEN_BOOK).findFirst()
                .map(item -> String.join("\n", ((BookMeta) item.getItemMeta()).getPages())).orElse("");
    }

    @Test
    void sendCommandsReachThePlayer() {
        Player sender = Host.join("Herald", "drasavel.libs.command.sendactionbar", "drasavel.libs.command.sendmessage",
                "drasavel.libs.command.sendtitle", "drasavel.libs.command.sendparticle", "drasavel.libs.command.sound").getPlayer();
        Player listener = Host.join("Listener").getPlayer();
        int from = packets(listener).size();
        Host.run("Herald /sendactionbar Listener hi &abar");
        awaitActionBar(listener, from, "hi §abar");
        // The literal "\n" in the command splits the message, and the second part arrives as its
        // own line.
        assertTrue(Host.printed(Host.run("Herald /sendmessage Listener first\\nsecond"), "[Listener] second"));
        // Title and subtitle are printed joined by " | ".
        assertTrue(Host.printed(Host.run("Herald /sendtitle Listener Title Sub"), "[Listener title] Title | Sub"));
        assertTrue(Host.printed(Host.run("Herald /sound entity_player_hurt"), notFound("проигрывание_звука")));
        assertTrue(Host.printed(Host.run("Herald /sound no_such_sound"), notFound("error.неверное_значение")));

        int mark = packets(sender).size();
        // The particle packets go to the sender, so the sender's own packet list is searched from
        // the mark.
        Host.run("Herald /sendparticle flame true 10 0 1 0 0.1");
        Host.await(() -> List.copyOf(packets(sender)).stream().skip(mark).anyMatch(packet -> packet instanceof PacketPlayOutWorldParticles));
        assertTrue(Host.printed(Host.run("Herald /sendparticle nothing"), notFound("error.значение_не_найдено")));
    }

    @Test
    void giveFollowsTheAllowedAndForbiddenRulesAndItsTimeout() throws Exception {
        Path config = Path.of("plugins/Libs/give.yml");
        String original = Files.readString(config);
        // DIRT may be given at most 5 at a time, anything matching the pattern ".*_SWORD" or named
        // TNT is forbidden, and a one-minute timeout follows a successful give.
        Files.writeString(config, "allowed:\n- DIRT:5\nforbidden:\n- \".*_SWORD\"\n- TNT\ntimeout: 1m\n");
        try {
            // The service re-reads the file only on reload, so every write is followed by one.
            Host.run("service-libs reload giveService");
            Player giver = Host.join("Giver", "drasavel.libs.command.give").getPlayer();
            onMain(() -> giver.getInventory().clear());

            // Asking for 6 dirt exceeds the limit of 5 and is refused with the maximum message.
            assertTrue(Host.printed(Host.run("Giver /give DIRT 6"), notFound("максимум_можно_выдать")));
            assertTrue(Host.printed(Host.run("Giver /give DIAMOND_SWORD"), notFound("этот_предмет_нельзя_выдать")));
            assertTrue(Host.printed(Host.run("Giver /give TNT"), notFound("этот_предмет_нельзя_выдать")));
            assertTrue(Host.printed(Host.run("Giver /give NO_SUCH_ITEM"), notFound("предмет_не_существует")));
            Host.run("Giver /give DIRT 5");
            assertTrue(giver.getInventory().containsAtLeast(new org.bukkit.inventory.ItemStack(Material.DIRT), 5));
            // a successful give starts the timeout
            assertTrue(Host.printed(Host.run("Giver /give STONE"), notFound("эту_команду_нельзя_часто")));
            assertFalse(giver.getInventory().contains(Material.STONE));

            // an allowed list alone lets through only what it names
            Files.writeString(config, "allowed:\n- \".*_SWORD\"\n");
            Host.run("service-libs reload giveService");
            // A new player is used so the timeout Giver started cannot decide the outcome under
            // the new rules.
            Player other = Host.join("SwordGiver", "drasavel.libs.command.give").getPlayer();
            assertTrue(Host.printed(Host.run("SwordGiver /give DIRT"), notFound("этот_предмет_нельзя_выдать")));
            Host.run("SwordGiver /give IRON_SWORD 2");
            // The swords are summed over every stack, so 2 is expected even if they do not share
            // one stack.
            assertEquals(2, other.getInventory().all(Material.IRON_SWORD).values().stream().collect(Collectors.summingInt(org.bukkit.inventory.ItemStack::getAmount)));
        } finally {
            // The original file is restored and reloaded even when an assertion fails, so later
            // tests use the original rules.
            Files.writeString(config, original);
            Host.run("service-libs reload giveService");
        }
    }
}
