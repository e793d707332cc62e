/*
 * Drives the plug-in's player features end to end on the running test host: logins and duplicate
 * names, play-session records, language, skins, message translations and export, chat styles,
 * local permissions, permission updates, the sidebar, premium and media settings, and losing a
 * subscription group. Each test sends text commands through Host.run or Host.expect and then
 * checks the printed lines, the live Session, database rows read through SQL.getJooq(), or files
 * under plugins/Libs. Work that finishes later is polled with Host.await, and Bukkit calls that
 * need the server thread go through onMain. All tests share one host and one database, so each
 * uses fixed player names, or names made unique with the clock, and REPLACE or INSERT IGNORE keeps
 * its setup repeatable.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.messaging.style.StyleService;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.SQL;
import net.minecraft.server.v1_16_R1.PacketPlayOutNamedEntitySpawn;

import org.bukkit.entity.Player;
import org.jooq.Record;
import org.junit.jupiter.api.Test;

class PlayersTest {

    /**
     * Returns null when no row has that name, which is what the first test's assertNotNull tells
     * apart from a stored player.
     */
    private static Record player(String name) {
        return SQL.getJooq().fetchOne("SELECT `id`, `lang` FROM `players` WHERE `name`=?", name);
    }

    @Test
    void aNewPlayerGetsHisRowAndASecondLoginWithTheSameNameIsRefused() {
        Host.start();
        // The clock suffix gives a name no earlier run has stored; modulo 100000 keeps it to five
        // digits, so a clock reading ending in 12345 gives New12345, eight characters in all.
        String name = "New" + (System.currentTimeMillis() % 100000);
        Host.run("join " + name);
        // The session appears after the join has been handled, so the test waits for it before it
        // looks for the database row.
        Host.await(() -> Session.getSession(name) != null);
        assertNotNull(player(name));

        // While the first login is still online, a second join under the same name must be refused
        // with the plug-in's duplicate-login message.
        List<String> second = Host.run("join " + name);
        assertTrue(Host.printed(second, "Вы уже подключены к данному серверу."), String.join("\n", second));
    }

    @Test
    void quitRecordsThePlaySession() {
        Session session = Host.join("Quitter");
        int id = session.getId();
        // Earlier runs may already have left session rows for this player, so the test counts
        // first and later only needs the count to grow.
        int before = ((Number) SQL.getJooq().fetchValue("SELECT COUNT(*) FROM `sessions` WHERE `player_id`=?", id)).intValue();
        Host.run("quit Quitter");
        // The session row is written some time after the quit, so the count is polled until it
        // passes the earlier value.
        Host.await(() -> ((Number) SQL.getJooq().fetchValue("SELECT COUNT(*) FROM `sessions` WHERE `player_id`=?", id)).intValue() > before);
    }

    @Test
    void langSetsTheLanguageAndStoresIt() {
        Host.start();
        Session session = Host.join("Polyglot");

        Host.run("Polyglot /lang en");
        // The session's language changes at once; the stored column changes later, which is why
        // the next line polls.
        assertEquals(Lang.EN, session.getLang());
        // The column holds the Lang ordinal, so this compares against the position of EN in the
        // enum.
        Host.await(() -> player("Polyglot").get("lang", Integer.class) == Lang.EN.ordinal());
        Host.run("Polyglot /lang ru");
        assertEquals(Lang.RU, session.getLang());
        // codes are read without case; an unknown one changes nothing
        Host.run("Polyglot /language EN");
        assertEquals(Lang.EN, session.getLang());
        Host.run("Polyglot /lang de");
        assertEquals(Lang.EN, session.getLang());
        // Ending on ru leaves the stored language as RU again for later runs.
        Host.run("Polyglot /lang ru");

        // With no code, /lang opens a menu instead of changing the language; after that menu is
        // closed, /settings opens one as well.
        Host.expect("Polyglot /lang", "[Polyglot menu]");
        Host.run("close Polyglot");
        Host.expect("Polyglot /settings", "[Polyglot menu]");
    }

    @Test
    void skinLoadsFromTheMojangServiceAndItsCooldownHolds() {
        // The extra argument grants the skin command permission for this login.
        Host.join("SkinUser", "drasavel.libs.command.skin");
        List<String> loaded = Host.expect("SkinUser /skin Morvalt", "установка.скина.SUCCESS");
        assertTrue(Host.printed(loaded, "[SkinUser]"), String.join("\n", loaded));
        // A second skin request straight after is refused by the cooldown; because that message
        // key has no text in the database, the player sees the not-found notice naming the key.
        assertTrue(Host.printed(Host.run("SkinUser /skin set Zephyrin_Test"), "[SkinUser] §cMessage 'эту_команду_нельзя_часто' not found"));
        // The fetched skin is stored in the skins table under the name it was requested by.
        assertNotNull(SQL.getJooq().fetchOne("SELECT * FROM `skins` WHERE `name`=?", "Morvalt"));

        // the stored skin is on the profile at the next login
        Host.run("quit SkinUser");
        Session again = Host.join("SkinUser");
        String textures = again.getPlayer().getPlayerProfile().getProperties().stream()
                .filter(property -> property.getName().equals("textures")).findFirst().orElseThrow().getValue();
        // At the next login the profile's textures property must equal the stored value exactly.
        assertEquals(SQL.getJooq().fetchOne("SELECT `value` FROM `skins` WHERE `name`=?", "Morvalt").get(0, String.class), textures);
    }

    @Test
    void aSkinRefreshDoesNotRespawnThePlayerForOneWhoHidHim() {
        Player hider = Host.join("SkinHider").getPlayer();
        Player hidden = Host.join("SkinHidden").getPlayer();
        // Hiding is done on the server thread; the size read afterwards marks where the packets
        // caused by the refresh begin in the hider's log.
        onMain(() -> hider.hidePlayer(hidden));
        int from = Host.packets(hider).size();
        // Refreshing the hidden player must send the hider no spawn packet for him; field a of the
        // spawn packet is compared with the hidden player's entity id.
        onMain(() -> NMS.getManager().updatePlayer(hidden, false));
        assertTrue(Host.packets(hider).subList(from, Host.packets(hider).size()).stream().noneMatch(packet ->
                packet instanceof PacketPlayOutNamedEntitySpawn && ((PacketPlayOutNamedEntitySpawn) packet).a == hidden.getEntityId()));
    }

    @Test
    void messageCommandsReloadAndShowTranslations() {
        Host.start();
        // The & colour code in the stored text is expected back as § once the messages are
        // reloaded.
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES (?, ?)", "test.shown", "&eВидно");
        List<String> reloaded = Host.expect("message reload -local", "Сообщения перезагрузили");
        assertTrue(Host.printed(reloaded, "Перезагружаем сообщения"), String.join("\n", reloaded));
        // With a language code the translated text is printed; without one the expected output is
        // the key form key:test.shown.
        assertTrue(Host.printed(Host.run("testmessage test.shown ru"), "§eВидно"));
        assertTrue(Host.printed(Host.run("testmessage test.shown"), "key:test.shown"));
    }

    @Test
    void messageExportWritesTheUsedSourcesAndUploadSendsThemToTheTranslationServer() throws Exception {
        Host.start();
        // The bare message command prints its usage, which must list the export sub-command.
        assertTrue(Host.printed(Host.run("message"), "/message export"));
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES (?, ?)", "test.export", "§aЭкспорт ");
        // test.export has recorded uses, while test.unused has its use row deleted, so the export
        // must leave test.unused out.
        SQL.getJooq().execute("REPLACE INTO `message_uses`(`key`, `count`) VALUES (?, ?)", "test.export", 2);
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES (?, ?)", "test.unused", "Не нужно");
        SQL.getJooq().execute("DELETE FROM `message_uses` WHERE `key`=?", "test.unused");

        Host.expect("message export", "Успешно, сохранено в файл");
        String export = java.nio.file.Files.readString(java.nio.file.Path.of("plugins/Libs/message_export.yml"));
        // read as YAML: other tests' used texts may make the writer fold long lines
        java.util.Map<?, ?> exported = new org.yaml.snakeyaml.Yaml().load(export);
        // The export turns § codes back into & and appends &r, so the trailing space stays inside
        // the value: §aЭкспорт  becomes &aЭкспорт &r.
        assertEquals("&aЭкспорт &r", exported.get("test.export"), export);
        assertTrue(!exported.containsKey("test.unused"), export);

        // After the upload, the local translation server's ru listing must contain test.unused as
        // well, so the upload is not limited to the keys the export kept.
        Host.expect("message reload -upload", "Сообщения перезагрузили");
        java.net.http.HttpResponse<String> sources = java.net.http.HttpClient.newHttpClient().send(
                java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://127.0.0.1:8765/translate/ru")).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString());
        assertTrue(sources.body().contains("test.unused"), sources.body());
    }

    @Test
    void theStoredStyleIsAppliedToThePlayersTranslations() {
        // playerId gives an id without a login, so the style can be stored before the login that
        // loads it.
        int id = Host.playerId("Styler");
        // The rules text is two lines, each a from:to pair: &6 becomes &b and ! becomes ?, which
        // the await below checks on §6!.
        SQL.getJooq().execute("REPLACE INTO `styles`(`id`, `rules`, `need_perm`) VALUES (901, ?, '')", "&6:&b\r\n!:?");
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES (?, ?)", "test.styled", "&6Стиль!");
        Host.run("message reload -local");
        // onInit runs again so the service sees the style row just written before setStyle assigns
        // it to the player.
        onMain(() -> {
            StyleService.getInstance().onInit();
            StyleService.getInstance().setStyle(id, 901);
        });
        Session session = Host.join("Styler");
        // The style is loaded some time after login; applying it to §6! must give §b?, which shows
        // that both rules are active.
        Host.await(() -> session.getStyle() != null && session.getStyle().apply("§6!").equals("§b?"));
        // The mark limits the later check to output printed after this point.
        int from = Host.mark();
        onMain(() -> {
            session.sendTranslation("test.styled");
        });
        // &6Стиль! has to reach the player as §bСтиль?, which shows the style is applied to
        // translations sent to him.
        Host.await(() -> Host.printed(Host.since(from), "[Styler] §bСтиль?"));
    }

    @Test
    void localPermissionAddsAKnownPermissionToAGroupAndSavesIt() throws Exception {
        Host.start();
        SQL.getJooq().execute("INSERT IGNORE INTO `permission_groups`(`name`) VALUES (?)", "test_local");
        SQL.getJooq().execute("INSERT IGNORE INTO `permissions`(`name`) VALUES (?)", "test.local.fly");
        // The reload lets the service see the group and the permission that were just inserted.
        net.drasavel.core.service.permission.DefaultPermissionService.getInstance().reload();

        Host.run("localpermission test_local test.local.fly");
        // The group held in memory gets the permission at once; only the save to disk happens
        // later.
        assertTrue(net.drasavel.core.service.permission.DefaultPermissionService.getInstance().getGroupByName("test_local")
                .getPermissions().keySet().stream().anyMatch(permission -> permission.getName().equals("test.local.fly")));
        // The saved file's name is not fixed here, so every .yml file under plugins/Libs is
        // searched until one mentions the permission; a read error counts as not saved yet.
        Host.await(() -> {
            try {
                return java.nio.file.Files.walk(java.nio.file.Path.of("plugins/Libs"))
                        .filter(path -> path.toString().endsWith(".yml"))
                        .anyMatch(path -> {
                            try {
                                return java.nio.file.Files.readString(path).contains("test.local.fly");
                            } catch (java.io.IOException e) {
                                return false;
                            }
                        });
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    void localPermissionKeepsTheGroupsOtherConfiguredPermissions() {
        Host.start();
        SQL.getJooq().execute("INSERT IGNORE INTO `permission_groups`(`name`) VALUES (?)", "test_local_kept");
        SQL.getJooq().execute("INSERT IGNORE INTO `permissions`(`name`) VALUES (?)", "test.local.added");
        net.drasavel.core.service.permission.DefaultPermissionService.getInstance().reload();
        net.drasavel.bukkit.service.player.permission.localpermissions.LocalPermissionsService service =
                Host.bean(net.drasavel.bukkit.service.player.permission.localpermissions.LocalPermissionsService.class);
        // a permission this server's database does not know yet stays listed in the group's config
        onMain(() -> service.getConfig().set("test_local_kept", List.of("test.local.not.yet.known")));

        Host.run("localpermission test_local_kept test.local.added");
        // The new permission is appended after the entry that was already there; the list is read
        // on the server thread, and onMain returns its value.
        assertEquals(List.of("test.local.not.yet.known", "test.local.added"),
                onMain(() -> service.getConfig().getStringList("test_local_kept")));
    }

    @Test
    void aGrantAnnouncedOnPermissionUpdateReachesTheOnlinePlayerAndNewNamesAreRecorded() {
        Session session = Host.join("Granted");
        // The clock suffix makes a permission name that no earlier run has seen.
        String node = "test.granted." + System.currentTimeMillis();
        assertTrue(!session.hasPermission(node));
        // The failed check above is enough for the plug-in to store the new permission name, which
        // the test waits for.
        Host.await(() -> SQL.getJooq().fetchOne("SELECT `name` FROM `permissions` WHERE `name`=?", node) != null);

        // The grant is written straight into the table, and the online player does not get it
        // until the update is published.
        SQL.getJooq().execute("REPLACE INTO `player_permissions`(`player_id`, `permission`, `value`) VALUES (?, ?, TRUE)", session.getId(), node);
        // The message gives a server name and the player id separated by a colon; the player must
        // then get the permission without logging in again.
        Host.publish("permission.update", "hub-2:" + session.getId());
        Host.await(() -> session.getPlayer().hasPermission(node));
    }

    @Test
    void theDuplicateCheckIsSkippedWithItsRedisBypass() {
        Session session = Host.join("Twice");
        try (redis.clients.jedis.Jedis jedis = new redis.clients.jedis.Jedis("localhost", 6379)) {
            // The bypass key lasts 60 seconds and is deleted after the check, so it cannot affect
            // a later login of the same player.
            jedis.setex("duplicate_check_bypass:" + session.getId(), 60, "1");
            List<String> second = Host.run("join Twice");
            // the plug-in lets it through; the host itself holds one player of a name
            assertTrue(Host.printed(second, "Twice is already online"), String.join("\n", second));
            jedis.del("duplicate_check_bypass:" + session.getId());
        }
    }

    @Test
    void theSidebarItemOfTheSettingsTogglesTheSidebar() {
        Session session = Host.join("SideBarred");
        Host.expect("SideBarred /settings", "[SideBarred menu]");
        // Two clicks check both directions of the toggle, whatever state earlier runs stored.
        for (int i = 0; i < 2; i++) {
            String before = session.getPlayerData().getSettingStatus("side-bar");
            // Slot 0 of the settings menu is the sidebar item; two ticks give the toggle time to
            // take effect.
            Host.run("click SideBarred 0");
            Host.run("tick 2");
            String after = session.getPlayerData().getSettingStatus("side-bar");
            // The setting is stored as the string 1 or 0, and each click must flip it.
            assertEquals(before.equals("1") ? "0" : "1", after);
            if (after.equals("0")) {
                // hidden: the player has an empty scoreboard
                assertTrue(session.getPlayer().getScoreboard().getObjective(org.bukkit.scoreboard.DisplaySlot.SIDEBAR) == null);
            }
        }
    }

    @Test
    void theSidebarIsShownAgainWhenSwitchedBackOn() {
        Session session = Host.join("SideBarBack");
        // off, then on again (from either starting state)
        for (int i = 0; i < 2 || !session.getPlayerData().getSettingStatus("side-bar").equals("1"); i++) {
            Host.run("SideBarBack /sidebar");
            Host.run("tick 2");
        }
        assertNotNull(session.getPlayer().getScoreboard().getObjective(org.bukkit.scoreboard.DisplaySlot.SIDEBAR));
    }

    @Test
    void thePremiumSwitchAsksThenStoresAndPublishesAndNeedsAPasswordToTurnOff() throws Exception {
        // The listener is opened before any click, so the published change cannot be missed.
        Host.Published published = Host.listen("premium.change");
        int id = Host.playerId("Morvalt");
        // The player is reset to non-premium with no stored password, so every run starts from the
        // same state.
        SQL.getJooq().execute("UPDATE `players` SET `premium`=FALSE WHERE `id`=?", id);
        SQL.getJooq().execute("DELETE FROM `player_passwords` WHERE `player_id`=?", id);

        // the Mojang replacement knows the name, so the premium item shows at (9, 1)
        Host.join("Morvalt");
        Host.expect("Morvalt /settings", "[Morvalt menu]");
        // The menu contents arrive later, so the inventory is polled until the premium item
        // appears.
        Host.await(() -> Host.printed(Host.run("inv Morvalt"), "гуи_предмет_премиум"));
        Host.run("click Morvalt 8");
        Host.await(() -> Host.printed(Host.run("inv Morvalt"), "гуи_предмет_подтвердить"));
        // The confirm item's slot is looked up by its name rather than fixed.
        Host.run("click Morvalt " + Host.slotOf("Morvalt", "гуи_предмет_подтвердить"));
        // The published message joins the player name and the new value with ☭.
        assertEquals("premium.change Morvalt☭true", published.poll(10, java.util.concurrent.TimeUnit.SECONDS));
        Host.await(() -> SQL.getJooq().fetchOne("SELECT `premium` FROM `players` WHERE `id`=?", id).get(0, Boolean.class));
        published.close();

        Host.await(() -> Host.printed(Host.run("inv Morvalt"), "гуи_предмет_премиум"));
        int from = Host.mark();
        // A second click on the premium item asks to turn it off.
        Host.run("click Morvalt 8");
        Host.await(() -> Host.printed(Host.since(from), "установите.пароль"));
        // With no password stored, turning premium off is refused with a request to set one, and
        // the column stays true.
        assertTrue(SQL.getJooq().fetchOne("SELECT `premium` FROM `players` WHERE `id`=?", id).get(0, Boolean.class));
    }

    @Test
    void theMediaEntryOfTheSettingsShowsOnlyWithTheStreamPermission() {
        Host.join("Viewer");
        Host.expect("Viewer /settings", "[Viewer menu]");
        // Without the stream permission, slot 53 of the settings menu holds no beacon.
        assertTrue(Host.run("inv Viewer").stream().noneMatch(line -> line.startsWith("[Viewer inv] 53 BEACON")));

        Host.join("Streamer", "drasavel.libs.stream");
        Host.expect("Streamer /settings", "[Streamer menu]");
        // With the permission, clicking slot 53 opens the media-control view.
        Host.run("click Streamer 53");
        Host.await(() -> Host.printed(Host.run("inv Streamer"), "media-control"));
    }

    @Test
    void unsubRemovesTheHeldLegendPlusGroup() {
        Host.start();
        net.drasavel.core.service.permission.DefaultPermissionService service = net.drasavel.core.service.permission.DefaultPermissionService.getInstance();
        SQL.getJooq().execute("INSERT IGNORE INTO `permission_groups`(`name`) VALUES (?)", "legendplus");
        service.reload();
        int id = Host.playerId("Subscriber");
        // The group is added directly through the service, so unsub has a group to take away.
        service.addGroup(id, "legendplus");
        assertTrue(service.getGroupsNames(id).contains("legendplus"));

        Host.run("unsub Subscriber");
        // The removal is finished later, so the test polls until the group is gone.
        Host.await(() -> !service.getGroupsNames(id).contains("legendplus"));
    }
}
