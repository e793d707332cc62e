package net.drasavel.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.displayname.BukkitDisplayNameService;
import net.drasavel.core.api.SQL;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SuffixesTest {

    /** 46 suffixes: one more than a page holds. */
    @BeforeAll
    static void suffixes() {
        Host.start();
        for (int id = 9001; id <= 9046; id++) {
            SQL.getJooq().execute("REPLACE INTO `suffixes`(`id`, `suffix`) VALUES (?, ?)", id, "§7s" + id);
        }
        Main.server().callOnMain(() -> {
            BukkitDisplayNameService.getInstance().reload();
            return null;
        });
    }

    private static void own(int playerId) {
        for (int id = 9001; id <= 9046; id++) {
            SQL.getJooq().execute("REPLACE INTO `player_suffixes`(`player_id`, `suffix_id`) VALUES (?, ?)", playerId, id);
        }
    }

    private static String lastSuffix(int playerId) {
        org.jooq.Record record = SQL.getJooq().fetchOne("SELECT `suffix_id` FROM `player_suffixes_last` WHERE `player_id`=?", playerId);
        return record == null ? null : String.valueOf(record.get(0));
    }

    private static int slotOf(String player, String text) {
        return Host.run("inv " + player).stream().filter(line -> line.contains(text)).findFirst()
                .map(line -> Integer.parseInt(line.replaceFirst("^\\[[^]]*] ", "").split(" ")[0]))
                .orElse(-1);
    }

    @Test
    void theSuffixMenuPagesAndAClickWearsASuffixThenTheCooldownHolds() {
        own(Host.playerId("Suffixer"));
        Session session = Host.join("Suffixer");
        Host.expect("Suffixer /suffixes", "[Suffixer menu]");
        Host.await(() -> slotOf("Suffixer", "гуи_меню_следующая_страница") >= 0);
        assertEquals(0, slotOf("Suffixer", "§7s9001"));

        Host.run("click Suffixer " + slotOf("Suffixer", "гуи_меню_следующая_страница"));
        Host.await(() -> slotOf("Suffixer", "§7s9046") == 0);
        assertTrue(slotOf("Suffixer", "гуи_меню_предыдущая_страница") >= 0);

        Host.run("click Suffixer 0");
        Host.await(() -> "9046".equals(lastSuffix(session.getId())));
        assertEquals("§7s9046", BukkitDisplayNameService.getInstance().getSuffix(session));

        Host.expect("Suffixer /suffixes", "[Suffixer menu]");
        int from = Host.mark();
        Host.run("click Suffixer 0");
        Host.await(() -> Host.printed(Host.since(from), "limit_change_suffix"));
        assertEquals("9046", lastSuffix(session.getId()));
    }

    @Test
    void theStoredSuffixIsWornAtLoginAndTheClearItemTakesItOff() {
        int id = Host.playerId("Unsuffixed");
        own(id);
        SQL.getJooq().execute("REPLACE INTO `player_suffixes_last`(`player_id`, `suffix_id`) VALUES (?, ?)", id, 9002);
        Session session = Host.join("Unsuffixed");
        assertEquals("§7s9002", BukkitDisplayNameService.getInstance().getSuffix(session));

        Host.expect("Unsuffixed /suffixes", "[Unsuffixed menu]");
        Host.await(() -> slotOf("Unsuffixed", "clear_suffix") >= 0);
        List<String> cleared = Host.run("click Unsuffixed " + slotOf("Unsuffixed", "clear_suffix"));
        Host.await(() -> lastSuffix(id) == null);
        assertEquals("", BukkitDisplayNameService.getInstance().getSuffix(session), String.join("\n", cleared));
        assertNull(lastSuffix(id));
    }
}
