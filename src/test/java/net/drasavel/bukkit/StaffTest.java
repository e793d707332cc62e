package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.count;
import static net.drasavel.bukkit.PlayerCommandsTest.notFound;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.staff.StaffService;
import net.drasavel.bukkit.service.staff.moder.model.Rule;
import net.drasavel.bukkit.service.staff.moder.punish.PunishService;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.service.permission.DefaultPermissionService;

import org.junit.jupiter.api.Test;

class StaffTest {
    /** What was published on the channels the staff tools use, as "channel message". */
    static final Host.Published published = Host.listen("player-chat", "moderate.execute", "vanish-bungee", "answer.ask", "mail.new");

    static {
        Host.start();
    }

    @Test
    void theGroupCommandListsTheMembersOfItsPermissionGroupsWithTheirServer() {
        Host.join("StaffMember");
        DefaultPermissionService.getInstance().addGroup(Host.playerId("StaffMember"), "moder2");
        Host.run("service-libs reload staffService");
        Host.await(() -> StaffService.getInstance().getByName("moder").getPlayers().stream().anyMatch(player -> player.getName().equals("StaffMember")));

        Host.join("StaffViewer", "drasavel.libs.command.groups.moders");
        Host.expect("StaffViewer /moders", "[StaffViewer menu] §cMessage 'staff.group_members'");
        Host.await(() -> Host.run("inv StaffViewer").stream().anyMatch(line -> line.contains("StaffMember") && line.contains(ServerUtils.CURRENT_SERVER_NAME)));
    }

    @Test
    void theModeratorMenuTogglesVanishAndRunsItsCommandsAsTheModerator() {
        Session moder = Host.join("MenuModer", "drasavel.moderate.menu", "drasavel.libs.command.vanish");
        Host.expect("MenuModer /modermenu", "[MenuModer menu]");
        Host.run("click MenuModer 10");
        Host.await(() -> moder.hasMetadata("vanish"));
        Host.expect("click MenuModer 11", "MenuModer issued server command: /feed");
        Host.run("click MenuModer 10");
        Host.await(() -> !moder.hasMetadata("vanish"));
    }

    @Test
    void moderateFollowsTheTargetThroughModerateExecute() {
        Session moder = Host.join("Follower", "drasavel.permission.command.moderate", "drasavel.libs.command.vanish");
        Session target = Host.join("Followed");
        Redis.getJedis().setex("user:" + target.getId() + ":server", 60, ServerUtils.CURRENT_SERVER_NAME);
        Host.expect("Follower /moderate Followed", "[Follower menu]");
        Host.run("click Follower 13");
        Host.awaitPublished(published, "moderate.execute " + moder.getId() + "☭tp Followed");
        // "van" came back through the subscription and ran as the moderator
        Host.await(() -> moder.hasMetadata("vanish"));
        Host.run("Follower /vanish");

        Host.expect("Follower /moderate NoSuchPlayer", "error.игрок_не_найден");
    }

    @Test
    void afterAReloadModerateExecuteRunsTheCommandOnce() throws InterruptedException {
        Session moder = Host.join("ReloadedModer");
        Host.run("service-libs reload punishService");
        int from = Host.mark();
        Host.publish("moderate.execute", moder.getId() + "☭feed");
        Host.await(() -> Host.printed(Host.since(from), "ReloadedModer issued server command: /feed"));
        Thread.sleep(1000);
        assertEquals(1, Host.since(from).stream().filter(line -> line.contains("ReloadedModer issued server command: /feed")).count(),
                String.join("\n", Host.since(from)));
    }

    @Test
    void aRuleSendsItsPunishmentToTheProxy() {
        Host.join("RulePunisher", "drasavel.permission.command.punish");
        Host.playerId("RulePunished");
        // the reason goes with every click, however the two tasks of a click interleave
        for (int click = 0; click < 20; click++) {
            published.removeIf(line -> line.contains("/mute RulePunished"));
            Host.expect("RulePunisher /punish RulePunished", "[RulePunisher menu]");
            Host.run("click RulePunisher " + Host.slotOf("RulePunisher", "rule.9.1"));
            Host.awaitPublished(published, "/mute RulePunished 3600000 ");
            assertTrue(published.stream().anyMatch(line -> line.contains("/mute RulePunished 3600000 §cMessage")), published.toString());
        }
    }

