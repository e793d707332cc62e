/*
 * Drives the shared host with console lines through Host.run and checks the results: player
 * locations, blocks, inventories, visibility, entity state, files under plugins/Libs and database
 * rows. Each test joins players under its own names, with only the permissions it needs. Stored
 * per-player rows or files are deleted first, so a choice saved in an earlier run cannot change
 * the outcome. Spawn and joingiver.yml are shared, so the tests that change them restore them in
 * finally blocks.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.count;
import static net.drasavel.bukkit.Host.onMain;
import static net.drasavel.bukkit.Host.packets;
import static net.drasavel.bukkit.PlayerCommandsTest.awaitActionBar;
import static net.drasavel.bukkit.PlayerCommandsTest.notFound;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.enderchest.EnderchestService;
import net.drasavel.core.api.SQL;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Spawn, signs, ender chests, the player hider, chairs, join givers and the PvP system, switched on
 * by the harness's profiles (survival, parkour, pvp) and chairs.yml.
 */
class SurvivalAddonsTest {

    @Test
    void aFirstJoinGoesToSpawnAReturningPlayerDoesNotAndSetspawnMovesIt() {
        Player newcomer = Host.join("Newcomer").getPlayer();
        // The player arrives at spawn height 100, and within five blocks of spawn on x and z,
        // because the finally block below keeps spawn at 0 100 0.
        assertEquals(100, newcomer.getLocation().getY());
        assertTrue(Math.abs(newcomer.getLocation().getX()) <= 5 && Math.abs(newcomer.getLocation().getZ()) <= 5);
        Host.run("quit Newcomer");
        // a first join is one that comes within a second of the first login
        Host.run("tick 21");
        // A returning join lands at 64 rather than at 100, so it was not sent to spawn.
        assertEquals(64, Host.join("Newcomer").getPlayer().getLocation().getY());
        Host.run("Newcomer /spawn");
        assertEquals(100, Bukkit.getPlayerExact("Newcomer").getLocation().getY());
        // Naming a target needs spawn.others, which Newcomer lacks.
        assertTrue(Host.printed(Host.run("Newcomer /spawn Newcomer"), notFound("error.нет_прав")));

        Player admin = Host.join("SpawnSetter", "drasavel.libs.command.setspawn", "drasavel.libs.command.tp",
                "drasavel.libs.command.spawn.others").getPlayer();
        try {
            Host.run("SpawnSetter /tp 500 70 500");
            assertTrue(Host.printed(Host.run("SpawnSetter /setspawn"), notFound("спавн.установлен")));
            Host.run("SpawnSetter /spawn Newcomer");
            assertEquals(70, Bukkit.getPlayerExact("Newcomer").getLocation().getY());
            // The admin stands on the new spawn and both players are at y 70, so the distance is
            // horizontal; 5·√2 ≈ 7.07 is the corner of the ±5 square around spawn.
            assertTrue(Bukkit.getPlayerExact("Newcomer").getLocation().distance(admin.getLocation()) <= 5 * Math.sqrt(2));
        } finally {
            // Spawn is put back to 0 100 0, because the first half of this test expects that
            // height for a first join.
            Host.run("SpawnSetter /tp 0 100 0");
            Host.run("SpawnSetter /setspawn");
        }
    }

