/*
 * Holds one session's vote and delivery-reward state, loaded from SQL and used to count rewards
 * the player can still claim. loadSync clears and refills the vote data, reads the everyday and
 * subscription reward timestamps, then asks DeliveryManService to refresh the NPCs. Missing or
 * null timestamps become epoch 0, so the cooldown checks treat those rewards as available. The
 * update methods change the in-memory timestamp first and write it to the database on
 * AsyncScheduler.
 */
package net.drasavel.bukkit.service.marketing.delivery;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.Data;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.experience.ExperienceService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.jooq.DSLContext;
import org.jooq.Record;

public class DeliveryPlayer {

    private final static DeliveryManService deliveryManService = DeliveryManService.getInstance();
    private final static ExperienceService experienceService = ExperienceService.getInstance();
    private final Session session;
    /**
     * Unrewarded votes of any age, followed by rewarded votes from the last day in time order; one
     * service can have several entries.
     */
    private final List<Vote> voteServiceData = new LinkedList<>();
    /**
     * Vote service id to this month's vote count for the player.
     */
    private final Map<Integer, Integer> voteServiceVotesCount = new HashMap<>();
    private Timestamp lastRewardSubscriptionTime;
    private boolean playerHasSubscriptionRewardUser;
    private Timestamp lastRewardEverydayTime;
    private boolean playerHasEveryDayRewardUser;
    private Content lastGetReward;

    public DeliveryPlayer(Session session) {
        this.session = session;
    }

    /**
     * Both collections are cleared first, so repeated loads do not add duplicate entries; the NPC
     * update runs after loading so it sees the new counts.
     */
    public DeliveryPlayer loadSync(DSLContext create) {

        voteServiceVotesCount.clear();
        voteServiceData.clear();

        loadVoteData(create);
        deliveryManService.updateNPCs(this);

        return this;
    }

    private void loadVoteData(DSLContext create) {

        // Grouped by vote_id, so each service gets one count entry.
        create.fetch("SELECT `vote_id`, count(`id`) as `count` FROM `player_vote_time` WHERE `player_id` = ? AND MONTH(`time`)=MONTH(NOW()) GROUP BY `vote_id`", session.getId())
                .forEach(record -> voteServiceVotesCount.put(record.get("vote_id", int.class), record.get("count", int.class)));

        create.fetch("SELECT `id`, `vote_id`, `time`, `reward_time` FROM `player_vote_time` WHERE `player_id` = ? AND `reward_time` is NULL", session.getId())
                .forEach((record) -> voteServiceData.add(new Vote(record.get("id", int.class), record.get("vote_id", int.class), record.get("time", Timestamp.class), record.get("reward_time", LocalDateTime.class))));

        create.fetch("SELECT `id`, `vote_id`, `time`, `reward_time` FROM `player_vote_time` WHERE `player_id` = ? AND `reward_time` is not NULL AND `time` > NOW() - INTERVAL 1 DAY ORDER BY `time`", session.getId())
                .forEach((record) -> voteServiceData.add(new Vote(record.get("id", int.class), record.get("vote_id", int.class), record.get("time", Timestamp.class), record.get("reward_time", LocalDateTime.class))));

        // - - - - - - - - - - - - - - - - - - - - - - - - - -  REWARDS

        Record recordRewardEveryday = create.fetchOne("SELECT `id`, `last_update` FROM `player_delivery_everyday` WHERE `player_id` = ?", session.getId());
        // No row means no reward taken yet; the flag tells updateEveryDayReward to INSERT instead
        // of UPDATE.
        if (recordRewardEveryday == null) {
            playerHasEveryDayRewardUser = false;
            lastRewardEverydayTime = new Timestamp(0);
        } else {
            playerHasEveryDayRewardUser = true;
            lastRewardEverydayTime = recordRewardEveryday.get("last_update", Timestamp.class);
            if (lastRewardEverydayTime == null) lastRewardEverydayTime = new Timestamp(0);
        }

        Record recordRewardSubscription = create.fetchOne("SELECT `id`, `last_update` FROM `player_delivery_subscription` WHERE `player_id` = ?", session.getId());
        if (recordRewardSubscription == null) {
            playerHasSubscriptionRewardUser = false;
            lastRewardSubscriptionTime = new Timestamp(0);
        } else {
            playerHasSubscriptionRewardUser = true;
            lastRewardSubscriptionTime = recordRewardSubscription.get("last_update", Timestamp.class);
            if (lastRewardSubscriptionTime == null) lastRewardSubscriptionTime = new Timestamp(0);
        }
    }

    public Timestamp getLastRewardEverydayTime() {
        return lastRewardEverydayTime;
    }

    /**
     * Cooldown is compared in milliseconds. Example: last reward at 10:00 yesterday with a 24-hour
     * cooldown becomes active just after 10:00 today, since the comparison is strict.
     */
    public boolean isEverydayRewardActive() {
        return getLastRewardEverydayTime().getTime() + deliveryManService.getEverydayRewardCoolDown() < System.currentTimeMillis();
    }

    /**
     * Needs both the passed cooldown and the subscription permission.
     */
    public boolean isSubscriptionRewardActive() {
        return getLastRewardSubscriptionTime().getTime() + deliveryManService.getSubscriptionRewardCoolDown() < System.currentTimeMillis() &&
                session.getPlayer().hasPermission("drasavel.deliveryman.subscription");
    }

    public Timestamp getLastRewardSubscriptionTime() {
        return lastRewardSubscriptionTime;
    }