    @Test
    void aRuleSendsItsReasonNotItsNumber() {
        Host.join("ReasonPunisher", "drasavel.permission.command.punish");
        Host.playerId("ReasonPunished");
        Host.expect("ReasonPunisher /punish ReasonPunished", "[ReasonPunisher menu]");
        Host.run("click ReasonPunisher " + Host.slotOf("ReasonPunisher", "rule.9.1"));
        Host.awaitPublished(published, "/mute ReasonPunished 3600000 ");
        assertTrue(published.stream().anyMatch(line -> line.replace("\\u0027", "'").contains("/mute ReasonPunished 3600000 §c" + notFound("Test"))), published.toString());
    }

    @Test
    void aWarningRuleKeepsItsMinimumOfOne() {
        Rule rule = new Rule("9.9", "Warn", "Warn rule", "0s-1d", 1, 1);
        assertTrue(rule.isWarn());
        assertEquals(1L, rule.getMinPunish());
    }

    @Test
    void banAndMutePickersTakeTheDurationFromChatAndTheWarnPickerSendsAns() {
        SQL.getJooq().execute("INSERT IGNORE INTO `messages`(`key`, `message`) VALUES ('Пункт 4.1 - Читы', 'Пункт 4.1 - Читы')");
        Host.run("service-libs reload defaultMessageService");
        Host.join("Punisher", "drasavel.permission.command.punish");
        Host.playerId("Punished");

        Host.expect("Punisher /punish Punished", "[Punisher menu]");
        Host.expect("click Punisher " + Host.slotOf("Punisher", "punish.ban.title"), "[Punisher menu]");
        Host.expect("click Punisher 0", "libs.punish.time");
        Host.run("Punisher 7d");
        Host.awaitPublished(published, "/ban Punished 7d Пункт 4.1 - Читы");
        Host.awaitPublished(published, "/banip Punished 7d Пункт 4.1 - Читы");

        Host.expect("Punisher /punish Punished", "[Punisher menu]");
        Host.expect("click Punisher " + Host.slotOf("Punisher", "punish.mute.title"), "[Punisher menu]");
        Host.expect("click Punisher 0", "libs.punish.time");
        Host.expect("Punisher отмена", "punish.canceled");

        Host.expect("Punisher /punish Punished", "[Punisher menu]");
        Host.expect("click Punisher " + Host.slotOf("Punisher", "punish.warn.title"), "[Punisher menu]");
        Host.run("click Punisher 0");
        Host.awaitPublished(published, "/ans Punished ");
    }

    @Test
    void aChatBeforeTheReasonIsChosenKeepsThePendingPunish() {
        Host.join("ChattyPunisher", "drasavel.permission.command.punish");
        Host.playerId("ChattyPunished");
        Host.expect("ChattyPunisher /punish ChattyPunished", "[ChattyPunisher menu]");
        Host.expect("click ChattyPunisher " + Host.slotOf("ChattyPunisher", "punish.mute.title"), "[ChattyPunisher menu]");
        Host.run("ChattyPunisher hello");
        Host.expect("click ChattyPunisher 0", "libs.punish.time");
        Host.run("ChattyPunisher 7d");
        Host.awaitPublished(published, "/mute ChattyPunished 7d ");
    }

    @Test
    void punishTimeGrowsWithTheRulesHistoryUpToItsMaximum() {
        PunishService punish = PunishService.getInstance();
        assertEquals(90_061_000L, punish.parseTime("1d1h1m1s"));
        assertEquals(9_000_000L, punish.parseTime("2ч30м"));

        Rule rule = punish.getRules().get("9.1");
        int id = Host.playerId("Repeater");
        PlayerData player = punish.getPlayerService().getPlayer(id);
        SQL.getJooq().execute("DELETE FROM `punishments_history` WHERE `player_id`=?", id);
        assertEquals(3_600_000L, punish.getPunishTime(rule, player));
        for (int i = 0; i < 2; i++) {
            SQL.getJooq().execute("INSERT INTO `punishments_history`(`player_id`, `type`, `cause`, `expires_on`) VALUES (?, 'mute', '9.1', NOW() + INTERVAL 1 HOUR)", id);
        }
        assertEquals(14_400_000L, punish.getPunishTime(rule, player));
        for (int i = 0; i < 11; i++) {
            SQL.getJooq().execute("INSERT INTO `punishments_history`(`player_id`, `type`, `cause`, `expires_on`) VALUES (?, 'mute', '9.1', NOW() + INTERVAL 1 HOUR)", id);
        }
        assertEquals(86_400_000L, punish.getPunishTime(rule, player));
    }