    @Test
    void signeditWritesALineOfTheTargetedSignAndSigninfoShowsAllFour() {
        Host.join("SignWriter", "drasavel.libs.command.signedit", "drasavel.libs.command.signinfo", "drasavel.libs.command.tp");
        World world = Bukkit.getWorlds().get(0);
        Host.run("SignWriter /tp 100 64 100");
        assertTrue(Host.printed(Host.run("SignWriter /signinfo"), notFound("табличка_не_найдена")));
        // The wall sign is placed two blocks ahead in z, within reach of /signinfo and /signedit.
        Host.run("place SignWriter 100 65 102 OAK_WALL_SIGN");

        assertTrue(Host.printed(Host.run("SignWriter /signedit 1 Hello &aworld"), notFound("строка_отредактирована")));
        Host.run("SignWriter /signedit 2 abcdefghijklmnopqrstuvwxyz");
        assertTrue(Host.printed(Host.run("SignWriter /signedit 5 far"), notFound("error.вне_диапазона")));
        Sign sign = (Sign) world.getBlockAt(100, 65, 102).getState();
        assertEquals("Hello §aworld", sign.getLine(0));
        // The 26-letter text is cut to its first 23 characters.
        assertEquals("abcdefghijklmnopqrstuvw", sign.getLine(1));

        List<String> info = Host.run("SignWriter /signinfo");
        assertTrue(Host.printed(info, notFound("табличка_гласит")));
        // The line key appears once for each of the sign's four lines.
        assertEquals(4, info.stream().filter(line -> line.contains(notFound("текст_таблички"))).count());
        Host.run("break SignWriter 100 65 102");
    }