    /**
     * The in-memory time is set before the async write, so checks see it at once. After the first
     * INSERT IGNORE the flag is set, so later rewards UPDATE the row.
     */
    public void updateEveryDayReward() {
        lastRewardEverydayTime = Timestamp.valueOf(LocalDateTime.now());
        if (playerHasEveryDayRewardUser)
            AsyncScheduler.run(() -> SQL.getJooq().execute("UPDATE `player_delivery_everyday` SET `last_update`=? WHERE `player_id`=?", lastRewardEverydayTime, session.getId()));
        else {
            playerHasEveryDayRewardUser = true;
            AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT IGNORE INTO `player_delivery_everyday` (`player_id`,`last_update`) VALUES(?,?)", session.getId(), lastRewardEverydayTime));
        }
    }

    /**
     * Same order as updateEveryDayReward. The async lambda reads the field when it runs, so it
     * writes whatever time is current at that moment.
     */
    public void updateSubscriptionReward() {
        lastRewardSubscriptionTime = Timestamp.valueOf(LocalDateTime.now());
        if (playerHasSubscriptionRewardUser)
            AsyncScheduler.run(() -> SQL.getJooq().execute("UPDATE `player_delivery_subscription` SET `last_update`=? WHERE `player_id`=?", lastRewardSubscriptionTime, session.getId()));
        else {
            playerHasSubscriptionRewardUser = true;
            AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO `player_delivery_subscription` (`player_id`,`last_update`) VALUES(?,?)", session.getId(), lastRewardSubscriptionTime));
        }
    }

    /**
     * Only unrewarded votes have a null reward time, since rewarded ones were loaded with it set.
     */
    public List<Vote> getNotRewardedVotes() {
        return voteServiceData.stream().filter(vote -> vote.getRewardTime() == null).collect(Collectors.toList());
    }

    /**
     * Services with no vote this month yield 0 instead of null.
     */
    public Integer getVoteServiceVotesCount(VoteService voteService) {
        Integer data = voteServiceVotesCount.get(voteService.getId());
        return data != null ? data : 0;
    }

    public int getVotesCountThisMonth() {
        int count = 0;
        for (Map.Entry<Integer, Integer> serviceCount : voteServiceVotesCount.entrySet()) {
            count += serviceCount.getValue();
        }
        return count;
    }

    /**
     * Each vote service that passes the premium and language filters counts once if it has an
     * entry older than a day or no entry at all. Example: service A voted 2 hours ago, B never
     * voted, C voted 30 hours ago gives 2. Active everyday and subscription rewards add 1 each,
     * plus the number of unclaimed level rewards.
     */
    public long getActiveVoteRewards() {
        int voteRewards = 0;
        int i = 0;
        for (VoteService vote : deliveryManService.getVoteServices()) {

            // Skipped services do not reach the counter i, so they do not use up the limit of 9.
            if (vote.isOnlyLicence() && !session.getPlayerData().isPremium()) continue;
            // A null language makes the service count for every session; otherwise its lowercased
            // value must equal the session language name.
            if (!(vote.getLang() == null || vote.getLang().toLowerCase().equals(session.getLang()
                    .getName()))) continue;

            if (voteServiceData.stream().anyMatch(voteData -> voteData.getVoteId() == vote.getId() && !voteData.isVotedLastDay())) {
                voteRewards++;
            } else if (voteServiceData.stream().noneMatch(voteData -> voteData.getVoteId() == vote.getId())) {
                voteRewards++;
            }
            if (++i == 9) break;
        }
        int everydayReward = isEverydayRewardActive() ? 1 : 0;
        int subscriptionReward = isSubscriptionRewardActive() ? 1 : 0;
        // An AtomicInteger lets the callback store the count, since a plain local cannot be
        // reassigned inside a lambda.
        AtomicInteger levelReward = new AtomicInteger();
        experienceService.getExperience(this.session, experienceUser -> levelReward.set(experienceUser.getNotGetRewards().size()));

        return voteRewards + everydayReward + subscriptionReward + levelReward.get();
    }

    /**
     * True if any loaded entry, rewarded or not, is less than 24 hours old.
     */
    public boolean hasUserAtLeast1VoteLastDay() {
        return voteServiceData.stream().anyMatch(Vote::isVotedLastDay);
    }

    public Session getSession() {
        return session;
    }

    /**
     * Returns the first entry in list order, so an unrewarded vote comes before rewarded ones;
     * null when the service has none.
     */
    public Vote getVoteServiceVotes(VoteService voteService) {
        return voteServiceData.stream().filter(vote -> vote.getVoteId() == voteService.getId())
                .findFirst().orElse(null);
    }

    public void giveExperience(int experience) {
        experienceService.getExperience(getSession(), experiencePlayer -> experiencePlayer.addExperience(experience));
    }

    public void setLastGetReward(Content reward) {
        this.lastGetReward = reward;
    }

    public Content getLastGetReward() {
        return lastGetReward;
    }

    /**
     * 86,400,000 milliseconds, used by Vote.isVotedLastDay.
     */
    private static final long dayMillis = TimeUnit.DAYS.toMillis(1);

    /**
     * Lombok generates the getters, setters, equals, hashCode and toString.
     */
    @Data
    public static class Vote {
        private int recordId;
        private int voteId;
        private Timestamp lastVote;
        private LocalDateTime rewardTime;

        Vote(int recordId, int voteId, Timestamp lastVote, LocalDateTime rewardTime) {
            this.recordId = recordId;
            this.voteId = voteId;
            this.lastVote = lastVote;
            this.rewardTime = rewardTime;
        }

        /**
         * Example: a vote 23 hours ago returns true, one 25 hours ago returns false.
         */
        public boolean isVotedLastDay() {
            return System.currentTimeMillis() - lastVote.getTime() < dayMillis;
        }
    }
}
