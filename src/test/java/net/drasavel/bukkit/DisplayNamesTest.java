/*
 * Drives the display-name service through the console host. A setup seeds one permission-gated
 * chat colour and 46 suffixes, then reloads the service on the main thread. Each test joins a
 * player and checks the service's answers against the database. The first test watches
 * scoreboard-team packets and a Redis permission update. The second pages the suffix menu, wears a
 * suffix by clicking and hits the change limit. The third wears a stored suffix at login and
 * clears it. Players get suffixes through own, and lastSuffix reads the worn one back from
 * player_suffixes_last.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.displayname.BukkitDisplayNameService;
import net.drasavel.core.api.SQL;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DisplayNamesTest {

    /** 46 suffixes, one more than a page holds, and a chat colour given by a permission. */
    @BeforeAll
    static void suffixesAndColours() {
        // Starting the host before any SQL keeps this class independent of test order; later calls
        // to start return at once.
        Host.start();
        // REPLACE keeps the setup repeatable across runs, so row 901 is rewritten rather than
        // duplicated.
        SQL.getJooq().execute("REPLACE INTO `chat_colors`(`id`, `color`, `perm`) VALUES (901, '§d', 'test.chat.pink')");
        // Ids 9001 through 9046 give 46 suffixes, each with the text §7s followed by its id. For
        // example, 9001 becomes §7s9001, and the tests find menu items by that text.
        for (int id = 9001; id <= 9046; id++) {
            SQL.getJooq().execute("REPLACE INTO `suffixes`(`id`, `suffix`) VALUES (?, ?)", id, "§7s" + id);
        }
        // The reload comes after the inserts and runs on the main thread, which is what lets the
        // tests expect the new colour and suffixes.
        onMain(() -> {
            BukkitDisplayNameService.getInstance().reload();
        });
    }

    /**
     * Grants the player all 46 test suffixes; REPLACE makes repeat calls harmless.
     */
    private static void own(int playerId) {
        for (int id = 9001; id <= 9046; id++) {
            SQL.getJooq().execute("REPLACE INTO `player_suffixes`(`player_id`, `suffix_id`) VALUES (?, ?)", playerId, id);
        }
    }

    /**
     * Returns the worn suffix id as text, such as "9046", or null when the player has no row,
     * which is how the clear test sees the suffix removed.
     */
    private static String lastSuffix(int playerId) {
        org.jooq.Record record = SQL.getJooq().fetchOne("SELECT `suffix_id` FROM `player_suffixes_last` WHERE `player_id`=?", playerId);
        return record == null ? null : String.valueOf(record.get(0));
    }

    @Test
    void joinSetsTheNameAndSendsTheTeamAndAPermissionChangeReachesTheChatColour() {
        // Copy-on-write, because the packet listener adds entries while the await below reads
        // them.
        List<java.util.Collection<?>> teams = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Registers under the first loaded plug-in and records the member collection of each
        // scoreboard-team packet; this test never removes the listener.
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(Main.server().getPluginManager().getPlugins()[0], PacketType.Play.Server.SCOREBOARD_TEAM) {
            @Override
            public void onPacketSending(PacketEvent event) {
                teams.add(event.getPacket().getSpecificModifier(java.util.Collection.class).read(0));
            }
        });
        // Dropping the grant first makes the join start without the colour, so the empty-string
        // check also holds on reruns.
        SQL.getJooq().execute("DELETE FROM `player_permissions` WHERE `player_id`=? AND `permission`='test.chat.pink'", Host.playerId("Colourful"));
        Session session = Host.join("Colourful");
        assertEquals("", BukkitDisplayNameService.getInstance().getChatColor(session));
        assertTrue(session.getPlayer().getDisplayName().endsWith("Colourful"));
        // The team packet arrives later, so the test waits up to 10 s for a member list that names
        // the player.
        Host.await(() -> teams.stream().anyMatch(entries -> entries.contains("Colourful")));

        // the permission service's handler runs first on the bus, so the display names see the grant
        SQL.getJooq().execute("REPLACE INTO `player_permissions`(`player_id`, `permission`, `value`) VALUES (?, 'test.chat.pink', TRUE)", session.getId());
        // The message pairs a server name and the player's id with a colon; after it, the colour
        // is awaited rather than read at once.
        Host.publish("permission.update", "hub-2:" + session.getId());
        Host.await(() -> "§d".equals(BukkitDisplayNameService.getInstance().getChatColor(session)));
    }

    @Test
    void theSuffixMenuPagesAndAClickWearsASuffixThenTheCooldownHolds() {
        // Ownership is written before joining, so the menu lists all 46 suffixes.
        own(Host.playerId("Suffixer"));
        Session session = Host.join("Suffixer");
        Host.expect("Suffixer /suffixes", "[Suffixer menu]");
        // With 46 suffixes, the paging item appears and the first suffix sits in slot 0.
        Host.await(() -> Host.slotOf("Suffixer", "гуи_меню_следующая_страница") >= 0);
        assertEquals(0, Host.slotOf("Suffixer", "§7s9001"));

        // Clicking the paging item shows the next page, whose first entry, 9046, takes slot 0.
        Host.run("click Suffixer " + Host.slotOf("Suffixer", "гуи_меню_следующая_страница"));
        Host.await(() -> Host.slotOf("Suffixer", "§7s9046") == 0);
        assertTrue(Host.slotOf("Suffixer", "гуи_меню_предыдущая_страница") >= 0);

        // Clicking slot 0 wears 9046; the database write is awaited rather than read at once.
        Host.run("click Suffixer 0");
        Host.await(() -> "9046".equals(lastSuffix(session.getId())));
        assertEquals("§7s9046", BukkitDisplayNameService.getInstance().getSuffix(session));

        Host.expect("Suffixer /suffixes", "[Suffixer menu]");
        // mark limits the search to output printed after this point, so an earlier message can't
        // satisfy the wait.
        int from = Host.mark();
        // An immediate second click is refused with the limit key, and the stored suffix stays
        // 9046.
        Host.run("click Suffixer 0");
        Host.await(() -> Host.printed(Host.since(from), "limit_change_suffix"));
        assertEquals("9046", lastSuffix(session.getId()));
    }

    @Test
    void theStoredSuffixIsWornAtLoginAndTheClearItemTakesItOff() {
        int id = Host.playerId("Unsuffixed");
        own(id);
        // A last suffix of 9002 is stored before the join, so the login must put it on.
        SQL.getJooq().execute("REPLACE INTO `player_suffixes_last`(`player_id`, `suffix_id`) VALUES (?, ?)", id, 9002);
        Session session = Host.join("Unsuffixed");
        assertEquals("§7s9002", BukkitDisplayNameService.getInstance().getSuffix(session));

        Host.expect("Unsuffixed /suffixes", "[Unsuffixed menu]");
        Host.await(() -> Host.slotOf("Unsuffixed", "clear_suffix") >= 0);
        // The click's console output is kept and attached to the assertion message below.
        List<String> cleared = Host.run("click Unsuffixed " + Host.slotOf("Unsuffixed", "clear_suffix"));
        Host.await(() -> lastSuffix(id) == null);
        assertEquals("", BukkitDisplayNameService.getInstance().getSuffix(session), String.join("\n", cleared));
        assertNull(lastSuffix(id));
    }
}
