/*
 * Checks the hub's reward and progression services against a running server and database. The
 * @BeforeAll method writes the operator rows the tests rely on: gold amounts per content key,
 * level thresholds, one test case, promo codes, boosters and quests. It then reloads the services
 * so they read those rows, and sets up two lobby-effect packs on the main thread. Each test acts
 * as fake players through Host commands (joins, chat lines, clicks, ticks) and then waits for the
 * change in a service cache, the printed output or a table. Server and database are shared by all
 * tests and runs, so fresh resets a player's rows and tests that place altars remove them again.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.count;
import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.coins.DefaultCoinsService;
import net.drasavel.bukkit.service.player.bonuses.BonusesService;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
import net.drasavel.bukkit.service.player.experience.LevelManNPC;
import net.drasavel.bukkit.service.player.lobbyeffect.LobbyEffectService;
import net.drasavel.bukkit.service.player.quests.QuestListener;
import net.drasavel.bukkit.service.player.quests.QuestService;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.SQL;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Cases, promo codes, the site bonus, levels, boosters, quests, collectibles and lobby effects,
 * with their operator data written here first.
 */
class CasesAndProgressionTest {

    @BeforeAll
    static void operatorData() {
        Host.start();
        // INSERT IGNORE leaves existing coin rows alone; the gold id is then read back by name
        // because the database assigns it.
        sql("INSERT IGNORE INTO `coins`(`name`) VALUES ('gold'), ('hub')");
        int gold = SQL.getJooq().fetchOne("SELECT `id` FROM `coins` WHERE `name`='gold'").get("id", Integer.class);
        // These amounts come back in the tests: the site bonus pays 50 gold, TESTGOLD 100, a level
        // reward 10 and the chat quest 7.
        for (String[] content : new String[][] {{"bonus", "50"}, {"test.promo", "100"}, {"test.level", "10"}, {"test.quest", "7"}}) {
            sql("REPLACE INTO `content_coins`(`key`, `coins_id`, `coins`) VALUES (?, ?, ?)", content[0], gold, Integer.parseInt(content[1]));
        }
        // The 300 experience is raised by the 1.5 multiplier below to 450, so in the expadm test
        // 1000 experience becomes 1450.
        sql("REPLACE INTO `content_experience`(`key`, `count`) VALUES ('test.exp', 300)");
        sql("REPLACE INTO `content_multipliers`(`key`, `multiplier`, `duration_day`) VALUES ('test.multiplier', 1.5, 1)");
        // level 1 from the start, then one level per 100 experience
        StringBuilder levels = new StringBuilder("REPLACE INTO `levels`(`level`, `need_experience`, `reward`, `symbol`) VALUES (0, 0, 'test.level', '*')");
        List<Object> values = new java.util.ArrayList<>();
        // Level L needs (L - 1) × 100 experience, up to 250: 1000 experience reaches level 11
        // (level 12 needs 1100), and 30000 reaches the top level 250, which needs 24900.
        for (int level = 1; level <= 250; level++) {
            levels.append(", (?, ?, 'test.level', '*')");
            values.add(level);
            values.add((level - 1) * 100);
        }
        // All 250 levels go in one statement, with 500 bound values after the literal level 0 row.
        sql(levels.toString(), values.toArray());
        // On a later run only the prize data is updated, so the case keeps its row and id. Its
        // single prize is a diamond of tier basic, which is why every opening below yields a
        // diamond.
        sql("INSERT INTO `cases`(`name`, `name_key`, `desc_key`, `icon`, `prizes_data`) VALUES ('testcase', 'case.test', 'case.test.desc', ?, ?) "
                + "ON DUPLICATE KEY UPDATE `prizes_data`=VALUES(`prizes_data`)", "items:\n- chest", "prizes:\n  diamonds:\n    tier: basic\n    item: diamond\n");
        // TESTBROKEN's prize lacks the content: prefix and is expected to be refused.
        sql("REPLACE INTO `promocodes`(`promocode`, `icon`, `prize`) VALUES ('TESTGOLD', 'gold_ingot', 'content:test.promo'), "
                + "('TESTEXP', 'experience_bottle', 'content:test.exp'), ('TESTMULT', 'emerald', 'content:test.multiplier'), ('TESTBROKEN', 'stone', 'gold')");
        sql("REPLACE INTO `bonuses_types` VALUES ('coins', 'bonus.coins', 'bonus.coins.desc', 'bonus.coins.mark', 'emerald', 1), "
                + "('exp', 'bonus.exp', 'bonus.exp.desc', 'bonus.exp.mark', 'experience_bottle', 0)");
        // The skywars group offers both contents with the number after #; the coins booster bought
        // later takes the gold from 1000 to 900.
        sql("REPLACE INTO `bonuses_groups` VALUES ('skywars', 'group.skywars', 'bow', 'test.sw.coins#100,test.sw.exp#50')");
        // The coins booster has value 1.5 and length 60; at quit it is stored with time 3600000
        // ms, which is 60 minutes.
        sql("REPLACE INTO `content_bonuses` VALUES ('test.sw.coins', NULL, 'coins', 'skywars', 1.5, 60, 0), ('test.sw.exp', NULL, 'exp', 'skywars', 2, 30, 0)");
        // Quest 9001 is a daily chat quest on the hub that finishes after 2 chat lines and pays
        // test.quest; 9002 is a weekly quest that the quest test lets run out.
        sql("REPLACE INTO `quests` VALUES (9001, 2, 'chat', 'HUB', 'test.quest', 'quest.test.chat', 'DAILY'), "
                + "(9002, 1, 'other', 'BEDWARS', 'test.quest', 'quest.test.other', 'WEEKLY')");
        // The reloads make the services read the rows just written, and each must report success.
        for (String service : new String[] {"defaultCoinsService", "caseService", "experienceService", "bonusesService"}) {
            assertTrue(Host.printed(Host.run("service-libs reload " + service), "Сервис перезагружен."), service);
        }
        // Enabling the quest service and editing the effect config run on the main server thread.
        onMain(() -> {
            // Enabling the quest service here loads the quests inserted above; the await at the
            // end waits for quest 9002.
            QuestService.getInstance().onEnable();
            // two effect packs beside the default one; the second crafts its effect from the first one's
            BukkitConfig config = LobbyEffectService.getInstance().getCommonConfig();
            config.set("categories.capes.icon", "nether_star");
            config.set("categories.testcapes.icon", "white_banner");
            config.set("categories.testcapes.x", 3);
            config.set("categories.testcapes.y", 3);
            config.set("categories.testcapes.effects.CAPE_LIME.item", "lime_wool");
            config.set("categories.testwings.icon", "feather");
            config.set("categories.testwings.x", 5);
            config.set("categories.testwings.y", 3);
            config.set("categories.testwings.effects.CAPE_PINK.item", "pink_wool");
            config.set("categories.testwings.effects.CAPE_PINK.craft.CAPE_LIME", 1);
            // The config is saved before the reload, so the reload reads both new packs.
            config.save();
            LobbyEffectService.getInstance().reload();
        });
        // The quests are loaded later, so the setup waits until the weekly quest is known.
        Host.await(() -> QuestService.getInstance().getQuest(9002) != null);
    }

