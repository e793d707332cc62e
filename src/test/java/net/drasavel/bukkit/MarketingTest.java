/*
 * Runs end-to-end tests of the hub's marketing features through the Host harness, a shared SQL
 * database and Redis. Each test seeds rows with jOOQ, joins players, sends commands, chat lines
 * and clicks, and then checks printed lines, inventories, published messages or database rows. The
 * vote fixture built by votes() is made once per run behind a synchronized flag. The delivery,
 * news and forum tests call it first. Results the server produces after a command returns are
 * checked through Host.await rather than a single assertion, and each test quits its players at
 * the end.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.count;
import static net.drasavel.bukkit.Host.onMain;
import static net.drasavel.bukkit.PlayerCommandsTest.notFound;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.coins.DefaultCoinsService;
import net.drasavel.bukkit.service.marketing.delivery.DeliveryManService;
import net.drasavel.bukkit.service.marketing.news.NewsService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.Test;

/**
 * The voting delivery man, free donate, invites, join polls, news, forum announcements, sales,
 * streams and videos.
 */
class MarketingTest {
    /**
     * Set once the shared vote fixture exists; it is only read and written inside the synchronized
     * votes(), so concurrent callers cannot build the fixture twice.
     */
    private static boolean votesReady;

    /**
     * Reads the player's balance of the named coin type through the coin service singleton. Tests
     * read it before an action and compare against before plus the reward, for example before + 50
     * for one test.vote.gold content.
     */
    private static int coins(int playerId, String name) {
        return DefaultCoinsService.getInstance().getCoins(playerId, name);
    }

    /**
     * Reloads one service by its registered name from the console and fails the test unless the
     * reload confirmation line is printed. It is called after config or table changes.
     */
    private static void reload(String service) {
        assertTrue(Host.printed(Host.run("service-libs reload " + service), "Сервис перезагружен."));
    }

    /** The id of a player registered two days ago: the delivery man skips players of the last day. */
    private static int registered(String name) {
        int id = Host.playerId(name);
        // Backdating registration by two days puts the player outside the last-day window the
        // delivery man skips, so the delivery checks in these tests apply to him.
        SQL.getJooq().execute("UPDATE `players` SET `registration` = NOW() - INTERVAL 2 DAY WHERE `id`=?", id);
        return id;
    }

    private static int site(String name) {
        // COALESCE turns a missing site into 0, which votes() reads as "fixture rows not inserted
        // yet". For a created site name the result is its id, which the tests use as vote_id.
        return count("SELECT COALESCE(MAX(`id`), 0) FROM `votes` WHERE `service_name`=?", name);
    }