    @Test
    void enderChestOpensByItsPermissionRowsAndKeepsItsItemsAfterQuit() {
        int id = Host.playerId("Hoarder");
        // The chest file is keyed by the player's numeric id; deleting it makes the chest start
        // empty.
        File file = new File("plugins/Libs/player-enderchests/" + id + "-enderchest.nbt");
        file.delete();
        Player player = Host.join("Hoarder", "drasavel.skyblock.command.enderchest", "drasavel.prison.enderchest.gamer").getPlayer();
        onMain(() -> {
            player.getInventory().clear();
            player.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 7));
        });
        Host.expect("Hoarder /ec", "[Hoarder menu]");
        // The gamer permission gives a single row of 9 slots.
        assertEquals(9, player.getOpenInventory().getTopInventory().getSize());
        // the first hot-bar slot below a one-row chest
        Host.run("click Hoarder 36 shift");
        Host.run("close Hoarder");
        Host.run("quit Hoarder");
        // Saving happens some time after the quit, so the file is awaited rather than checked at
        // once.
        Host.await(file::exists);

        Host.join("Hoarder");
        Host.expect("Hoarder /ec", "[Hoarder menu]");
        // The shift-click moved all 7 diamonds into the chest, and they are still there after a
        // rejoin.
        assertTrue(Host.printed(Host.run("inv Hoarder"), "0 DIAMOND x7"));
        Host.run("close Hoarder");
        Host.expect("Hoarder /ec second", notFound("error.нет_прав"));
        Host.expect("Hoarder /ec Hoarder", notFound("error.нет_прав"));

        Host.join("Chestless", "drasavel.skyblock.command.enderchest");
        // Chestless may use the command but holds no row permission, so no chest is found for it.
        Host.expect("Chestless /ec", notFound("инвентарь_не_найден"));
    }

    @Test
    void anOpenEnderChestPushedOutOfTheCacheByLoadsOffTheMainThreadIsClosedAndSaved() {
        int id = Host.playerId("Evicted");
        File file = new File("plugins/Libs/player-enderchests/" + id + "-enderchest.nbt");
        file.delete();
        Session session = Host.join("Evicted", "drasavel.skyblock.command.enderchest", "drasavel.prison.enderchest.gamer");
        Host.expect("Evicted /ec", "[Evicted menu]");
        // chests of players without one, loaded here as on the command's thread, fill the cache past its size
        EnderchestService service = Host.bean(EnderchestService.class);
        // 1500 loads of ids far above real players go straight to the service on the test thread,
        // pushing Evicted's open chest out of the cache.
        for (int other = 1_000_000; other < 1_001_500; other++) service.getPlayerEnderChest(other);
        Host.await(file::exists);
        // The eviction both writes the file and drops the view's metadata.
        assertFalse(session.hasMetadata("current-enderchest"), "the view is closed");
    }

    @Test
    void theHiderItemCyclesAllDonatorsOnlyAndNobodyAndTheStageIsKept() {
        int id = Host.playerId("Hider");
        // Deleting the stored stage makes Hider start on the default stage.
        SQL.getJooq().execute("DELETE FROM `player_hide` WHERE `player_id`=?", id);
        Player hider = Host.join("Hider").getPlayer();
        Player plain = Host.join("Plain").getPlayer();
        Player donor = Host.join("Donor", "drasavel.lobby.playerhider.donater").getPlayer();
        // Slot 8 cycles fire charge (everyone visible), slime ball (nobody), magma cream (donators
        // only), then back to fire charge.
        assertEquals(Material.FIRE_CHARGE, hider.getInventory().getItem(8).getType());

        use("Hider");
        assertEquals(Material.SLIME_BALL, hider.getInventory().getItem(8).getType());
        assertFalse(hider.canSee(plain) || hider.canSee(donor));
        use("Hider");
        assertEquals(Material.MAGMA_CREAM, hider.getInventory().getItem(8).getType());
        assertTrue(hider.canSee(donor) && !hider.canSee(plain));
        use("Hider");
        assertTrue(hider.canSee(donor) && hider.canSee(plain));

        // The fourth use returns to the slime ball, which is stored as hide_stage 1 on quit.
        use("Hider");
        Host.run("quit Hider");
        Host.await(() -> count("SELECT COUNT(*) FROM `player_hide` WHERE `player_id`=? AND `hide_stage`=1", id) == 1);
        Player again = Host.join("Hider").getPlayer();
        assertEquals(Material.SLIME_BALL, again.getInventory().getItem(8).getType());
        // Hiding after a rejoin is awaited, since it is not in place when join returns.
        Host.await(() -> !again.canSee(plain));
    }

    /**
     * Uses the hider item, after the half second that the item waits between clicks.
     */
    private static void use(String player) {
        // At 20 ticks per second, half a second is 10 ticks, so 11 ticks clears the wait.
        Host.run("tick 11");
        Host.run("use " + player + " 8");
    }

    @Test
    void theSeatArrowIsInvisible() {
        Player sitter = Host.join("HiddenSeat", "drasavel.libs.command.tp").getPlayer();
        Host.run("HiddenSeat /tp 210 64 210");
        // The stone under the player's feet gives him ground to stand on; the stairs are one block
        // up and one block over, where slot 0's use reaches them.
        Host.run("place HiddenSeat 210 63 210 STONE");
        Host.run("place HiddenSeat 210 65 211 OAK_STAIRS");
        Host.run("use HiddenSeat 0");
        // Invisibility is read from the server-side handle, because the flag is checked there.
        assertTrue(((CraftEntity) sitter.getVehicle()).getHandle().isInvisible());
        Host.run("break HiddenSeat 210 65 211");
    }

    @Test
    void rightClickingAStairSeatsThePlayerAndBreakingItOrLeavingStandsHimUp() {
        Player sitter = Host.join("Sitter", "drasavel.libs.command.tp").getPlayer();
        Host.run("Sitter /tp 200 64 200");
        Host.run("place Sitter 200 63 200 STONE");
        Host.run("place Sitter 200 65 201 OAK_STAIRS");

        // The packet count is noted so that only packets sent after the use are searched for the
        // action bar.
        int from = packets(sitter).size();
        Host.run("use Sitter 0");
        Entity chair = sitter.getVehicle();
        assertEquals(EntityType.ARROW, chair.getType());
        awaitActionBar(sitter, from, notFound("chair.action_bar.how_up"));
        // Breaking the stairs both dismounts the sitter and removes the arrow.
        Host.run("break Sitter 200 65 201");
        assertNull(sitter.getVehicle());
        assertTrue(chair.isDead());

        Host.run("place Sitter 200 65 201 OAK_STAIRS");
        Host.run("use Sitter 0");
        Entity second = sitter.getVehicle();
        // Teleporting four blocks away from the stairs kills the second seat.
        Host.run("Sitter /tp 200 64 197");
        assertTrue(second.isDead());
        int far = packets(sitter).size();
        // From this distance the use shows the go-closer hint and no seat is made.
        Host.run("use Sitter 0");
        awaitActionBar(sitter, far, notFound("chair.action_bar.go_closer"));
        assertNull(sitter.getVehicle());
        Host.run("break Sitter 200 65 201");
    }

    @Test
    void aJoinGiverRunsItsCommandsOncePerPlayerAndServer() throws Exception {
        Path config = Path.of("plugins/Libs/joingiver.yml");
        // The file's text is saved for the finally block; if the file did not exist, an empty file
        // is left behind.
        String original = Files.exists(config) ? Files.readString(config) : "";
        int id = Host.playerId("Gifted");
        SQL.getJooq().execute("DELETE FROM `player_join_giver` WHERE `player_id`=?", id);
        try {
            // One giver named welcome, whose single command uses the {player} and {server}
            // placeholders; the server resolves to hub.
            Files.writeString(config, "givers:\n  welcome:\n  - '/sendmessage {player} welcome-gift on {server}'\n");
            Host.run("service-libs reload joinGiverService");
            Host.expect("join Gifted", "[Gifted] welcome-gift on hub");
            // The record of the gift is written some time later, so the row is awaited.
            Host.await(() -> count("SELECT COUNT(*) FROM `player_join_giver` WHERE `player_id`=? AND `give_name`='welcome'", id) == 1);

            Host.run("quit Gifted");
            // Marking the output lets the check below see only what the rejoin printed.
            int from = Host.mark();
            Host.join("Gifted");
            Host.run("tick 10");
            assertFalse(Host.printed(Host.since(from), "welcome-gift"));
        } finally {
            Files.writeString(config, original);
            Host.run("service-libs reload joinGiverService");
        }
    }

    @Test
    void theOldPvpSystemChangesAxeDamageAndCriticalsUntilTheSettingsFlagTurnsItOff() {
        int id = Host.playerId("Fighter");
        SQL.getJooq().execute("DELETE FROM `player_old_pvp_system` WHERE `player_id`=?", id);
        Player fighter = Host.join("Fighter").getPlayer();
        Player dummy = Host.join("Dummy").getPlayer();
        // a player with no stored choice gets the old system
        Host.await(() -> fighter.getAttribute(Attribute.GENERIC_ATTACK_SPEED).getBaseValue() == 100);
        onMain(() -> {
            fighter.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_AXE));
            dummy.setHealth(20);
        });

        // 9 with a diamond axe: a fist part of 1 and an axe part of 9 - 1 - 4 + 1
        Host.run("hit Fighter Dummy 9");
        // 1 + (9 − 1 − 4 + 1) = 1 + 5 = 6 damage, leaving 20 − 6 = 14.
        assertEquals(14, dummy.getHealth(), 1e-9);
        // a sprinting, falling hit is an old critical: the axe part times 1.4
        onMain(() -> {
            fighter.setSprinting(true);
            fighter.setFallDistance(1);
            dummy.setHealth(20);
        });
        Host.run("hit Fighter Dummy 9");
        // The axe part becomes 5 × 1.4 = 7, plus the fist part of 1, giving 8 damage and 20 − 8 =
        // 12.
        assertEquals(12, dummy.getHealth(), 1e-9);

        Host.expect("Fighter /settings", "[Fighter menu]");
        // The settings item's slot is looked up by its key rather than fixed.
        Host.run("click Fighter " + Host.slotOf("Fighter", "гуи_предмет_пвп_система"));
        Host.run("close Fighter");
        // Turning the old system off restores the base attack speed of 4.
        assertEquals(4, fighter.getAttribute(Attribute.GENERIC_ATTACK_SPEED).getBaseValue());
        onMain(() -> dummy.setHealth(20));
        Host.run("hit Fighter Dummy 9");
        // Without the old system the full 9 applies, leaving 20 − 9 = 11.
        assertEquals(11, dummy.getHealth(), 1e-9);

        Host.run("quit Fighter");
        // The off choice is stored as enable false once Fighter quits.
        Host.await(() -> count("SELECT COUNT(*) FROM `player_old_pvp_system` WHERE `player_id`=? AND NOT `enable`", id) == 1);
    }
}