    private static void sql(String sql, Object... values) {
        // Runs raw SQL through jOOQ with the values bound to the ? marks.
        SQL.getJooq().execute(sql, values);
    }

    private static int gold(Session session) {
        return DefaultCoinsService.getInstance().getCoins(session.getId(), "gold");
    }

    /** A fresh login: the player's rows in the given tables are deleted first. */
    private static Session fresh(String name, String[] tables, String... permissions) {
        // The id is looked up by name before the join, so the rows are gone before the join can
        // load them; every given table needs a player_id column.
        int id = Host.playerId(name);
        for (String table : tables) {
            sql("DELETE FROM `" + table + "` WHERE `player_id`=?", id);
        }
        return Host.join(name, permissions);
    }

    private static void click(String player, String text, String... expected) {
        // The item may appear only after the menu opens, so its slot is read once an item with
        // that text exists.
        Host.await(() -> Host.slotOf(player, text) >= 0);
        Host.expect("click " + player + " " + Host.slotOf(player, text), expected);
    }

    // Cases

    @Test
    void caseLocAddsListsTeleportsToAndRemovesTheAltarInSight() {
        Session keeper = Host.join("AltarKeeper", "drasavel.cases.command.caseloc");
        Location altar = new Location(Bukkit.getWorlds().get(0), 30, 70, 33);
        // Any altar left at this spot by an earlier run is dropped from memory first.
        onMain(() -> CaseService.getInstance().getAltarLocations().remove(altar));
        // From the join position no block is in sight, so adding fails with an error.
        assertTrue(Host.printed(Host.run("AltarKeeper /caseloc add"), "error.блок_не_найден"));

        Host.run("block 30 70 33 stone");
        // From here the stone at 30 70 33 is the block in sight.
        Host.run("move AltarKeeper 30.5 69 30.5");
        assertTrue(Host.printed(Host.run("AltarKeeper /caseloc add"), "case.chat.алтарь_добавлен"));
        // Adding the same block twice is refused.
        assertTrue(Host.printed(Host.run("AltarKeeper /caseloc add"), "error.значение_уже_существует"));
        // The new altar is also written to the chest-locations list of the config.
        assertTrue(CaseService.getInstance().getConfig().getLocationList("chest-locations").contains(altar));
        List<String> list = Host.run("AltarKeeper /caseloc list");
        assertTrue(Host.printed(list, ": world 30.0 70.0 33.0"), String.join("\n", list));

        // /caseloc tp takes a 1-based number in the order of the altar map's keys.
        int number = List.copyOf(CaseService.getInstance().getAltarLocations().keySet()).indexOf(altar) + 1;
        Host.run("move AltarKeeper 0 64 0");
        Host.run("AltarKeeper /caseloc tp " + number);
        // The teleport lands on the altar location itself, the block corner 30 70 33.
        assertEquals(altar, keeper.getPlayer().getLocation());
        // Asking for altar 99 gets an error instead of a teleport.
        assertTrue(Host.printed(Host.run("AltarKeeper /caseloc tp 99"), "error.вне_диапазона"));

        // Removal also takes the block in sight, the same stone.
        assertTrue(Host.printed(Host.run("AltarKeeper /caseloc remove"), "case.chat.алтарь_удален"));
        assertFalse(CaseService.getInstance().getAltarLocations().containsKey(altar));
    }

    @Test
    void usingAnAltarOpensTheCasesAndACaseHandsOutItsPrizeAtTheEndOfTheOpening() {
        Host.join("AltarSetter", "drasavel.cases.command.caseloc");
        Host.run("block 40 70 43 stone");
        Host.run("move AltarSetter 40.5 69 40.5");
        Host.run("AltarSetter /caseloc add");
        Session opener = fresh("CaseOpener", new String[] {"player_cases"});
        // Console grant of one case with chance 100; -s sends no message to the player, and the
        // row's data turns non-empty once the case is stored.
        Host.run("givecase CaseOpener testcase 1 100 -s");
        Host.await(() -> count("SELECT COUNT(*) FROM `player_cases` WHERE `player_id`=? AND `data`<>''", opener.getId()) == 1);

        Host.run("move CaseOpener 40.5 69 40.5");
        Host.expect("use CaseOpener", "[CaseOpener menu]");
        // Clicking the case starts the opening at the altar; the 125 ticks let it run to the end.
        click("CaseOpener", "case.описание_кейса");
        Host.run("tick 125");
        Host.await(() -> opener.getPlayer().getInventory().contains(Material.DIAMOND));
        // The used case leaves the row with empty data.
        Host.await(() -> count("SELECT COUNT(*) FROM `player_cases` WHERE `player_id`=? AND `data`=''", opener.getId()) == 1);
        // the altar is free again when the opening ends
        Host.run("tick 80");
        // The altar is removed so it does not stay behind for later tests and runs.
        Host.run("AltarSetter /caseloc remove");
    }