    @Test
    void whoShowsTheProfileAndThePunishments() {
        int target = Host.playerId("WhoTarget");
        // the proxy keeps the last login and the punishments
        SQL.getJooq().execute("UPDATE `players` SET `last_online`=NOW() WHERE `id`=?", target);
        SQL.getJooq().execute("INSERT INTO `punishments`(`player_id`, `type`, `cause`, `banned_by`, `expires_on`) VALUES (?, 'mute', 'Флуд', 0, NOW() + INTERVAL 1 HOUR)", target);
        Host.join("WhoAsker", "drasavel.libs.command.who");
        List<String> who = Host.expect("WhoAsker /who WhoTarget", "command.who.punishment");
        assertTrue(Host.printed(who, "command.who.main_info"), String.join("\n", who));
        Host.expect("WhoAsker /who NoSuchPlayer", "command.who.not_found");
    }

    @Test
    void aModeratorJoiningAServerWithModeratorsIsToldOrKickedByTheMode() {
        DefaultPermissionService.getInstance().addGroup(Host.playerId("ModerA"), "moderator");
        DefaultPermissionService.getInstance().addGroup(Host.playerId("ModerB"), "moderator");
        Host.join("ModerA", "drasavel.permission.command.antimoder");
        try {
            Host.expect("join ModerB", "[ModerB] §cMessage 'antimoder.chat.server_have_moders'");
            Host.run("quit ModerB");
            Host.run("ModerA /antimoder 2");
            Host.expect("join ModerB", "[ModerB kicked]");
            Host.expect("ModerA /antimoder 5", "error.вне_диапазона");
        } finally {
            Host.run("ModerA /antimoder 0");
            Host.run("quit ModerA");
        }
    }

    @Test
    void offerStoresTheNextChatLineAndOffersListsThem() {
        int id = Host.join("Suggester").getId();
        int before = count("SELECT COUNT(*) FROM `offers` WHERE `player_id`=?", id);
        Host.run("Suggester /offer");
        Host.run("Suggester Больше карт");
        Host.await(() -> count("SELECT COUNT(*) FROM `offers` WHERE `player_id`=? AND `text`='Больше карт'", id) > before);
        Host.join("OfferReader", "drasavel.libs.command.offers");
        Host.expect("OfferReader /offers", "[OfferReader menu]");
    }

    private static int ask(String text) {
        return ask("QuestionAsker", text);
    }

    private static int ask(String asker, String text) {
        int server = SQL.getJooq().fetchOne("SELECT `id` FROM `servers` WHERE `name`=?", ServerUtils.CURRENT_SERVER_NAME).get("id", Integer.class);
        SQL.getJooq().execute("INSERT INTO `asks`(`player_id`, `server_id`, `text`) VALUES (?, ?, ?)", Host.playerId(asker), server, text);
        return count("SELECT MAX(`id`) FROM `asks`");
    }

    private static void openQuestions(String staff, int questions) {
        Host.run("close " + staff);
        Host.expect(staff + " /questions", "[" + staff + " menu]");
        Host.await(() -> Host.run("inv " + staff).stream().filter(line -> line.contains("item.question")).count() == questions);
    }

