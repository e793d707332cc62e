/*
 * Checks the default message service against the database and the running host. A row inserted
 * into the messages table is only seen by Message after the service is reloaded through the
 * console command. Texts have & colour codes turned into §, a literal backslash-n turned into a
 * newline, and placeholders replaced. A nested Message is translated in the outer message's
 * language.
 */
package net.drasavel.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.drasavel.bukkit.Host;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

import org.junit.jupiter.api.Test;

class MessageServiceTest {

    @Test
    void reloadReadsTheMessagesTableAndFormatsTheTexts() {
        Host.start();
        // The timestamp makes the key unique per run, so a row left by an earlier run neither
        // collides with this INSERT nor is already loaded.
        String key = "test.greeting." + System.currentTimeMillis();
        // The Java literal "\\n" stores a backslash and an n; the expected text after reload shows
        // it as a real newline.
        SQL.getJooq().execute("INSERT INTO `messages`(`key`, `message`) VALUES (?, ?)", key, "&aПривет, %name%!\\nДобро пожаловать");
        // Before the reload the new key is unknown to the service, so the not-found text comes
        // back.
        assertEquals("§cMessage '" + key + "' not found", Message.getTranslation("lang:" + key, Lang.RU));

        Host.run("service-libs reload defaultMessageService");

        assertEquals("§aПривет, Alex!\nДобро пожаловать", Message.getTranslation("lang:" + key, Lang.RU, "%name%", "Alex"));
        // a language without its own text falls back to the source text
        assertEquals("§aПривет, Bob!\nДобро пожаловать", Message.getTranslation(key, Lang.EN, "%name%", "Bob"));
        assertEquals("§cMessage 'test.missing' not found", Message.getTranslation("test.missing", Lang.EN));
    }

    @Test
    void aMessageTranslatesItsNestedMessagesInTheSameLanguage() {
        Host.start();
        // REPLACE lets the fixed keys be written again on every run.
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES (?, ?), (?, ?)",
                "test.outer", "Награда: %prize%", "test.prize", "&e100 монет");
        Host.run("service-libs reload defaultMessageService");

        Message message = new Message("lang:test.outer").replace("%prize%", new Message("test.prize"));
        assertEquals("Награда: §e100 монет", message.translate(Lang.RU));
        // An unknown key returns the given default instead of the not-found text.
        assertEquals("fallback", Message.getTranslationOrDefault("test.unknown", Lang.RU, "fallback"));
    }
}
