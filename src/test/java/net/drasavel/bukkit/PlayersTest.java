package net.drasavel.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.SQL;

import org.jooq.Record;
import org.junit.jupiter.api.Test;

class PlayersTest {

    private static Record player(String name) {
        return SQL.getJooq().fetchOne("SELECT `id`, `lang` FROM `players` WHERE `name`=?", name);
    }

    @Test
    void aNewPlayerGetsHisRowAndASecondLoginWithTheSameNameIsRefused() {
        Host.start();
        String name = "New" + (System.currentTimeMillis() % 100000);
        Host.run("join " + name);
        Host.await(() -> Session.getSession(name) != null);
        assertNotNull(player(name));

        List<String> second = Host.run("join " + name);
        assertTrue(Host.printed(second, "Вы уже подключены к данному серверу."), String.join("\n", second));
    }

    @Test
    void langSetsTheLanguageAndStoresIt() {
        Host.start();
        Host.run("join Polyglot");
        Host.await(() -> Session.getSession("Polyglot") != null);
        Session session = Session.getSession("Polyglot");

        Host.run("Polyglot /lang en");
        assertEquals(Lang.EN, session.getLang());
        Host.await(() -> player("Polyglot").get("lang", Integer.class) == Lang.EN.ordinal());
        Host.run("Polyglot /lang ru");
        assertEquals(Lang.RU, session.getLang());

        Host.expect("Polyglot /lang", "[Polyglot menu]");
        Host.run("close Polyglot");
        Host.expect("Polyglot /settings", "[Polyglot menu]");
    }
}
