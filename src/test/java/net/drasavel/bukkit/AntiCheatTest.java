/*
 * Drives the anti-cheat services end to end through the Host harness: fake players join with given
 * permissions, staff commands run as their chat lines, and each test then waits for the outcome.
 * The outcome is read from the violation score of CheatManagerService, from messages caught on the
 * listened channels, or from database rows. One listener and one started host serve every test in
 * the class. The database keeps violations, bans and statistics between runs, so the tests use
 * freshly named players and compare counts with values read before acting.
 */
package net.drasavel.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.statistic.anticheatstatistic.AntiCheatStatisticService;
import net.drasavel.bukkit.service.utils.cheatmanager.CheatManagerService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.service.permission.DefaultPermissionService;

import org.junit.jupiter.api.Test;
import org.springframework.util.ReflectionUtils;

class AntiCheatTest {
    /** What was published on the anti-cheat channels, as "channel message". */
    static final Host.Published published = Host.listen("ackick", "acnotify-toggle", "anticheat-notification", "ncp.warn", "cheatmanager.ban");

    static {
        Host.start();
    }

    /** A name not used by an earlier run: violations and bans of a day stay in the database. */
    private static String fresh(String prefix) {
        // The suffix is the clock in milliseconds modulo 100000, so a clock value ending in 12345
        // gives Cheat12345; the same suffix comes back only every 100 seconds.
        return prefix + System.currentTimeMillis() % 100000;
    }

    @Test
    void violationsAddUpAndAScoreAboveNineBansTillTheNextDay() {
        CheatManagerService cheatManager = Host.bean(CheatManagerService.class);
        String name = fresh("Cheat");
        // The staff player holds the cheat manager command and the notify permission, so each
        // violation below is expected to print a notification to it.
        Host.join("AcStaff", "drasavel.libs.command.cheatmanager", "drasavel.libs.anticheat.notify");
        Session cheater = Host.join(name);
        // check Fly, multiplier 2: each repeat of a run of the same type and check weighs more
        double[] scores = {2, 4.5, 7.5, 11};
        // The scores are running totals: the steps 2, 2.5, 3 and 3.5 each grow by 0.5.
        for (double score : scores) {
            Host.expect("AcStaff /cheatmanager violate " + name + " Fly", "оповещение_о_подозрении_за_читы");
            // calculate returns a double, so the total is compared within 1e-9 rather than with
            // ==, and the await repeats the check until the score is reached.
            Host.await(() -> Math.abs(cheatManager.calculate(cheater) - score) < 1e-9);
        }
        // After four violations the check command reports the total as VL: 11.
        assertTrue(Host.printed(Host.run("AcStaff /cheatmanager check " + name), "VL: 11"));

        // The fifth violation is the one expected to kick the player, publish the ban and write
        // the ban row checked next.
        Host.expect("AcStaff /cheatmanager violate " + name + " Fly", "[" + name + " kicked]");
        // After the separator a ban message carries the unban time, as in the publish of
        // checkShowsTheTimeLeftOfABan; that time depends on the clock, so the expected text stops
        // at the separator.
        Host.awaitPublished(published, "cheatmanager.ban " + cheater.getId() + "☭");
        Host.await(() -> ((Number) SQL.getJooq().fetchValue("SELECT COUNT(*) FROM `cheatmanager_bans` WHERE `userId`=?", cheater.getId())).intValue() == 1);
        // A new join under the banned name is expected to be kicked as well.
        Host.await(() -> Host.printed(Host.run("join " + name), "[" + name + " kicked]"));

        // An unknown name gets the error key instead of a report.
        Host.expect("AcStaff /cheatmanager check NoSuchPlayer", "key:error.игрок_не_найден");
    }

    @Test
    void ackickBecomesAViolationAndAcnotifyTogglesOrReports() {
        CheatManagerService cheatManager = Host.bean(CheatManagerService.class);
        String name = fresh("Suspect");
        Session staff = Host.join("AcKicker", "drasavel.libs.command.ackick", "drasavel.libs.command.acnotify", "drasavel.libs.command.acnotify.report");
        Session suspect = Host.join(name);
        Host.run("AcKicker /ackick " + name + " Killaura");
        // The kick is published as the suspect's session id, the separator and the reason.
        Host.awaitPublished(published, "ackick " + suspect.getId() + "☭Killaura");
        // The kick is also stored as a violation, so the suspect's score becomes 1.
        Host.await(() -> cheatManager.calculate(suspect) == 1);

        Host.run("AcKicker /acnotify");
        // Without arguments /acnotify publishes a toggle carrying the staff member's session id.
        Host.awaitPublished(published, "acnotify-toggle " + staff.getId());
        Host.run("AcKicker /acnotify " + name + " &cлетает");
        // With a name and a reason it publishes a JSON notification, and the & colour code of the
        // reason arrives as §.
        Host.awaitPublished(published, "anticheat-notification {\"sessionId\":" + suspect.getId() + ",\"reason\":\"§cлетает\"}");
    }

    @Test
    void anAckickCountsUnderTheCheckItsReasonNames() {
        CheatManagerService cheatManager = Host.bean(CheatManagerService.class);
        Host.join("FlyKicker", "drasavel.libs.command.ackick");
        Session suspect = Host.join(fresh("Flyer"));
        // check Fly has multiplier 2, the UNKNOWN fallback 1
        Host.run("FlyKicker /ackick " + suspect.getName() + " Fly 5 blocks up");
        // The first word of the reason picks the check, so a single kick naming Fly scores 2.
        Host.await(() -> cheatManager.calculate(suspect) == 2);
    }