    @Test
    void theCaseShopSellsForGoldOrServerCoinsOnlyAfterTheConfirmation() {
        Session buyer = fresh("CaseBuyer", new String[] {"player_cases"});
        // 150 gold pays for one purchase at slot 10 and leaves 50, while 5 hub coins are too few
        // for slot 12.
        DefaultCoinsService.getInstance().setCoins(buyer.getId(), "gold", 150);
        DefaultCoinsService.getInstance().setCoins(buyer.getId(), "hub", 5);
        Host.expect("CaseBuyer /caseshop", "[CaseBuyer menu]");
        Host.run("click CaseBuyer 10");
        // Cancelling the confirmation returns to the shop without charging.
        click("CaseBuyer", "гуи_предмет_отменить");
        Host.await(() -> Host.slotOf("CaseBuyer", "case.shop.case_product") >= 0);
        assertEquals(150, gold(buyer));

        Host.run("click CaseBuyer 10");
        click("CaseBuyer", "гуи_предмет_подтвердить");
        // The confirmed purchase takes 100 gold and puts 5 cases on the hub server.
        Host.await(() -> gold(buyer) == 50);
        Host.await(() -> CaseService.getInstance().getCasePlayer(buyer).getCases(CaseService.getInstance().getServerService().getServer("hub")).size() == 5);
        // 10 server coins are more than the 5 the buyer has: no question is asked
        Host.expect("CaseBuyer /caseshop", "[CaseBuyer menu]");
        Host.run("click CaseBuyer 12");
        Host.run("tick 5");
        // No confirmation item appears and the hub coins stay at 5.
        assertEquals(-1, Host.slotOf("CaseBuyer", "гуи_предмет_подтвердить"));
        assertEquals(5, DefaultCoinsService.getInstance().getCoins(buyer.getId(), "hub"));
    }