    /**
     * Three vote sites (for all, for RU with a one-hour cooldown, for EN), a reward content and the
     * texts the assertions read; the delivery man rewards with that content.
     */
    private static synchronized void votes() {
        // The flag is set before the setup runs and the method is synchronized, so only the first
        // caller builds the fixture.
        if (votesReady) return;
        votesReady = true;
        Host.start();
        // INSERT IGNORE, together with the site check below, lets the fixture be built again
        // against a database that keeps its rows between runs.
        SQL.getJooq().execute("INSERT IGNORE INTO `coins`(`name`) VALUES ('votegold')");
        // The reward content ties 50 of the votegold coin to the key test.vote.gold. The delivery
        // config below names that key for every reward kind.
        SQL.getJooq().execute("INSERT IGNORE INTO `content_coins`(`key`, `name_key`, `coins_id`, `coins`) "
                + "SELECT 'test.vote.gold', 'test.vote.gold', `id`, 50 FROM `coins` WHERE `name`='votegold'");
        // Sites are inserted only when test.a is absent. The cooldown 3600000 is in milliseconds,
        // one hour. In the first test the player sees the NULL-language SiteA and the ru SiteRu
        // but not SiteEn.
        if (site("test.a") == 0) {
            SQL.getJooq().execute("INSERT INTO `votes`(`service_name`, `url`, `display_name`, `gui_priority`, `is_highlighted`, `lang`, `cooldown`) "
                    + "VALUES ('test.a', 'https://a.example/vote', 'SiteA', 1, TRUE, NULL, NULL), ('test.b', 'https://b.example/vote', 'SiteRu', 2, FALSE, 'ru', 3600000), "
                    + "('test.en', 'https://en.example/vote', 'SiteEn', 3, FALSE, 'en', NULL)");
        }
        // REPLACE rewrites the message texts each run, so assertions can match short fixed forms.
        // For example, '{name} {count} {status}' renders as 'SiteA 0 now' for a site with no votes
        // counted.
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES ('предмет.гуи.vote', '{name} {count} {status}'), "
                + "('проголосуйте.сейчас', 'now'), ('проголосуйте.позже', 'later'), ('топ.vote', 'Voters\\n{players}'), ('line_format_vote', 'voted{pos}: {player} {vote}'), ('npc.delivery.vote_now', 'Rewards {amount}!'), "
                + "('формат_новостей', 'News %text% %url%'), ('формат_новостей_prefix', '> '), ('forum.announcement', 'Forum {title}: {text}'), ('forum.announcement.url', ' link')");
        // The message reload must follow the REPLACE above, and the coin service reload must
        // follow the content insert, so both read the new rows before any test does.
        Host.expect("message reload -local", "Сообщения перезагрузили");
        reload("defaultCoinsService");
        // All three reward lists point at the same content, so every delivery payment in these
        // tests is +50 votegold. The config is saved and the service reloaded so the lists take
        // effect.
        DeliveryManService.getInstance().getConfig().set("command-reward", List.of("test.vote.gold"));
        DeliveryManService.getInstance().getConfig().set("everydayPlayerReward", List.of("test.vote.gold"));
        DeliveryManService.getInstance().getConfig().set("everydaySubscriptionReward", List.of("test.vote.gold"));
        DeliveryManService.getInstance().getConfig().save();
        reload("deliveryManService");
    }

    /** Whether the player received a line holding the text. */
    private static boolean got(List<String> lines, String player, String text) {
        // Lines sent to a player start with '[name] ', so checking the prefix keeps a text sent to
        // another player from matching.
        return lines.stream().anyMatch(line -> line.startsWith("[" + player + "] ") && line.contains(text));
    }

    /**
     * The everyday reward in slot 12 pays once and then shows a MINECART while it is in cooldown.
     * The menu lists only the sites whose language is empty or matches the player's.
     */
    @Test
    void deliveryShowsTheSitesOfThePlayersLanguageAndGivesTheEverydayRewardOnceInItsCooldown() {
        votes();
        int id = registered("Voter");
        // Clearing the everyday row makes the claim available whatever earlier runs left behind.
        SQL.getJooq().execute("DELETE FROM `player_delivery_everyday` WHERE `player_id`=?", id);
        Host.join("Voter");
        int before = coins(id, "votegold");
        Host.expect("Voter /delivery", "[Voter menu]");
        // Awaited because the menu contents appear after the command returns. 'SiteA 0 now' is the
        // site name, a count of 0 and the 'now' status text.
        Host.await(() -> Host.printed(Host.run("inv Voter"), "SiteA 0 now"));
        List<String> menu = Host.run("inv Voter");
        assertTrue(Host.printed(menu, "SiteRu 0 now"));
        assertFalse(Host.printed(menu, "SiteEn"));
        // Slots 12 and 13 are the everyday and subscription buttons clicked in this test and the
        // next; slot 14 is only checked for its item.
        assertTrue(Host.printed(menu, "12 IRON_BLOCK") && Host.printed(menu, "13 DIAMOND_BLOCK") && Host.printed(menu, "14 EXPERIENCE_BOTTLE"));

        Host.run("click Voter 12");
        Host.await(() -> coins(id, "votegold") == before + 50);
        Host.await(() -> count("SELECT COUNT(*) FROM `player_delivery_everyday` WHERE `player_id`=?", id) == 1);
        Host.expect("Voter /delivery", "[Voter menu]");
        Host.await(() -> Host.printed(Host.run("inv Voter"), "12 MINECART"));
        // A second click in the cooldown must not pay. Five ticks leave time for any delivery
        // before the balance is compared with before + 50.
        Host.run("click Voter 12");
        Host.run("tick 5");
        assertEquals(before + 50, coins(id, "votegold"));
        Host.run("quit Voter");
    }

    /**
     * Without the subscription permission, slot 13 answers with the confirmation-link message and
     * writes no row. With the permission, the same click pays 50 and records one subscription row.
     */
    @Test
    void theSubscriptionRewardAsksToBuyWithoutItsPermissionAndPaysWithIt() {
        votes();
        int buyer = registered("NoSubscriber");
        Host.join("NoSubscriber");
        Host.expect("NoSubscriber /delivery", "[NoSubscriber menu]");
        Host.await(() -> Host.printed(Host.run("inv NoSubscriber"), "SiteA"));
        Host.run("click NoSubscriber 13");
        Host.await(() -> Host.printed(Host.run("inv NoSubscriber"), notFound("ссылка.подтверждение")));
        assertEquals(0, count("SELECT COUNT(*) FROM `player_delivery_subscription` WHERE `player_id`=?", buyer));

        int id = registered("Subscriber");
        // The row is removed so the paying branch starts with no subscription recorded.
        SQL.getJooq().execute("DELETE FROM `player_delivery_subscription` WHERE `player_id`=?", id);
        Host.join("Subscriber", "drasavel.deliveryman.subscription");
        int before = coins(id, "votegold");
        Host.expect("Subscriber /delivery", "[Subscriber menu]");
        Host.await(() -> Host.printed(Host.run("inv Subscriber"), "SiteA"));
        Host.run("click Subscriber 13");
        Host.await(() -> coins(id, "votegold") == before + 50);
        Host.await(() -> count("SELECT COUNT(*) FROM `player_delivery_subscription` WHERE `player_id`=?", id) == 1);
        Host.run("quit NoSubscriber");
        Host.run("quit Subscriber");
    }

    /**
     * Votes with no reward_time are paid when the player joins or when vote.new names him. Vote
     * broadcasts reach only players who have not voted.
     */
    @Test
    void pendingVotesArePaidAtJoinAndOnVoteNewAndVotesAreAnnouncedToThoseWhoDidNotVote() {
        votes();
        int id = registered("LateVoter");
        // A vote an hour old with no reward_time stands for one cast while offline. The join must
        // stamp reward_time on exactly that row.
        SQL.getJooq().execute("INSERT INTO `player_vote_time`(`player_id`, `vote_id`, `time`) VALUES (?, ?, NOW() - INTERVAL 1 HOUR)", id, site("test.a"));
        int first = count("SELECT MAX(`id`) FROM `player_vote_time` WHERE `player_id`=?", id);
        Host.join("LateVoter");
        Host.await(() -> count("SELECT COUNT(*) FROM `player_vote_time` WHERE `id`=? AND `reward_time` IS NOT NULL", first) == 1);
        // The balance is read after the join payment has settled, so the check below measures only
        // the vote.new payment.
        int before = coins(id, "votegold");

        SQL.getJooq().execute("INSERT INTO `player_vote_time`(`player_id`, `vote_id`) VALUES (?, ?)", id, site("test.b"));
        int second = count("SELECT MAX(`id`) FROM `player_vote_time` WHERE `player_id`=?", id);
        // The vote.new payload is the player id and name joined by ☭, for example '42☭LateVoter'
        // for id 42.
        Redis.getJedis().publish("vote.new", id + "☭LateVoter");
        Host.await(() -> count("SELECT COUNT(*) FROM `player_vote_time` WHERE `id`=? AND `reward_time` IS NOT NULL", second) == 1);
        Host.await(() -> coins(id, "votegold") == before + 50);
        Host.expect("LateVoter /delivery", "[LateVoter menu]");
        // The expected count comes from the table rather than a constant, since earlier runs leave
        // test.b votes this month. The vote just paid falls under the site's one-hour cooldown,
        // which makes the status 'later'.
        int month = count("SELECT COUNT(*) FROM `player_vote_time` WHERE `player_id`=? AND `vote_id`=? AND MONTH(`time`)=MONTH(NOW())", id, site("test.b"));
        Host.await(() -> Host.printed(Host.run("inv LateVoter"), "SiteRu " + month + " later"));

        registered("NeverVoted");
        Host.join("NeverVoted");
        int mark = Host.mark();
        // Published with id 0 and a name nobody online has. NeverVoted must receive these
        // broadcasts, while LateVoter, who has voted, must not.
        Redis.getJedis().publish("vote.player_voted", "0☭Someone☭reward");
        Host.await(() -> got(Host.since(mark), "NeverVoted", notFound("votes.rewarded")));
        Redis.getJedis().publish("vote.megareward", id + "☭LateVoter");
        Host.await(() -> got(Host.since(mark), "NeverVoted", notFound("votes.combo.megareward")));
        assertFalse(got(Host.since(mark), "LateVoter", notFound("votes.rewarded")));
        assertFalse(got(Host.since(mark), "LateVoter", notFound("votes.combo.megareward")));
        Host.run("quit LateVoter");
        Host.run("quit NeverVoted");
    }

    /**
     * Admin commands need drasavel.hub.command.deliveryadmin. Each add appends to the service's
     * list and each remove takes one away, so the counts are checked relative to their starting
     * values.
     */
    @Test
    void deliveryadminPlacesTopsAndNpcsTheTopShowsTheVotersAndTheNpcOpensTheMenu() {
        votes();
        Host.join("NoDeliveryAdmin");
        assertTrue(Host.printed(Host.run("NoDeliveryAdmin /deliveryadmin listtop"), "нет_прав"));
        int id = registered("DeliveryAdmin");
        // A rewarded vote on the English site gives DeliveryAdmin an entry, so the top shows him
        // as the first voter.
        SQL.getJooq().execute("INSERT INTO `player_vote_time`(`player_id`, `vote_id`, `reward_time`) VALUES (?, ?, NOW())", id, site("test.en"));
        Host.join("DeliveryAdmin", "drasavel.hub.command.deliveryadmin");
        DeliveryManService service = DeliveryManService.getInstance();
        int tops = service.getTops().size();
        int npcs = service.getDeliveries().size();

        assertTrue(Host.printed(Host.run("DeliveryAdmin /deliveryadmin addtop"), "параметр_добавлен"));
        assertEquals(tops + 1, service.getTops().size());
        // Each listed top prints a line containing ' - world', so the number of such lines equals
        // the number of tops.
        assertEquals(tops + 1, Host.run("DeliveryAdmin /deliveryadmin listtop").stream().filter(line -> line.contains(" - world")).count());
        // Top lines follow line_format_vote, so 'voted1:' is the text of first place.
        Host.await(() -> !Host.printed(Host.run("hit DeliveryAdmin voted1:"), "sees no"));
        assertTrue(Host.printed(Host.run("DeliveryAdmin /deliveryadmin removetop"), "параметр_удален"));
        assertEquals(tops, service.getTops().size());

        Host.run("DeliveryAdmin /deliveryadmin addnpc");
        assertEquals(npcs + 1, service.getDeliveries().size());
        // The new NPC sits at index npcs, the end of the list that addnpc appended to.
        int npc = service.getDeliveries().get(npcs).getEntityId();
        Host.expect("hit DeliveryAdmin " + npc + " right", "[DeliveryAdmin menu]");
        Host.run("close DeliveryAdmin");
        assertTrue(Host.printed(Host.run("DeliveryAdmin /deliveryadmin removenpc"), "параметр_удален"));
        assertEquals(npcs, service.getDeliveries().size());
        // rewards without an argument answers with the missing-argument error key.
        assertTrue(Host.printed(Host.run("DeliveryAdmin /deliveryadmin rewards"), "error.аргумент_не_найден"));
        Host.run("quit DeliveryAdmin");
        Host.run("quit NoDeliveryAdmin");
    }

    /**
     * A viewer with rewards left hears ENTITY_CHICKEN_EGG when an NPC is placed. The NPC label
     * 'Rewards {amount}!' drops by one after he votes.
     */
    @Test
    void theDeliveryNpcPlaysItsMelodyToAViewerAndItsLabelFollowsHisVotes() {
        votes();
        int id = registered("Listener");
        SQL.getJooq().execute("DELETE FROM `player_vote_time` WHERE `player_id`=?", id);
        Session session = Host.join("Listener", "drasavel.hub.command.deliveryadmin");
        // A one-element array lets the callback pass the count back to the test; -1 marks that
        // nothing has been received yet.
        long[] rewards = {-1};
        DeliveryManService.getInstance().getVotePlayer(session, deliveryPlayer -> rewards[0] = deliveryPlayer.getActiveVoteRewards());
        // With his vote rows deleted, the player must have at least one active reward before the
        // NPC is placed.
        Host.await(() -> rewards[0] > 0);
        int mark = Host.mark();
        Host.run("Listener /deliveryadmin addnpc");
        Host.await(() -> Host.printed(Host.since(mark), "[Listener sound] ENTITY_CHICKEN_EGG"));

        SQL.getJooq().execute("INSERT INTO `player_vote_time`(`player_id`, `vote_id`) VALUES (?, ?)", id, site("test.a"));
        Redis.getJedis().publish("vote.new", id + "☭Listener");
        // After one new vote the label must show the earlier count minus one, for example 'Rewards
        // 2!' when it was 3.
        Host.await(() -> !Host.printed(Host.run("hit Listener Rewards " + (rewards[0] - 1) + "!"), "sees no"));
        Host.run("Listener /deliveryadmin removenpc");
        Host.run("quit Listener");
    }

    /**
     * Items tagged with delivery-item metadata are forced to spawn, never merge and cannot be
     * picked up. An untagged item is picked up normally.
     */
    @Test
    void deliveryItemsAlwaysSpawnAndNeverMergeOrGetPickedUp() {
        Player player = Host.join("Picker").getPlayer();
        // Runs on the server thread because it drops items and calls events through the Bukkit
        // API.
        onMain(() -> {
            Item delivery = player.getWorld().dropItem(player.getLocation(), new ItemStack(Material.DIAMOND));
            delivery.setMetadata("delivery-item", new FixedMetadataValue(LibsPlugin.getInstance(), true));
            Item plain = player.getWorld().dropItem(player.getLocation(), new ItemStack(Material.DIAMOND));
            ItemSpawnEvent spawn = new ItemSpawnEvent(delivery);
            // The spawn event is cancelled beforehand, so a non-cancelled result shows the
            // listener un-cancels it for delivery items.
            spawn.setCancelled(true);
            Bukkit.getPluginManager().callEvent(spawn);
            assertFalse(spawn.isCancelled());
            ItemMergeEvent merge = new ItemMergeEvent(plain, delivery);
            Bukkit.getPluginManager().callEvent(merge);
            assertTrue(merge.isCancelled());
            PlayerPickupItemEvent pickup = new PlayerPickupItemEvent(player, delivery, 0);
            Bukkit.getPluginManager().callEvent(pickup);
            assertTrue(pickup.isCancelled());
            PlayerPickupItemEvent plainPickup = new PlayerPickupItemEvent(player, plain, 0);
            Bukkit.getPluginManager().callEvent(plainPickup);
            assertFalse(plainPickup.isCancelled());
            // Both items are removed so they do not stay in the world after the test.
            delivery.remove();
            plain.remove();
        });
        Host.run("quit Picker");
    }

    /**
     * Free donate grants the pro group once the player has enough online time and records
     * amount_get, and a further claim needs more time. Slot 16 makes the player's next chat line
     * an /inviteme argument.
     */
    @Test
    void freedonateGivesProForOnlineTimeWithAGrowingThresholdAndTurnsTheNextLineIntoInviteme() {
        int id = Host.playerId("Claimer");
        // The online time is 50000 seconds, about 13.9 hours, for both claims in this test.
        SQL.getJooq().execute("UPDATE `players` SET `online`=50000 WHERE `id`=?", id);
        // Deleting the claim row and the pro group resets the reward, so the first claim succeeds
        // on every run.
        SQL.getJooq().execute("DELETE FROM `free_donate_get_reward` WHERE `player_id`=?", id);
        SQL.getJooq().execute("DELETE FROM `player_groups` WHERE `player_id`=? AND `group_name`='pro'", id);
        Host.join("Claimer", "drasavel.libs.command.inviteme");
        Host.expect("Claimer /freedonate", "[Claimer menu]");
        Host.await(() -> Host.printed(Host.run("inv Claimer"), notFound("free_donate.item.получить")));
        Host.expect("click Claimer 10", notFound("free_donate.item.получено"));
        Host.await(() -> count("SELECT COUNT(*) FROM `free_donate_get_reward` WHERE `player_id`=? AND `amount_get`=1", id) == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM `player_groups` WHERE `player_id`=? AND `group_name`='pro'", id));

        // the second claim needs 12 h more than the first: 50000 s is not enough
        Host.expect("Claimer /freedonate", "[Claimer menu]");
        Host.await(() -> Host.printed(Host.run("inv Claimer"), "free_donate.item.недостаточно_проведенного_времени"));
        Host.expect("click Claimer 10", notFound("free_donate.item.нельзя_получить"));
        // The refused claim leaves amount_get at 1.
        assertEquals(1, count("SELECT `amount_get` FROM `free_donate_get_reward` WHERE `player_id`=?", id));

        Host.expect("Claimer /freedonate", "[Claimer menu]");
        Host.expect("click Claimer 16", notFound("free_donate.indicate_inviter"));
        // the line is taken as /inviteme NoSuchInviter, the next one is chat again
        Host.expect("Claimer NoSuchInviter", "игрок_не_найден");
        assertTrue(Host.printed(Host.run("Claimer just chatting"), "just chatting"));
        Host.run("quit Claimer");
    }

    /**
     * The first valid inviter is recorded with active 0. Once the invited player has three hours
     * online, his next join pays 250 gold to each of them and sets active to 1.
     */
    @Test
    void invitemeRecordsTheFirstInviterAndPaysBothAtAJoinAfterThreeHoursOnline() {
        int inviter = Host.playerId("Inviter");
        int invited = Host.playerId("Invited");
        Host.playerId("SecondInviter");
        SQL.getJooq().execute("DELETE FROM `invites_player` WHERE `invited_player_id`=?", invited);
        SQL.getJooq().execute("UPDATE `players` SET `online`=0 WHERE `id`=?", invited);
        Host.join("Inviter");
        Host.join("Invited", "drasavel.libs.command.inviteme");
        // The own name given in lower case is still refused as self, so the self-check ignores
        // letter case.
        assertTrue(Host.printed(Host.run("Invited /inviteme invited"), notFound("inviteme.нельзя.указывать.себя")));
        Host.expect("Invited /inviteme NoSuchInviter", "игрок_не_найден");
        int mark = Host.mark();
        Host.expect("Invited /inviteme Inviter", notFound("inviteme.нет.уровня"));
        Host.await(() -> got(Host.since(mark), "Inviter", notFound("inviteme.вас.выбрали")));
        // A second inviter is ignored: after five ticks the row still names the first inviter.
        Host.run("Invited /inviteme SecondInviter");
        Host.run("tick 5");
        assertEquals(inviter, count("SELECT `player_id` FROM `invites_player` WHERE `invited_player_id`=? AND `active`=0", invited));

        int inviterGold = coins(inviter, "gold");
        int invitedGold = coins(invited, "gold");
        Host.run("quit Invited");
        // 10800 seconds is exactly three hours. The payment comes at the next join, so the player
        // quits and joins again.
        SQL.getJooq().execute("UPDATE `players` SET `online`=10800 WHERE `id`=?", invited);
        Host.join("Invited", "drasavel.libs.command.inviteme");
        Host.await(() -> coins(inviter, "gold") == inviterGold + 250 && coins(invited, "gold") == invitedGold + 250);
        assertEquals(1, count("SELECT `active` FROM `invites_player` WHERE `invited_player_id`=?", invited));
        // A repeated /inviteme after the payment is refused with the already-received key.
        Host.expect("Invited /inviteme Inviter", notFound("inviteme.награда_уже_получена"));
        Host.run("quit Invited");
        Host.run("quit Inviter");
    }

    @Test
    void invitemePaysBothWhenTheInviterIsNotOnline() {
        int inviter = Host.playerId("AwayInviter");
        int invited = Host.playerId("AwayInvited");
        // The invite row is seeded directly and AwayInviter never joins, so his 250 gold is paid
        // while he is offline.
        SQL.getJooq().execute("REPLACE INTO `invites_player` (`invited_player_id`, `player_id`, `active`) VALUES (?, ?, 0)", invited, inviter);
        SQL.getJooq().execute("UPDATE `players` SET `online`=10800 WHERE `id`=?", invited);
        int inviterGold = coins(inviter, "gold");
        int invitedGold = coins(invited, "gold");
        Host.join("AwayInvited");
        Host.await(() -> coins(inviter, "gold") == inviterGold + 250 && coins(invited, "gold") == invitedGold + 250);
        Host.run("quit AwayInvited");
    }

    /**
     * A poll starts after join and takes a chat answer for the question picked with reply. On done
     * it stores the answers joined by a newline and runs its reward command; on cancel it records
     * reject_time.
     */
    @Test
    void aJoinPollStartsAfterJoinTakesChatAnswersAndIsStoredWhenDoneOrCancelled() {
        Host.start();
        // only players with exactly 360000 s online are asked, so other tests' players are not
        if (count("SELECT COUNT(*) FROM `polls` WHERE `title`='Test poll'") == 0) {
            // questions holds two lines, so the valid indexes are 0 and 1. reward_commands has
            // {player} replaced by the name, giving 'polltest Pollee'.
            SQL.getJooq().execute("INSERT INTO `polls`(`lang`, `title`, `questions`, `reward_commands`, `min_player_online_seconds`, `max_player_online_seconds`, `servers`) "
                    + "VALUES ('ru', 'Test poll', 'First?\\nSecond?', 'polltest {player}', 360000, 360000, ?)", ServerUtils.CURRENT_SERVER_NAME);
        }
        // Reloaded so the service loads the poll inserted above.
        reload("joinPollService");
        int pollee = Host.playerId("Pollee");
        int rejecter = Host.playerId("PollRejecter");
        // Both players get exactly 360000 seconds, 100 hours, which puts them inside the poll's
        // min-max range.
        SQL.getJooq().execute("UPDATE `players` SET `online`=360000 WHERE `id` IN (?, ?)", pollee, rejecter);
        SQL.getJooq().execute("DELETE FROM `player_polls` WHERE `player_id` IN (?, ?)", pollee, rejecter);
        // Shared start of the poll row checks; each check appends its own condition. try_count=1
        // confirms the poll was offered once.
        String row = "SELECT COUNT(*) FROM `player_polls` WHERE `player_id`=? AND `try_count`=1 AND ";

        Host.join("Pollee");
        Host.await(() -> count(row + "`answers` IS NULL", pollee) == 1);
        // Index 2 lies past the two questions and is refused.
        assertTrue(Host.printed(Host.run("Pollee /joinpoll reply 2"), "вне_диапазона"));
        Host.run("Pollee /joinpoll reply 0");
        assertTrue(Host.printed(Host.run("Pollee Friends"), notFound("опрос.ответ.принят")));
        // done is refused while the second question is unanswered, so every question must have an
        // answer.
        assertTrue(Host.printed(Host.run("Pollee /joinpoll done"), "опросы.вы.ответили.не.на.все.вопросы"));
        Host.run("Pollee /joinpoll reply 1");
        Host.run("Pollee Parkour");
        int mark = Host.mark();
        Host.run("Pollee /joinpoll done");
        // Answers are stored in question order, separated by a newline: 'Friends' then 'Parkour'.
        Host.await(() -> count(row + "`answers`='Friends\\nParkour' AND `answers_time` IS NOT NULL", pollee) == 1);
        Host.await(() -> Host.printed(Host.since(mark), "Выдаем награду игроку Pollee: polltest Pollee"));

        Host.join("PollRejecter");
        Host.await(() -> count(row + "`answers` IS NULL", rejecter) == 1);
        Host.run("PollRejecter /joinpoll cancel");
        Host.await(() -> count(row + "`reject_time` IS NOT NULL", rejecter) == 1);
        assertTrue(Host.printed(Host.run("PollRejecter /joinpoll done"), notFound("вы.не.проходите.опрос")));
        Host.run("quit Pollee");
        Host.run("quit PollRejecter");
    }

    /**
     * A wall post read from vk-wall.json is broadcast with its entity dropped, its line break
     * turned into the prefix, its text cut with '...' and a link built from owner_id and id. A
     * token changed to TOKEN turns news off at reload.
     */
    @Test
    void newsBroadcastAWallPostCutToItsLimitAndStopWithoutAToken() throws Exception {
        votes();
        Host.join("NewsReader");
        Path wall = Path.of("vk-wall.json");
        // owner_id -1 and id 5 yield the link suffix wall-1_5 checked below.
        Files.writeString(wall, "{\"testgroup\": [{\"id\": 5, \"owner_id\": -1, \"text\": \"A&quot;b<br>The delivery man brings a reward for every vote\"}]}");
        try {
            int mark = Host.mark();
            Host.await(() -> Host.printed(Host.since(mark), "[NewsReader] News"));
            String news = Host.since(mark).stream().filter(line -> line.startsWith("[NewsReader] News")).findFirst().orElseThrow();
            // 'A&quot;b<br>' becomes '> Ab> ': the entity is removed and the break becomes the '>
            // ' prefix. The rest is cut at the length limit and ends with ' ... ' before the link.
            assertTrue(news.contains("> Ab> The delivery man brings a reward for ... https://vk.com/wall-1_5"), news);
        } finally {
            // Deleted in finally so the file cannot feed news into later tests, even when the
            // assertion fails.
            Files.delete(wall);
        }

        NewsService news = Host.bean(NewsService.class);
        String url = news.getRequestUrl();
        // The finally block restores the original URL and reloads, so news keeps working for later
        // tests even if this assertion fails.
        news.getConfig().set("request-url", url.replace("access_token=test", "access_token=TOKEN"));
        news.getConfig().save();
        try {
            assertTrue(Host.printed(Host.run("service-libs reload newsService"), "Новости отключены"));
        } finally {
            news.getConfig().set("request-url", url);
            news.getConfig().save();
            reload("newsService");
        }
        Host.run("quit NewsReader");
    }

    /**
     * Locked forum threads are skipped, and open ones go only to Russian-language players with
     * blank lines collapsed. /checkannouncement sends the current announcement to its sender
     * whatever his language.
     */
    @Test
    void forumAnnouncementsGoToRussianPlayersAndCheckannouncementToTheSender() throws Exception {
        votes();
        Host.join("ForumReader");
        int english = Host.playerId("ForumReaderEn");
        // lang 1 puts this player in the English group, which the automatic announcement skips.
        SQL.getJooq().execute("UPDATE `players` SET `lang`=1 WHERE `id`=?", english);
        Host.join("ForumReaderEn", "drasavel.libs.command.checkannouncement");
        Path forum = Path.of("forum.json");
        Files.writeString(forum, "[{\"title\": \"Closed thread\", \"text\": \"old\", \"locked\": true}, "
                + "{\"title\": \"Open thread\", \"text\": \"First line\\n\\nSecond line\", \"locked\": false}]");
        try {
            int mark = Host.mark();
            // 'First line\n\nSecond line' renders as '> First line> Second line': the empty line
            // is dropped and each line gets the '> ' prefix.
            Host.await(() -> got(Host.since(mark), "ForumReader", "Forum Open thread: > First line> Second line"));
            assertFalse(got(Host.since(mark), "ForumReaderEn", "Forum"));
            assertFalse(Host.printed(Host.since(mark), "Closed thread"));
            int check = Host.mark();
            Host.run("ForumReaderEn /checkannouncement");
            Host.await(() -> got(Host.since(check), "ForumReaderEn", "Forum Open thread"));
        } finally {
            Files.delete(forum);
        }
        Host.run("quit ForumReader");
        Host.run("quit ForumReaderEn");
    }

    /**
     * The sales service must be in the loaded list, yet after three ticks a joining player carries
     * no sales.boss_bar metadata, so no countdown is shown.
     */
    @Test
    void salesRunOnTheirProfileAndShowNoCountdownAfterTheirEndDate() {
        assertTrue(Host.printed(Host.run("service-libs list"), "salesService"));
        Session session = Host.join("SaleWatcher");
        Host.run("tick 3");
        assertNull(session.getMetadata("sales.boss_bar", BossBar.class));
        Host.run("quit SaleWatcher");
    }

    /**
     * A stream link is typed in chat after a slot click and validated, and a right click clears
     * it. Starting a stream publishes one broadcast, after which another start within 30 minutes
     * is refused.
     */
    @Test
    void streamLinksAreTypedInChatClearedByRightClickAndAStartIsBroadcastOnceIn30Minutes() throws Exception {
        int id = Host.playerId("Streamer");
        SQL.getJooq().execute("DELETE FROM `streams` WHERE `player_id`=?", id);
        Host.join("Streamer", "drasavel.libs.stream");
        // Collects messages published on stream.broadcast; try-with-resources closes the listener
        // before the player quits.
        try (Host.Published published = Host.listen("stream.broadcast")) {
            Host.expect("Streamer /stream", "[Streamer menu]");
            assertTrue(Host.printed(Host.run("click Streamer 10"), notFound("status.напишите.текст")));
            assertTrue(Host.printed(Host.run("Streamer evil.example/watch"), notFound("ссылка.не_правильная")));
            assertTrue(Host.printed(Host.run("Streamer youtube.com/@streamer"), notFound("ссылка.установлена")));
            Host.expect("Streamer /stream", "[Streamer menu]");
            Host.run("click Streamer 11");
            Host.run("Streamer twitch.tv/streamer");
            Host.await(() -> count("SELECT COUNT(*) FROM `streams` WHERE `player_id`=? AND `youtube`='http://youtube.com/@streamer' AND `twitch` IS NOT NULL", id) == 1);
            Host.expect("Streamer /stream", "[Streamer menu]");
            Host.expect("click Streamer 11 right", "[Streamer menu]");
            Host.await(() -> count("SELECT COUNT(*) FROM `streams` WHERE `player_id`=? AND `twitch` IS NULL", id) == 1);

            Host.expect("click Streamer 15", "[Streamer menu]");
            Host.run("click Streamer 11");
            // The payload is the player id and the stored links, joined by ☭ and spaces, with null
            // for the cleared twitch link and the link never set.
            assertEquals("stream.broadcast " + id + "☭http://youtube.com/@streamer null null", published.poll(10, TimeUnit.SECONDS));
            Host.await(() -> count("SELECT COUNT(*) FROM `streams` WHERE `player_id`=? AND `last_stream` > NOW() - INTERVAL 1 HOUR", id) == 1);
            Host.expect("Streamer /stream", "[Streamer menu]");
            assertTrue(Host.printed(Host.run("click Streamer 15"), notFound("стрим.раз_в_30_минут")));
            // No second broadcast arrives within one second, so the refused start published
            // nothing.
            assertNull(published.poll(1, TimeUnit.SECONDS));
        }
        Host.run("quit Streamer");
    }

    /**
     * Slot 11 asks for a link and slot 15 for a comment. Each prompt publishes false on its
     * channel and each accepted input publishes true. The settings menu leads back to the media
     * menu.
     */
    @Test
    void videoTakesAYoutubeLinkAndACommentTypedInChatAndTheMediaMenuOpensIt() throws Exception {
        int id = Host.playerId("VideoMaker");
        SQL.getJooq().execute("DELETE FROM `videos` WHERE `player_id`=?", id);
        Host.join("VideoMaker", "drasavel.libs.stream");
        try (Host.Published published = Host.listen("video.read", "video.comment")) {
            Host.expect("VideoMaker /video", "[VideoMaker menu]");
            Host.run("click VideoMaker 11");
            assertEquals("video.read " + id + "☭false", published.poll(10, TimeUnit.SECONDS));
            // The short youtu.be form is refused. The full watch URL is accepted and stored
            // unchanged.
            assertTrue(Host.printed(Host.run("VideoMaker youtu.be/abc"), notFound("ссылка.не_правильная")));
            assertTrue(Host.printed(Host.run("VideoMaker https://www.youtube.com/watch?v=abc"), notFound("ссылка.установлена")));
            assertEquals("video.read " + id + "☭true", published.poll(10, TimeUnit.SECONDS));
            Host.await(() -> count("SELECT COUNT(*) FROM `videos` WHERE `player_id`=? AND `youtube`='https://www.youtube.com/watch?v=abc'", id) == 1);

            // the menu opens again after the link
            Host.await(() -> Host.printed(Host.run("inv VideoMaker"), "15 WRITABLE_BOOK"));
            Host.run("click VideoMaker 15");
            assertEquals("video.comment " + id + "☭false", published.poll(10, TimeUnit.SECONDS));
            assertTrue(Host.printed(Host.run("VideoMaker A parkour run"), notFound("коммент.установлен")));
            assertEquals("video.comment " + id + "☭true", published.poll(10, TimeUnit.SECONDS));
            Host.await(() -> count("SELECT COUNT(*) FROM `videos` WHERE `player_id`=? AND `comment`='A parkour run'", id) == 1);
        }

        Host.run("close VideoMaker");
        Host.expect("VideoMaker /settings", "[VideoMaker menu]");
        // Slot 53 of the settings menu and then slot 15 open the media menu, recognised by the
        // PAPER item in slot 11.
        Host.expect("click VideoMaker 53", "[VideoMaker menu]");
        Host.expect("click VideoMaker 15", "[VideoMaker menu]");
        Host.await(() -> Host.printed(Host.run("inv VideoMaker"), "11 PAPER"));
        Host.run("quit VideoMaker");
    }
}