    @Test
    void aClaimedQuestionIsAnsweredInChatByMail() {
        Session staff = Host.join("Answerer", "drasavel.libs.command.questions", "drasavel.libs.command.questions.clear");
        Host.run("Answerer /questions clear");
        Host.awaitPublished(published, "answer.ask Answerer очистил все вопросы");
        Host.await(() -> count("SELECT COUNT(*) FROM `asks`") == 0);
        int asker = Host.playerId("QuestionAsker");
        int mails = count("SELECT COUNT(*) FROM `mail` WHERE `recipient_id`=?", asker);
        int id = ask("Как дела?");

        openQuestions("Answerer", 1);
        Host.expect("click Answerer 0", "menu.question");
        Host.expect("click Answerer 11", "как_ответить_на_репорт");
        Host.run("Answerer Всё хорошо");
        Host.awaitPublished(published, "answer.ask " + id + "☭QuestionAsker☭" + staff.getDisplayName() + "☭Как дела?☭Всё хорошо");
        Host.awaitPublished(published, "mail.new 0☭" + asker);
        Host.await(() -> count("SELECT COUNT(*) FROM `mail` WHERE `recipient_id`=?", asker) == mails + 1);
        Host.await(() -> count("SELECT COUNT(*) FROM `asks` WHERE `id`=?", id) == 0);
    }

    @Test
    void anAnswerToAQuestionAlsoAnswersTheSameQuestionOfAnotherPlayerUnderThatPlayersName() {
        Host.join("DupAnswerer", "drasavel.libs.command.questions", "drasavel.libs.command.questions.clear");
        Host.run("DupAnswerer /questions clear");
        Host.awaitPublished(published, "answer.ask DupAnswerer очистил все вопросы");
        Host.await(() -> count("SELECT COUNT(*) FROM `asks`") == 0);
        int first = ask("Где спавн?");
        int second = ask("SecondAsker", "Где спавн?");

        openQuestions("DupAnswerer", 2);
        Host.expect("click DupAnswerer 0", "menu.question");
        Host.expect("click DupAnswerer 11", "как_ответить_на_репорт");
        Host.run("DupAnswerer На севере");
        Host.awaitPublished(published, "answer.ask " + first + "☭QuestionAsker☭");
        Host.awaitPublished(published, "answer.ask " + second + "☭SecondAsker☭");
    }

    @Test
    void quickAnswersAnswerAndTheMuteButtonMutesTheAsker() {
        Host.join("QuickStaff", "drasavel.libs.command.questions", "drasavel.libs.command.questions.clear",
                "drasavel.libs.questions.quick_reply", "drasavel.libs.questions.remove");
        Host.run("QuickStaff /questions clear");
        Host.awaitPublished(published, "answer.ask QuickStaff очистил все вопросы");
        Host.await(() -> count("SELECT COUNT(*) FROM `asks`") == 0);
        int first = ask("Первый вопрос");
        int second = ask("Второй вопрос");

        openQuestions("QuickStaff", 2);
        Host.expect("click QuickStaff 0", "menu.question");
        Host.expect("click QuickStaff 15", "menu.question");
        Host.run("click QuickStaff 0");
        // the list keeps no order, so either question may stand first
        Host.await(() -> published.stream().anyMatch(line -> line.startsWith("answer.ask " + first + "☭QuestionAsker")
                || line.startsWith("answer.ask " + second + "☭QuestionAsker")));
        int answered = published.stream().anyMatch(line -> line.startsWith("answer.ask " + first + "☭")) ? first : second;
        int other = answered == first ? second : first;
        Host.await(() -> count("SELECT COUNT(*) FROM `asks` WHERE `id`=?", answered) == 0);

        // the list reloaded on answer.ask may have read the question before its row was deleted
        Redis.getJedis().publish("new.ask", "reload");
        Host.run("tick 10");
        openQuestions("QuickStaff", 1);
        Host.expect("click QuickStaff 0", "menu.question");
        Host.expect("click QuickStaff 15", "menu.question");
        Host.expect("click QuickStaff 26", "QuickStaff issued server command: /bungeechat /mute QuestionAsker 2h");
        Host.await(() -> count("SELECT COUNT(*) FROM `asks` WHERE `id`=?", other) == 0);
    }

