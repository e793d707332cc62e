/*
 * Seeds status type 901 with one preset that needs test.status.preset and reloads the status
 * service on the main thread. A player then sets a custom status through the settings menu and
 * chat: too-short text and forbidden text are refused, a valid line is taken and cancelled as
 * chat, and the text is written to player_special_statuses on quit. A second player who holds the
 * preset permission finds the preset selected, and a click moves on to the custom prompt.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.specialstatus.SpecialStatusService;
import net.drasavel.core.api.SQL;

import org.jooq.Record;
import org.junit.jupiter.api.Test;

class SpecialStatusTest {

    /**
     * Reads this player's saved row for type 901, or null when there is none.
     */
    private static Record stored(int playerId) {
        return SQL.getJooq().fetchOne("SELECT `status_id`, `unique` FROM `player_special_statuses` WHERE `player_id`=? AND `status_type_id`=901", playerId);
    }

    /**
     * A type with one preset the player may not take: from "none" the menu item goes straight to
     * the custom entry, whose text comes from chat.
     */
    @Test
    void aCustomStatusTypedInChatIsCheckedTakenAndSavedOnQuit() {
        Host.start();
        // REPLACE overwrites the rows with id 901 on each run instead of failing on a duplicate
        // key.
        SQL.getJooq().execute("REPLACE INTO `special_status_types`(`id`, `name`, `gui_x`, `gui_y`, `gui_item`) VALUES (901, 'test', 2, 2, 'material: PAPER')");
        SQL.getJooq().execute("REPLACE INTO `special_statuses`(`id`, `status_type_id`, `message_key`, `perm`, `access_message_key`) VALUES (901, 901, 'status.test.preset', 'test.status.preset', '')");
        onMain(() -> {
            // The reload makes the service read the rows seeded above.
            SpecialStatusService.getInstance().afterConfigReload();
        });
        int id = Host.playerId("Statuser");
        // Earlier rows are removed so stored(id) reflects only this run.
        SQL.getJooq().execute("DELETE FROM `player_special_statuses` WHERE `player_id`=?", id);
        // Holds only the unique permission, not the preset's, so the status starts at none.
        Session session = Host.join("Statuser", "drasavel.libs.status.unique");

        Host.expect("Statuser /settings", "[Statuser menu]");
        // the special status entry of the settings, at (6, 4)
        Host.run("click Statuser 32");
        // The custom entry shows up once the status submenu has opened.
        Host.await(() -> Host.printed(Host.run("inv Statuser"), "уникальный.текст"));
        int from = Host.mark();
        // Slot 10 is the custom entry; the click prints the chat prompt and closes the menu.
        Host.run("click Statuser 10");
        Host.await(() -> Host.printed(Host.since(from), "status.напишите.текст"));
        // The cast to the CraftBukkit entity exposes hasMenuOpen; with no menu open, the next chat
        // line goes to the prompt.
        assertFalse(((org.bukkit.craftbukkit.v1_16_R1.entity.CraftHumanEntity) session.getPlayer()).hasMenuOpen());

        // "Hi" is under the length limit, so it is refused.
        List<String> shortText = Host.run("Statuser Hi");
        assertTrue(Host.printed(shortText, "special.status.message.limit"), String.join("\n", shortText));
        // Text that holds a domain is refused as forbidden.
        assertTrue(Host.printed(Host.run("Statuser заходи на example.ru"), "это_писать_нельзя"));
        List<String> taken = Host.run("Statuser Всем привет!");
        assertTrue(Host.printed(taken, "статус.установлен"), String.join("\n", taken));
        // the line is cancelled, as the analyzer reports
        assertTrue(Host.printed(taken, "Отменено сообщение Statuser: Всем привет!"), String.join("\n", taken));

        Host.run("quit Statuser");
        // The row is written on quit, after the quit itself, so the test waits until the unique
        // column holds the accepted text.
        Host.await(() -> stored(id) != null && "Всем привет!".equals(stored(id).get("unique", String.class)));

        // with the preset's permission the preset is taken by default, and a click moves on to the custom entry
        int presetter = Host.playerId("Presetter");
        SQL.getJooq().execute("DELETE FROM `player_special_statuses` WHERE `player_id`=?", presetter);
        Host.join("Presetter", "drasavel.libs.status.unique", "test.status.preset");
        Host.expect("Presetter /settings", "[Presetter menu]");
        Host.run("click Presetter 32");
        // Inventory lines are split on " | " into item values; the selected item carries the "§a➤"
        // prefix.
        Host.await(() -> Host.run("inv Presetter").stream().flatMap(line -> java.util.Arrays.stream(line.split(" \\| ")))
                .anyMatch(value -> value.startsWith("§a➤") && value.contains("status.test.preset")));
        int prompt = Host.mark();
        Host.run("click Presetter 10");
        // This time the custom-entry prompt is checked in the player's own output, with its
        // missing-message wrapping.
        Host.await(() -> Host.printed(Host.since(prompt), "[Presetter] §cMessage 'status.напишите.текст'"));
    }
}