    @Test
    void aReloadLeavesOneHookSoAnAckickIsOneViolation() throws Exception {
        CheatManagerService cheatManager = Host.bean(CheatManagerService.class);
        // The reload comes before the kick, so a handler left over from before the reload would
        // count the same kick a second time.
        assertTrue(Host.printed(Host.run("service-libs reload cheatManagerService"), "Сервис перезагружен."));
        Host.join("ReKicker", "drasavel.libs.command.ackick");
        Session suspect = Host.join(fresh("Reloaded"));
        Host.run("ReKicker /ackick " + suspect.getName() + " Killaura");
        Host.await(() -> cheatManager.calculate(suspect) >= 1);
        // The pause gives a second handler time to add its violation, which would make the score 2
        // in the assertion below.
        Thread.sleep(1_000);
        assertEquals(1, cheatManager.calculate(suspect), 1e-9);
    }

    @Test
    void checkShowsTheTimeLeftOfABan() {
        CheatManagerService cheatManager = Host.bean(CheatManagerService.class);
        Host.join("BanChecker", "drasavel.libs.command.cheatmanager");
        Session banned = Host.join(fresh("Banned"));
        // The ban is published directly, with an unban time one minute ahead, instead of being
        // earned through violations.
        Host.publish("cheatmanager.ban", banned.getId() + "☭" + (System.currentTimeMillis() + 60_000));
        Host.await(() -> cheatManager.getUnbanTime(banned) != 0);
        String line = Host.expect("BanChecker /cheatmanager check " + banned.getName(), "разбан через").stream()
                .filter(text -> text.contains("разбан через")).findFirst().orElseThrow();
        // The regex keeps only the number before ms; the optional minus lets an expired ban still
        // parse, so it fails the range check with the whole line as the message.
        long left = Long.parseLong(line.replaceAll(".*разбан через (-?\\d+)ms.*", "$1"));
        assertTrue(left > 0 && left <= 60_000, line);
    }

    @Test
    void theJoinProbeKicksAClientThatHasACheatFileAndTimesOutASilentOne() {
        String name = fresh("Probe");
        List<String> join = Host.run("join " + name + " 47");
        assertTrue(Host.printed(join, "[" + name + " resource pack] level://../wurst/modules.json"), String.join("\n", join));
        // A client that accepts that pack is expected to be kicked with the message awaited next.
        Host.run("pack " + name + " accepted");
        Host.await(() -> Host.printed(Host.since(0), "[" + name + " kicked] §cMessage 'кик.обнаружены.файлы.чита'"));

        // A player joined through Host.join, without the 47 argument, gets a different reply from
        // /detectcheat.
        Host.join("ModernClient", "drasavel.libs.command.detectcheat");
        Host.expect("ModernClient /detectcheat", "Поддедживается только версия 1.8x.");

        String silent = fresh("Silent");
        // The permission is set by player id before the join, since no session exists yet for that
        // name.
        DefaultPermissionService.getInstance().setPermission(Host.playerId(silent), "drasavel.libs.command.detectcheat", true);
        Host.run("join " + silent + " 47");
        Host.await(() -> Session.getSession(silent) != null);
        Host.run(silent + " /detectcheat");
        // This client never answers the pack, so the loop advances the server 20 ticks at a time
        // until the MODIFIED result is printed, failing after 20 seconds of real time.
        long end = System.currentTimeMillis() + 20_000;
        while (!Host.printed(Host.since(0), "[" + silent + "] §aРезультат тестирования: MODIFIED.")) {
            assertTrue(System.currentTimeMillis() < end, "no timeout in 20 s");
            Host.run("tick 20");
        }
    }

    @Test
    void violationsOfBothAntiCheatsAreCountedPerCheckAndVersion() throws Exception {
        Session flyer = Host.join(fresh("Flyer"));
        // a session counts once it is older than ten seconds
        Thread.sleep(10_500);
        // Each cheat line reports one failed check, once from NoCheatPlus and once from Matrix;
        // the Matrix check and its sub-check are counted joined as FLY_speed.
        Host.run("cheat " + flyer.getName() + " nocheatplus MOVING");
        Host.run("cheat " + flyer.getName() + " matrix FLY speed");
        Host.awaitPublished(published, "ncp.warn " + flyer.getDisplayName() + "☭MOVING");

        String rows = "SELECT COUNT(*) FROM `anticheat_statistics` WHERE `anticheat`=? AND `check_name`=? AND `version`=736";
        // The counts are read before the push, because rows from earlier runs stay in the table.
        int ncp = ((Number) SQL.getJooq().fetchValue(rows, "NoCheatPlus", "MOVING")).intValue();
        int matrix = ((Number) SQL.getJooq().fetchValue(rows, "Matrix", "FLY_speed")).intValue();
        AntiCheatStatisticService statistics = Host.bean(AntiCheatStatisticService.class);
        // pushStatistics is looked up and made accessible with Spring's ReflectionUtils and
        // invoked at once, so the rows are written while the test waits.
        Method push = ReflectionUtils.findMethod(statistics.getClass(), "pushStatistics");
        ReflectionUtils.makeAccessible(push);
        push.invoke(statistics);
        // Each anti-cheat gains exactly one row for version 736 from that push.
        Host.await(() -> ((Number) SQL.getJooq().fetchValue(rows, "NoCheatPlus", "MOVING")).intValue() == ncp + 1);
        assertEquals(matrix + 1, ((Number) SQL.getJooq().fetchValue(rows, "Matrix", "FLY_speed")).intValue());
    }
}