    @Test
    void aNewQuestionReloadsTheListAndClearNeedsItsPermission() {
        Host.join("ListStaff", "drasavel.libs.command.questions");
        int first = ask("Вопрос для списка");
        int questions = count("SELECT COUNT(*) FROM `asks`");
        // without the clear permission the list opens and nothing is deleted
        Host.expect("ListStaff /questions clear", "[ListStaff menu]");
        Host.await(() -> Host.run("inv ListStaff").stream().filter(line -> line.contains("item.question")).count() == questions);
        assertEquals(1, count("SELECT COUNT(*) FROM `asks` WHERE `id`=?", first));

        ask("Ещё вопрос");
        Redis.getJedis().publish("new.ask", "reload");
        Host.run("tick 10");
        openQuestions("ListStaff", questions + 1);
    }

    @Test
    void vanishHidesTheStaffMemberAndTheProxyMessageHidesHimAfterFiveSeconds() throws Exception {
        Session staff = Host.join("Vanisher", "drasavel.libs.command.vanish", "drasavel.libs.command.vanish.list");
        Session seeker = Host.join("Seeker");
        Host.run("Vanisher /vanish");
        assertFalse(seeker.getPlayer().canSee(staff.getPlayer()));
        assertFalse(Host.join("LateSeeker").getPlayer().canSee(staff.getPlayer()));
        Host.awaitPublished(published, "vanish-bungee " + staff.getId() + "☭true");
        assertTrue(Host.run("Vanisher /vanish list").stream().anyMatch(line -> line.contains("§a- ") && line.contains("Vanisher")));
        Host.run("Vanisher /vanish");
        assertTrue(seeker.getPlayer().canSee(staff.getPlayer()));
        Host.awaitPublished(published, "vanish-bungee " + staff.getId() + "☭false");

        Redis.getJedis().publish("vanish-bukkit", staff.getId() + "☭true");
        Thread.sleep(3000);
        assertFalse(staff.hasMetadata("vanish"));
        Host.await(() -> staff.hasMetadata("vanish") && !seeker.getPlayer().canSee(staff.getPlayer()));
        Host.run("Vanisher /vanish");
    }

    @Test
    void theProxyMessageUnvanishesAVanishedStaffMember() {
        Session staff = Host.join("ProxyShown", "drasavel.libs.command.vanish");
        Session seeker = Host.join("ProxySeeker");
        Host.run("ProxyShown /vanish");
        assertFalse(seeker.getPlayer().canSee(staff.getPlayer()));
        Redis.getJedis().publish("vanish-bukkit", staff.getId() + "☭false");
        Host.await(() -> !staff.hasMetadata("vanish") && seeker.getPlayer().canSee(staff.getPlayer()));
    }

    @Test
    void freezeZeroesTheSpeedsAndHoldsAcrossARejoin() {
        Host.join("Freezer", "drasavel.libs.command.freeze");
        Session frozen = Host.join("Frozen");
        Host.run("Freezer /freeze Frozen");
        assertEquals(0f, frozen.getPlayer().getWalkSpeed());
        assertEquals(0f, frozen.getPlayer().getFlySpeed());
        Host.run("quit Frozen");
        Session again = Host.join("Frozen");
        assertEquals(0f, again.getPlayer().getWalkSpeed());
        Host.run("Freezer /freeze Frozen");
        assertEquals(0.2f, again.getPlayer().getWalkSpeed());
    }

    @Test
    void godCancelsDamageForOneOrEveryone() {
        Session god = Host.join("Immortal", "drasavel.permission.command.god");
        Session other = Host.join("Attacker");
        double health = god.getPlayer().getHealth();
        Host.run("Immortal /god on");
        Host.run("hit Attacker Immortal");
        assertEquals(health, god.getPlayer().getHealth());
        Host.run("Immortal /god");
        Host.run("hit Attacker Immortal");
        assertEquals(health - 1, god.getPlayer().getHealth());

        double otherHealth = other.getPlayer().getHealth();
        Host.run("Immortal /god on-all");
        Host.run("hit Immortal Attacker");
        assertEquals(otherHealth, other.getPlayer().getHealth());
        Host.run("Immortal /god off-all");
        Host.run("hit Immortal Attacker");
        assertEquals(otherHealth - 1, other.getPlayer().getHealth());
    }
}