    @Test
    void aClickOnTheHologramOfAnAltarOffTheBlockCornerOpensTheCasesAfterAReload() throws Exception {
        Session session = Host.join("HoloClicker");
        // The altar sits at a block centre, 70.5 70 73.5, while its hologram is keyed by the block
        // corner 70 70 73.
        Location altar = new Location(Bukkit.getWorlds().get(0), 70.5, 70, 73.5);
        onMain(() -> {
            CaseService.getInstance().getAltarLocations().put(altar, true);
            // Saving writes the altar to the config, so the reload below reads it and builds its
            // hologram.
            CaseService.getInstance().saveChestLoc();
        });
        assertTrue(Host.printed(Host.run("service-libs reload caseService"), "Сервис перезагружен."));
        Holo holo = CaseService.getInstance().getHoloBlocks().get(new Location(altar.getWorld(), 70, 70, 73));

        // A use-entity packet aimed at the hologram's first entity id is fed in as if the client
        // had sent it.
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.USE_ENTITY);
        packet.getIntegers().write(0, holo.getEntityIds().iterator().next());
        packet.getEntityUseActions().write(0, EnumWrappers.EntityUseAction.INTERACT);
        int from = Host.mark();
        ProtocolLibrary.getProtocolManager().recieveClientPacket(session.getPlayer(), packet);
        try {
            Host.await(() -> Host.printed(Host.since(from), "[HoloClicker menu]"));
        } finally {
            // The altar is removed even when the menu never opens.
            onMain(() -> {
                CaseService.getInstance().getAltarLocations().remove(altar);
                CaseService.getInstance().saveChestLoc();
            });
        }
    }

    @Test
    void aReloadStopsTheCrystalWatchOfTheAltarsItReplaces() {
        Location altar = new Location(Bukkit.getWorlds().get(0), 90.5, 70, 93.5);
        onMain(() -> {
            CaseService.getInstance().getAltarLocations().put(altar, true);
            CaseService.getInstance().saveChestLoc();
        });
        try {
            // Bukkit hands out rising task ids, so empty tasks scheduled before and after the
            // reload bracket the ids of the tasks the reload started.
            int from = Scheduler.run(() -> { }).getTaskId();
            assertTrue(Host.printed(Host.run("service-libs reload caseService"), "Сервис перезагружен."));
            int to = Scheduler.run(() -> { }).getTaskId();
            Host.run("tick 2");
            // After two ticks at least one of those tasks is still queued, as a repeating watch
            // would be.
            assertTrue(IntStream.range(from + 1, to).anyMatch(Bukkit.getScheduler()::isQueued));
            assertTrue(Host.printed(Host.run("service-libs reload caseService"), "Сервис перезагружен."));
            // A second reload leaves none of them queued; tasks it starts itself get ids above to.
            assertFalse(IntStream.range(from + 1, to).anyMatch(Bukkit.getScheduler()::isQueued));
        } finally {
            onMain(() -> {
                CaseService.getInstance().getAltarLocations().remove(altar);
                CaseService.getInstance().saveChestLoc();
            });
        }
    }

    @Test
    void theLuckOfAPlayerWithoutCasesFadesWithTheHoursSinceTheLastOpening() {
        int id = Host.playerId("LuckFader");
        // The player's cases are deleted, since the fading applies to a player without cases.
        sql("DELETE FROM `player_cases` WHERE `player_id`=?", id);
        sql("REPLACE INTO `player_case_luckies`(`player_id`, `open_cases_factor`, `last_change_open`) VALUES (?, 100, ?)",
                id, new Timestamp(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(10)));
        // ten hours at the default 1 hour and 0.020834 take about a fifth
        assertEquals(79, CaseService.getInstance().getCasePlayer(id).getOpenFactor());
    }

    @Test
    void giveCaseGivesByChanceQuietlyOnRequestAndReportsToRedis() {
        // Listens on the bot channels only during this test and is closed before the last checks.
        Host.Published published = Host.listen("bot-notify", "bot-important");
        Session giver = fresh("CaseGiver", new String[] {"player_cases"}, "drasavel.libs.command.givecase");

        // the case name may come first; a chance of 0 never passes
        assertTrue(Host.printed(Host.run("CaseGiver /givecase testcase CaseGiver 2 0"), "шанс.не.сработал"));
        // An unknown case is refused with its own key.
        assertTrue(Host.printed(Host.run("CaseGiver /givecase CaseGiver nosuch"), "key:кейс.не.найден"));
        // A player's grant is reported on bot-notify, a console grant on bot-important.
        Host.expect("CaseGiver /givecase CaseGiver testcase 2", "кейс.выдан");
        Host.await(() -> published.contains("bot-notify [hub] CaseGiver выдал игроку CaseGiver кейс testcase x2"));
        int from = Host.mark();
        // With -s the player is sent nothing, which is checked from the mark on.
        Host.run("givecase CaseGiver testcase 1 100 -s");
        Host.await(() -> published.contains("bot-important [hub] CONSOLE выдал игроку CaseGiver кейс testcase x1"));
        published.close();
        assertFalse(Host.printed(Host.since(from), "[CaseGiver]"));
        // Three cases in all give the case id three times, comma separated: an id of 4 gives
        // 4,4,4.
        Host.await(() -> "1,1,1".replace("1", String.valueOf(CaseService.getInstance().getCaseByName("testcase").getId()))
                .equals(SQL.getJooq().fetchValue("SELECT `data` FROM `player_cases` WHERE `player_id`=?", giver.getId())));
    }

    @Test
    void testCaseReportsThePrizesOfTheOpeningsPerTier() {
        Host.join("CaseTester", "drasavel.libs.command.testcase");
        // All twenty test openings land in tier basic, the only tier of the case; the tier name
        // has no translation, hence the not-found text.
        List<String> output = Host.run("CaseTester /testcase testcase 20");
        assertTrue(Host.printed(output, "Призы за открытие 20 кейсов:"), String.join("\n", output));
        assertTrue(Host.printed(output, "tier.basic.name' not found§7- 20 выпадений"), String.join("\n", output));
        // An unknown case name gets an error, and no argument gets the usage line.
        assertTrue(Host.printed(Host.run("CaseTester /testcase nosuch"), "error.значение_не_найдено"));
        assertTrue(Host.printed(Host.run("CaseTester /testcase"), "/testcase [имя кейса]"));
    }

    @Test
    void theCaseMessagesSwitchOfTheSettingsIsStoredAtQuit() {
        int setting = CaseService.getInstance().getChatService().getChatSettingIdSync("view_case");
        // Deleting the row leaves the setting at its default, which the join shows as enabled.
        sql("DELETE FROM `player_chat_settings` WHERE `player_id`=? AND `setting_id`=?", Host.playerId("CaseWatcher"), setting);
        Session session = Host.join("CaseWatcher");
        Host.await(() -> Boolean.TRUE.equals(session.getMetadata("view-case-open-message")));
        Host.expect("CaseWatcher /settings", "[CaseWatcher menu]");
        // The click switches case messages off; the quit writes that as enable FALSE.
        click("CaseWatcher", "предмет_гуи_кейсы");
        Host.run("quit CaseWatcher");
        Host.await(() -> count("SELECT COUNT(*) FROM `player_chat_settings` WHERE `player_id`=? AND `setting_id`=? AND `enable`=FALSE", session.getId(), setting) == 1);
    }

    @Test
    void casesOpensTheLegendCasesMenuWhoseCaseOpensTheChosenNumberAtOnce() {
        int id = fresh("LegendOpener", new String[] {"player_cases"}, "drasavel.libs.command.cases").getId();
        Host.run("givecase LegendOpener testcase 2 100 -s");
        // With two cases the stored data holds a comma.
        Host.await(() -> count("SELECT COUNT(*) FROM `player_cases` WHERE `player_id`=? AND `data` LIKE '%,%'", id) == 1);
        // the first opening of each session shows the cases, whenever their async read ends
        for (int session = 0; session < 20; session++) {
            Host.run("quit LegendOpener");
            Host.join("LegendOpener");
            Host.expect("LegendOpener /cases", "[LegendOpener menu] §cMessage 'гуи_ваши_кейсы'");
            Host.await(() -> Host.slotOf("LegendOpener", "case.описание_кейса") >= 0);
            // Beside the case the menu shows the item that chooses how many cases to open.
            assertTrue(Host.slotOf("LegendOpener", "выбор_числа_открываемых_кейсов") >= 0);
        }
        Session opener = Session.getSession("LegendOpener");
        // the default choice is 10, so both cases open with one click, without an altar
        click("LegendOpener", "case.описание_кейса");
        // Two diamonds, one per case, both from the single click.
        Host.await(() -> opener.getPlayer().getInventory().contains(Material.DIAMOND, 2));
        Host.await(() -> count("SELECT COUNT(*) FROM `player_cases` WHERE `player_id`=? AND `data`=''", opener.getId()) == 1);
    }

    // Promo codes and the site bonus

    @Test
    void promocodeGivesTheContentOfAKnownCodeAndTitlesEveryOutcome() {
        Session session = Host.join("PromoUser");
        int before = gold(session);
        // A known code shows the success title and pays 100 gold.
        Host.expect("PromoUser /promocode TESTGOLD", "[PromoUser title] §cMessage 'promocode.title.success'");
        Host.await(() -> gold(session) == before + 100);
        // /promo is accepted as well; an unknown code shows the error title.
        Host.expect("PromoUser /promo NOSUCH", "[PromoUser title] §cMessage 'promocode.title.error'");
        // a prize that is no "content:" is refused
        Host.expect("PromoUser /promo TESTBROKEN", "[PromoUser title] §cMessage 'promocode.title.error'");
        // The refused codes paid nothing.
        assertEquals(before + 100, gold(session));
    }

    @Test
    void bonusGivesTheSiteBonusOnce() {
        Session session = fresh("SiteBonus", new String[] {"player_site_bonus"});
        int before = gold(session);
        // The first claim pays 50 gold and stores a row for the player.
        Host.expect("SiteBonus /bonus", "site_bonus.reward");
        Host.await(() -> gold(session) == before + 50);
        assertEquals(1, count("SELECT COUNT(*) FROM `player_site_bonus` WHERE `player_id`=?", session.getId()));
        assertTrue(Host.printed(Host.run("SiteBonus /bonus"), "вы_уже_получили_бонус"));
        // the stored row refuses it after a new login as well
        Host.run("quit SiteBonus");
        Host.join("SiteBonus");
        Host.expect("SiteBonus /bonus", "вы_уже_получили_бонус");
        assertEquals(before + 50, gold(session));
    }

    // Levels

    private static int experience(Session session) {
        // Reads the cached value of the online player, not the database row.
        return ExperienceService.getInstance().getCache().getMap().get(session.getId()).getExperience();
    }

    @Test
    void aReachedLevelsTileGivesItsRewardOnceAndTheMultipliersOpenFromTheMenu() {
        Session session = fresh("Leveler", new String[] {"players_experience", "players_levels_reward", "temp_experience_multiplier"},
                "drasavel.libs.command.level", "drasavel.admin.command.expadm");
        // The added experience makes a reward row for level 1 appear.
        Host.expect("Leveler /expadm add Leveler 150", "опыт_добавлен");
        Host.await(() -> count("SELECT COUNT(*) FROM `players_levels_reward` WHERE `player_id`=? AND `level`=1", session.getId()) == 1);
        int before = gold(session);
        Host.expect("Leveler /level", "[Leveler menu]");
        // The reward item is at slot 0; its key has no translation, hence the not-found text.
        assertEquals(0, Host.slotOf("Leveler", "experience.получить_награду' not found"));
        Host.run("click Leveler 0");
        Host.await(() -> gold(session) == before + 10);
        // Claiming pays 10 gold and deletes the reward row, and a second click pays nothing.
        Host.await(() -> count("SELECT COUNT(*) FROM `players_levels_reward` WHERE `player_id`=?", session.getId()) == 0);
        Host.run("click Leveler 0");
        Host.run("tick 5");
        assertEquals(before + 10, gold(session));

        Host.await(() -> Host.slotOf("Leveler", "main.item.multiplier") >= 0);
        // The multiplier item opens the multiplier menu.
        Host.expect("click Leveler " + Host.slotOf("Leveler", "main.item.multiplier"), "гуи_меню_множителей");
    }

    @Test
    void expadmAddsTakesSetsAndTellsTheExperienceAndTheContentsApply() {
        Session session = fresh("ExpAdmin", new String[] {"players_experience", "players_levels_reward", "temp_experience_multiplier"},
                "drasavel.admin.command.expadm");
        Host.expect("ExpAdmin /expadm add ExpAdmin 250", "опыт_добавлен");
        assertEquals(250, experience(session));
        assertTrue(Host.printed(Host.run("ExpAdmin /expadm take ExpAdmin 50"), "key:опыт_забран"));
        Host.await(() -> experience(session) == 200);
        assertTrue(Host.printed(Host.run("ExpAdmin /expadm set ExpAdmin 1000"), "key:опыт_установлен"));
        Host.await(() -> experience(session) == 1000);
        // 1000 experience is level 11 by the thresholds of the setup, and the row stores both.
        Host.await(() -> count("SELECT COUNT(*) FROM `players_experience` WHERE `player_id`=? AND `experience`=1000 AND `level`=11", session.getId()) == 1);
        Host.expect("ExpAdmin /expadm info ExpAdmin", "инфо_о_опыте");
        // Without an amount or a player the command answers with the matching key.
        assertTrue(Host.printed(Host.run("ExpAdmin /expadm add ExpAdmin"), "key:не_указано_сколько"));
        assertTrue(Host.printed(Host.run("ExpAdmin /expadm info"), "key:не_указан_игрок"));

        // a multiplier content raises what an experience content gives
        Host.expect("ExpAdmin /promocode TESTMULT", "promocode.title.success");
        // Both the stored multiplier and the cached one become 1.5.
        Host.await(() -> count("SELECT COUNT(*) FROM `temp_experience_multiplier` WHERE `player_id`=? AND `multiplier`=1.5", session.getId()) == 1);
        Host.await(() -> ExperienceService.getInstance().getCache().getMap().get(session.getId()).getMultiplier() == 1.5f);
        Host.expect("ExpAdmin /promocode TESTEXP", "promocode.title.success");
        // 300 × 1.5 = 450 on top of 1000 gives 1450.
        Host.await(() -> experience(session) == 1450);
    }

    @Test
    void takenExperienceStaysTakenAfterARejoin() {
        Session session = fresh("ExpSpender", new String[] {"players_experience", "players_levels_reward", "temp_experience_multiplier"},
                "drasavel.admin.command.expadm");
        Host.expect("ExpSpender /expadm add ExpSpender 250", "опыт_добавлен");
        // Waits until the add is stored, so the row can reach 200 only through the take.
        Host.await(() -> count("SELECT COUNT(*) FROM `players_experience` WHERE `player_id`=? AND `experience`=250", session.getId()) == 1);
        Host.run("ExpSpender /expadm take ExpSpender 50");
        Host.await(() -> experience(session) == 200);
        Host.run("quit ExpSpender");
        Session again = Host.join("ExpSpender");
        Host.expect("ExpSpender /expadm info ExpSpender", "инфо_о_опыте");
        // The rejoined session loads 200, and the stored row shows the same.
        assertEquals(200, experience(again));
        Host.await(() -> count("SELECT COUNT(*) FROM `players_experience` WHERE `player_id`=? AND `experience`=200", session.getId()) == 1);
    }

    @Test
    void theMaxLevelIsReachedAndLoadedAgainAfterARejoin() {
        Session session = fresh("MaxLeveler", new String[] {"players_experience", "players_levels_reward", "temp_experience_multiplier"},
                "drasavel.admin.command.expadm");
        // 30000 is well past 24900, the threshold of level 250, the highest row.
        Host.expect("MaxLeveler /expadm add MaxLeveler 30000", "опыт_добавлен");
        Host.await(() -> count("SELECT COUNT(*) FROM `players_experience` WHERE `player_id`=? AND `level`=250", session.getId()) == 1);
        Host.run("quit MaxLeveler");
        Host.join("MaxLeveler");
        // After the rejoin the stored top level is loaded and info still answers.
        Host.expect("MaxLeveler /expadm info MaxLeveler", "инфо_о_опыте");
    }

    @Test
    void setnpcPutsALevelManWhoseClickRunsLevelAndRemovenpcTakesItAway() throws Exception {
        Session session = Host.join("NpcSetter", "drasavel.admin.command.expadm", "drasavel.libs.command.level");
        // The list is read once here and checked again after the commands below, which change it.
        List<LevelManNPC> npcs = ExperienceService.getInstance().getLevelNPCs();
        int before = npcs.size();
        Host.run("move NpcSetter 50.5 64 50.5");
        assertTrue(Host.printed(Host.run("NpcSetter /expadm setnpc"), "experience.admin.npc.set"));
        assertEquals(before + 1, npcs.size());
        // The new NPC is the entry added at the end of the list.
        LevelManNPC npc = npcs.get(before);

        // A use-entity packet aimed at the NPC is fed in as if the client had sent it, which opens
        // the level menu.
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.USE_ENTITY);
        packet.getIntegers().write(0, npc.getEntityIds().iterator().next());
        packet.getEntityUseActions().write(0, EnumWrappers.EntityUseAction.INTERACT);
        int from = Host.mark();
        ProtocolLibrary.getProtocolManager().recieveClientPacket(session.getPlayer(), packet);
        Host.await(() -> Host.printed(Host.since(from), "[NpcSetter menu] §cMessage 'гуи_меню_уровня'"));

        assertTrue(Host.printed(Host.run("NpcSetter /expadm removenpc"), "experience.admin.npc.remove"));
        // Removal takes the NPC out of the list and its location out of npc-loc.
        assertFalse(npcs.contains(npc));
        assertFalse(ExperienceService.getInstance().getConfig().getLocationList("npc-loc").contains(npc.getLocation()));
    }

    // Boosters

    @Test
    void aBoosterIsBoughtForGoldAfterTheConfirmationActivatedByAClickAndSavedAtQuit() {
        Session session = fresh("Booster", new String[] {"players_bonuses"});
        DefaultCoinsService.getInstance().setCoins(session.getId(), "gold", 1000);
        // a hub picks the group first
        Host.expect("Booster /bonuses", "[Booster menu] §cMessage 'select_bonuses_group_");
        // BOW is the skywars group's icon.
        click("Booster", " BOW x1");
        Host.await(() -> Host.slotOf("Booster", "bonuses_menu_buy'") >= 0);
        click("Booster", "bonuses_menu_buy'", "[Booster menu] §cMessage 'bonuses_menu_buy");
        // The EMERALD item is the coins booster type.
        click("Booster", "EMERALD x1 \"§cMessage 'bonuses_menu_buy_bonus'");
        click("Booster", "гуи_предмет_подтвердить");
        // The confirmed purchase costs 100 gold.
        Host.await(() -> gold(session) == 900);
        // Clicking the owned booster activates it; going back leads to the main booster menu.
        click("Booster", "bonuses_menu_player_bonus");
        Host.run("tick 2");
        Host.expect("click Booster " + Host.slotOf("Booster", "гуи_предмет_вернуться_назад"), "bonuses_menu_title");
        click("Booster", "bonuses_menu_active'", "[Booster menu] §cMessage 'bonuses_menu_active");
        Host.await(() -> Host.slotOf("Booster", "bonuses_menu_active_bonus") >= 0);
        // The active booster sets the coins value to 1.5.
        assertEquals(1.5f, BonusesService.getInstance().getBonusesSession(session).getBonusValue("coins"));

        Host.run("quit Booster");
        // The quit stores the booster with its 60 minutes as 3600000 ms and a non-zero activation
        // time.
        Host.await(() -> count("SELECT COUNT(*) FROM `players_bonuses` WHERE `player_id`=? AND `bonus_type`='coins' AND `group_name`='skywars' "
                + "AND `time`=3600000 AND `activation_time`>0", session.getId()) == 1);
    }

    @Test
    void bonusadminGivesABoosterThatTheNextJoinRemindsOfAndAnUnsummableOneWaitsForTheActiveOne() {
        Session session = fresh("BoostAdmin", new String[] {"players_bonuses"}, "drasavel.libs.bonuses.admin");
        // The first grant, 1d2h30m with value 2 and true, is active at once; the second, 1h with
        // value 3, is given without activation.
        assertTrue(Host.printed(Host.run("BoostAdmin /bonusadmin giveBonus BoostAdmin skywars exp 1d2h30m 2 true"), "command_bonusesadmin_give"));
        assertTrue(Host.printed(Host.run("BoostAdmin /bonusadmin giveBonus BoostAdmin skywars exp 1h 3"), "command_bonusesadmin_give"));
        // Only the active booster counts, so the value is 2, not 3 or a sum.
        assertEquals(2f, BonusesService.getInstance().getBonusesSession(session).getBonusValue("exp"));
        // refusals: the ALL group, an unknown type, a bad time, a wrong count
        assertTrue(Host.printed(Host.run("BoostAdmin /bonusadmin giveBonus BoostAdmin all exp 1h 2"), "error.значение_не_найдено"));
        assertTrue(Host.printed(Host.run("BoostAdmin /bonusadmin giveBonus BoostAdmin skywars nosuch 1h 2"), "error.значение_не_найдено"));
        // 1x is not a valid time.
        assertTrue(Host.printed(Host.run("BoostAdmin /bonusadmin giveBonus BoostAdmin skywars exp 1x 2"), "некорректное.время.бана"));
        assertTrue(Host.printed(Host.run("BoostAdmin /bonusadmin giveBonus BoostAdmin"), "command_bonusesadmin_usage"));

        // the unactivated exp booster may not start while the other runs
        Host.expect("BoostAdmin /bonuses", "[BoostAdmin menu]");
        click("BoostAdmin", " BOW x1");
        click("BoostAdmin", "bonuses_menu_player'", "[BoostAdmin menu] §cMessage 'bonuses_menu_player");
        click("BoostAdmin", "bonuses_menu_player_bonus");
        Host.run("tick 5");
        // Clicking the waiting booster leaves the value at 2.
        assertEquals(2f, BonusesService.getInstance().getBonusesSession(session).getBonusValue("exp"));

        Host.run("quit BoostAdmin");
        // Exactly one stored booster is still unactivated.
        Host.await(() -> count("SELECT COUNT(*) FROM `players_bonuses` WHERE `player_id`=? AND `activation_time`=0", session.getId()) == 1);
        // 1d2h30m is 26.5 hours, and 26.5 × 3600000 = 95400000 ms.
        assertEquals(1, count("SELECT COUNT(*) FROM `players_bonuses` WHERE `player_id`=? AND `time`=95400000", session.getId()));
        int from = Host.mark();
        Host.join("BoostAdmin");
        // On the next join the action bar reminds the player of the unactivated booster.
        Host.await(() -> Host.printed(Host.since(from), "[BoostAdmin actionbar] §cMessage 'has-not-activated-bonuses'"));
    }

    // Quests

    /** A game's listener: each chat line counts for the player's "chat" quests. */
    public static class ChatQuestListener extends QuestListener {
        @EventHandler
        public void on(AsyncPlayerChatEvent event) {
            Session session = Session.getSession(event.getPlayer());
            QuestService.getInstance().get(session, info -> info.getActiveQuests().stream()
                    .filter(progress -> progress.getQuest().getAction().equals("chat"))
                    .forEach(progress -> {
                        progress.addQuestProgress(1);
                        QuestService.getInstance().changeQuestProgress(progress, progress.getQuestProgress());
                    }));
        }
    }

    @Test
    void aFinishedQuestGivesItsRewardAndRestartsAndAnExpiredOneEndsWithout() {
        // Registering this listener is what makes chat lines count for the quest.
        new ChatQuestListener().register();
        Session session = fresh("Quester", new String[] {"player_quests"});
        int before = gold(session);
        Host.expect("Quester /quests", "[Quester menu]");
        // daily first, then weekly
        Host.await(() -> Host.slotOf("Quester", "quest.description") == 10);
        // Before any chat the quest is not finished.
        Host.expect("click Quester 10", "quest.not_finished");

        // A chat line from the player, counted by the listener.
        Host.run("Quester first");
        // each chat line's progress is written asynchronously, so the second waits for the first's row
        Host.await(() -> count("SELECT COUNT(*) FROM `player_quests` WHERE `player_id`=? AND `quest_id`=9001 AND `progress`=1", session.getId()) == 1);
        Host.run("Quester second");
        Host.await(() -> count("SELECT COUNT(*) FROM `player_quests` WHERE `player_id`=? AND `quest_id`=9001 AND `progress`=2", session.getId()) == 1);
        // Two lines meet the quest's 2, and the click pays 7 gold.
        Host.expect("click Quester 10", "quest.finished");
        Host.await(() -> gold(session) == before + 7);
        // The quest then starts over at progress 0, with a time in the future.
        Host.await(() -> count("SELECT COUNT(*) FROM `player_quests` WHERE `player_id`=? AND `quest_id`=9001 AND `progress`=0 AND `time`>NOW()", session.getId()) == 1);
        Host.await(() -> Host.printed(Host.run("inv Quester"), "quest.description.future"));

        // the weekly quest runs out while the menu is open
        onMain(() -> {
            // Moving the weekly quest's start eight days back makes it overdue.
            QuestService.getInstance().get(session, info -> info.getCurrentQuests().get(9002).setStartTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
        });
        // Slot 11 holds the weekly quest, next to the daily one at 10.
        Host.expect("click Quester 11", "quest.failed");
        // It ends with a new future time and no reward, so the gold stays at +7.
        Host.await(() -> count("SELECT COUNT(*) FROM `player_quests` WHERE `player_id`=? AND `quest_id`=9002 AND `time`>NOW()", session.getId()) == 1);
        assertEquals(before + 7, gold(session));
    }

    // Collectibles and lobby effects

    private static int collectiableCount(Session session, String name) {
        Number count = (Number) SQL.getJooq().fetchValue("SELECT `count` FROM `player_collectiables` JOIN `collectiables` "
                + "ON `collectiable_id`=`collectiables`.`id` WHERE `player_id`=? AND `name`=?", session.getId(), name);
        // No row means a count of 0.
        return count == null ? 0 : count.intValue();
    }

    /** Opens a pack's menu from the lobby effects menu. */
    private static void openPack(String player, String pack) {
        Host.expect(player + " /opengui lobby_effect", "гуи_меню_выбирай_эфф");
        // The closing quote keeps a pack name from matching a longer key that begins with it.
        click(player, "название_категории_эффектов_" + pack + "'");
        Host.await(() -> Host.printed(Host.run("inv " + player), "гуи_меню_лобби_эфф"));
    }

    @Test
    void collectiblesAreCopiedWithThePermissionCraftedAndActivatedAndTheirCountsSavedAtQuit() {
        Session session = fresh("Collector", new String[] {"player_collectiables", "player_effect_data"},
                "drasavel.libs.command.opengui", "drasavel.hub.collectiable.dupe");
        Host.expect("Collector /opengui collectiables", "[Collector menu] §cMessage 'гуи_меню_улучшения'");
        Host.expect("click Collector " + Host.slotOf("Collector", "гуи_предмет_эффекты"), "гуи_меню_выбирай_эфф");
        Host.expect("click Collector " + Host.slotOf("Collector", "название_категории_эффектов_testcapes"), "гуи_меню_лобби_эфф");
        // The pack starts empty for this player.
        Host.await(() -> Host.printed(Host.run("inv Collector"), "collectiables_нету_предметов"));
        Host.expect("click Collector 10", "collectiables_нету_предметов");
        // With the dupe permission a middle click on slot 10 copies the cape.
        Host.run("click Collector 10 middle");
        // a pack's menu shows new counts when it is built again, at the next login
        Host.run("quit Collector");
        Host.join("Collector");
        openPack("Collector", "testcapes");
        // After the rejoin the menu shows one LIME_WOOL.
        Host.await(() -> Host.printed(Host.run("inv Collector"), "10 LIME_WOOL x1"));
        // Clicking it selects the effect.
        Host.expect("click Collector 10", "выбран_эффект");

        openPack("Collector", "testwings");
        // The pink cape is offered for crafting from the one lime cape.
        Host.await(() -> Host.printed(Host.run("inv Collector"), "collectiable_доступно_для_крафта"));
        Host.expect("click Collector 10", "вы_скрафтили_улучшение");
        Host.run("quit Collector");
        Host.join("Collector");
        openPack("Collector", "testwings");
        Host.await(() -> Host.printed(Host.run("inv Collector"), "10 PINK_WOOL x1"));

        Host.run("quit Collector");
        // At quit the craft is stored: one CAPE_PINK, and the lime cape it used up is gone.
        Host.await(() -> collectiableCount(session, "CAPE_PINK") == 1);
        assertEquals(0, collectiableCount(session, "CAPE_LIME"));
    }

    @Test
    void aMiddleClickWithoutThePermissionCopiesNothing() {
        Session session = fresh("NoCopier", new String[] {"player_collectiables"}, "drasavel.libs.command.opengui");
        openPack("NoCopier", "testcapes");
        // Without the dupe permission the pack stays empty.
        Host.expect("click NoCopier 10 middle", "collectiables_нету_предметов");
        Host.run("quit NoCopier");
        // A few ticks give any save at quit time a chance to run before the check.
        Host.run("tick 5");
        assertEquals(0, collectiableCount(session, "CAPE_LIME"));
    }

    @Test
    void lobbyeffectTogglesAnEffectWhichIsSavedAtQuitLoadedAtJoinAndStoppedFromTheMenu() {
        Session session = fresh("Glower", new String[] {"player_effect_data"}, "drasavel.command.lobbyeffect", "drasavel.libs.command.opengui");
        // The numeric id of CAPE_LIME, as stored in last_effect_id.
        int id = LobbyEffectService.getInstance().getEffectList().stream().filter(effect -> effect.getCollectiableKey().equals("CAPE_LIME"))
                .findFirst().get().getId();
        // The effect is started, stopped (the reply is checked) and started again, so it is
        // running at the quit.
        Host.run("Glower /lobbyeffect CAPE_LIME");
        Host.expect("Glower /lobbyeffect CAPE_LIME", "эффект_остановлен");
        Host.run("Glower /lobbyeffect CAPE_LIME");
        Host.run("tick 2");
        Host.run("quit Glower");
        Host.await(() -> count("SELECT COUNT(*) FROM `player_effect_data` WHERE `player_id`=? AND `last_effect_id`=?", session.getId(), id) == 1);

        Host.join("Glower");
        // the stored effect starts 3 s after the join
        Host.run("tick 70");
        Host.expect("Glower /opengui lobby_effect", "гуи_меню_выбирай_эфф");
        // The stop item appears because an effect is running.
        Host.await(() -> Host.slotOf("Glower", "skywars.hub.item.stop_effect") >= 0);
        Host.expect("click Glower " + Host.slotOf("Glower", "skywars.hub.item.stop_effect"), "эффект_остановлен");
        Host.run("quit Glower");
        // Stopping from the menu leaves no effect stored.
        Host.await(() -> count("SELECT COUNT(*) FROM `player_effect_data` WHERE `player_id`=? AND `last_effect_id` IS NULL", session.getId()) == 1);
        // an unknown effect changes nothing
        Host.join("Glower");
        // An unknown effect sends the player no message.
        assertTrue(Host.run("Glower /lobbyeffect NOSUCH").stream().noneMatch(line -> line.startsWith("[Glower]")));
    }
}
