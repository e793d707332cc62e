/*
 * Runs the vote-delivery feature. It keeps the vote sites (loaded from the votes table), the
 * delivery NPCs and the monthly top-voter holograms, and it gives players their pending vote
 * rewards. onInit subscribes to three Redis channels and schedules the top refresh, then calls
 * onEnable. onEnable, onDisable and afterConfigReload build and tear down the config-driven
 * entities in pairs. Per-player vote data is loaded off the main thread through getVotePlayer and
 * then passed to callbacks. Those callbacks give rewards, publish a rate-limited public message
 * and refresh the NPCs and the GUI.
 */
package net.drasavel.bukkit.service.marketing.delivery;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntity;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.npc.DefaultNPC;
import net.drasavel.bukkit.service.gamesystems.npc.NPCService;
import net.drasavel.bukkit.service.marketing.delivery.gui.IndividualGuiMenuNewDelivery;
import net.drasavel.bukkit.service.player.confirm.ConfirmService;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.service.statistic.featurestatistic.FeatureStatisticService;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Click;
import net.drasavel.bukkit.util.chatcomponent.Hover;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.api.ServiceReloadEvent;
import net.drasavel.core.api.Skin;
import net.drasavel.core.api.SkinService;
import net.drasavel.core.util.RandomUtils;
import net.maxim724.event.api.method.Subscribe;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.scheduler.BukkitTask;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

@RegexProfile(value = {"hub.*", "skyblock.*", "creative.*", "survival.*"})
@Service
public class DeliveryManService extends BukkitConfigurableService implements Listener {

    // Some log lines are in Russian; keep their wording when changing them, since anything
    // matching on log text relies on it.
    private static final Logger log = Logger.getLogger(DeliveryManService.class.getName());

    // Set in onInit, so this is null until the service has been constructed and initialised.
    @Getter
    private static DeliveryManService instance;

    @Getter
    @Autowired
    private GuiService guiService;

    @Getter
    @Autowired
    private ConfirmService confirmService;

    @Getter
    @Autowired
    private ClientEntityService clientEntityService;

    @Getter
    @Autowired
    private ContentService contentService;

    @Getter
    @Autowired
    private FeatureStatisticService statisticService;

    @Getter
    @Autowired
    private DisplayNameService displayNameService;

    @Getter
    @Autowired
    private SkinService skinService;

    // Rebuilt from the database on each enable and kept sorted by gui_priority; onDisable clears
    // it.
    @Getter
    private final List<VoteService> voteServices = new ArrayList<>();

    // Content keys; tryGiveReward picks one of these at random for each vote and does nothing
    // while the list is empty.
    @Getter
    private List<String> voteReward;

    @Getter
    private List<String> everydayPlayerReward;

    @Getter
    private List<String> everydaySubscriptionReward;

    // Skin name for every delivery NPC, read from config with "Dante" as the default.
    @Getter
    private String skinDelivery;

    // Registered top holograms, one per location in the "top-loc" config list.
    @Getter
    private final List<Holo> tops = new ArrayList<>();

    // Registered delivery NPCs, one per location in the "npc-loc" config list.
    @Getter
    private final List<NPCDelivery> deliveries = new ArrayList<>();

    // Created in onEnable and cancelled in stopTimers; stopTimers must not run before onEnable, or
    // this is null.
    private BukkitTask melodyTimer;

    // Maps a unit character to that unit's length in milliseconds; getTimeMillis uses it.
    private static final Map<Character, Long> timeValue = new HashMap<>();
    // Only ASCII digits count as part of a number in getTimeMillis.
    private static final List<Character> numbers = Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7', '8', '9');

    static {
        // Each unit accepts four characters: two escaped characters plus the lower- and upper-case
        // Latin letter.
        timeValue.put('\u0434', TimeUnit.DAYS.toMillis(1));
        timeValue.put('\u0414', TimeUnit.DAYS.toMillis(1));
        timeValue.put('d', TimeUnit.DAYS.toMillis(1));
        timeValue.put('D', TimeUnit.DAYS.toMillis(1));

        timeValue.put('\u0447', TimeUnit.HOURS.toMillis(1));
        timeValue.put('\u0427', TimeUnit.HOURS.toMillis(1));
        timeValue.put('h', TimeUnit.HOURS.toMillis(1));
        timeValue.put('H', TimeUnit.HOURS.toMillis(1));

        timeValue.put('\u043c', TimeUnit.MINUTES.toMillis(1));
        timeValue.put('\u041c', TimeUnit.MINUTES.toMillis(1));
        timeValue.put('m', TimeUnit.MINUTES.toMillis(1));
        timeValue.put('M', TimeUnit.MINUTES.toMillis(1));

        timeValue.put('\u0441', TimeUnit.SECONDS.toMillis(1));
        timeValue.put('\u0421', TimeUnit.SECONDS.toMillis(1));
        timeValue.put('s', TimeUnit.SECONDS.toMillis(1));
        timeValue.put('S', TimeUnit.SECONDS.toMillis(1));
    }

    // Redis channel names shared by the servers. Publishers and subscribers join fields with the
    // same separator character, and the sender's session id always comes first.
    public enum VOTE_REDIS_CHANNELS {
        VOTE_NEW("vote.new"),
        VOTE_MSG_MEGAREWARD("vote.megareward"),
        VOTE_MSG_AUTOMSG("vote.player_voted");

        public final String name;

        VOTE_REDIS_CHANNELS(String name) {
            this.name = name;
        }
    }

    // Refreshes every delivery NPC for this player using the default "npc.delivery.vote_now"
    // message key.
    public void updateNPCs(DeliveryPlayer deliveryPlayer) {
        updateNPCs(deliveryPlayer, "npc.delivery.vote_now");
    }

    public void updateNPCs(DeliveryPlayer deliveryPlayer, String key) {
        this.deliveries.forEach(delivery -> delivery.updateStand(deliveryPlayer, key));
    }

    @PostConstruct
    public void onInit() {
        // Must be set before the subscriptions below, whose callbacks call instance methods
        // through this.
        instance = this;

        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            // A new vote arrives for a session id. If that player is online here, their cached
            // "vote.data" metadata (the key getVotePlayer reads) is removed before the vote player
            // is fetched again. The reward, public message, GUI reload and NPC update then run in
            // the callback.
            String[] data = message.split("\u262d");
            Session session = Session.getSession(Integer.parseInt(data[0]));
            if (session != null) {
                session.removeMetadata("vote.data");
                DeliveryManService.this.getVotePlayer(session, deliveryPlayer -> {
                    DeliveryManService.this.tryGiveReward(session, deliveryPlayer);
                    DeliveryManService.this.trySendPublicMessage(deliveryPlayer);

                    // The GUI is reloaded through Scheduler.run, apparently to leave the
                    // asynchronous callback thread.
                    Scheduler.run(() -> guiService.reloadGui(session, "deliveryman"));
                    DeliveryManService.this.updateNPCs(deliveryPlayer);
                });
            }
        }, VOTE_REDIS_CHANNELS.VOTE_NEW.name);

        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            // The message holds the sender's id and name. Every online session except the sender
            // gets the mega-reward announcement.
            String[] data = message.split("\u262d");
            Session.getSessions().forEach(u -> {
                if (!String.valueOf(u.getId()).equals(data[0])) {
                    ChatComponent component = new ChatComponent();
                    component.addText(Message.getTranslation("votes.combo.megareward", u.getLang(), "{name}", data[1]));
                    component.send(u.getPlayer());
                }
            });
        }, VOTE_REDIS_CHANNELS.VOTE_MSG_MEGAREWARD.name);

        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            String[] data = message.split("\u262d");
            // Resets the local throttle used by trySendPublicMessage on every broadcast, including
            // one this server published. Sending is therefore rate-limited across servers, not
            // just per server.
            lastVotedPublicMessageSentTime = System.currentTimeMillis();
            Session.getSessions().forEach(u -> {
                if (!String.valueOf(u.getId()).equals(data[0])) {
                    DeliveryManService.this.getVotePlayer(u, deliveryPlayer -> {
                        // The broadcast only reaches players with no vote in the last day, and it
                        // carries a clickable /vote command.
                        if (!deliveryPlayer.hasUserAtLeast1VoteLastDay()) {
                            ChatComponent component = new ChatComponent();
                            component.addText(Message.getTranslation("votes.rewarded",  u.getLang(), "{name}", data[1]),
                                    Hover.show_text, Message.getTranslation("help.vote", u.getLang()),
                                    Click.run_command, "/vote");
                            component.send(u.getPlayer());
                        }
                    });
                }
            });
        }, VOTE_REDIS_CHANNELS.VOTE_MSG_AUTOMSG.name);

        // Refreshes the top holograms every 10 minutes, with the first run after 10 minutes;
        // loadHolo already does an immediate refresh.
        Scheduler.timer(this::updateTop, 10L, 10L, TimeUnit.MINUTES);

        this.onEnable();
    }

    @Override
    public void afterConfigReload() {
        // Disabling first unregisters the current holograms and NPCs, so enabling does not leave
        // duplicates behind.
        this.onDisable();
        this.onEnable();
    }

    @Override
    public String getConfigName() {
        return "deliveryman";
    }

    public void onEnable() {
        // Each NPC's melodies advance one step every 10 ticks; stopTimers ends them.
        melodyTimer = Scheduler.timer(() -> deliveries.forEach(NPCDelivery::updateMelody), 10L, 10L);
        // Vote services load before the entities, so the GUI and rewards see the current vote
        // sites.
        guiService.registerGui("deliveryman", IndividualGuiMenuNewDelivery::new);

        loadVoteServices();

        BukkitConfig config = this.getConfig();

        loadHolo(config);
        loadNPC(config);

        loadRewards(config);

        // A zero timestamp makes the first vote after enable pass the 300-second check in
        // trySendPublicMessage.
        lastVotedPublicMessageSentTime = 0;
    }

    @PreDestroy
    public void onDisable() {
        // Holograms are unregistered before the list is cleared, so the client-entity service does
        // not keep stale entries.
        tops.forEach(holo -> clientEntityService.unregisterClientEntity(holo));
        tops.clear();

        // Timers stop first, so the melody timer does not iterate the NPC list while it is being
        // emptied.
        this.stopTimers();
        this.deliveries.forEach(npcDelivery -> clientEntityService.unregisterClientEntity(npcDelivery));
        this.deliveries.clear();

        this.voteServices.clear();
    }

    @Subscribe
    public void onModuleReload(ServiceReloadEvent event) {
        // NPC-backed deliveries depend on NPCService, so a reload of that service reloads this one
        // too.
        if (event.getService() instanceof NPCService) {
            this.reload();
        }
    }

    private void loadNPC(BukkitConfig config) {
        // Writes a single default location only when the key is missing, so a fresh config still
        // gets one NPC.
        config.setIfNotExist("npc-loc", Collections.singletonList(LocationUtils.getDefaultLocation()));

        this.deliveries.forEach(npcDelivery -> clientEntityService.unregisterClientEntity(npcDelivery));
        this.deliveries.clear();

        this.skinDelivery = config.getOrSet("skin-deliveryman", "Dante");

        config.getLocationList("npc-loc").forEach(loc -> {
            NPCDelivery delivery = new NPCDelivery(loc);
            this.deliveries.add(delivery);
            // Each NPC is registered at once and its skin is set later from an asynchronous fetch,
            // so an NPC can briefly appear without its skin.
            AsyncScheduler.run(() -> {
                Skin skin = this.skinService.getSkin(this.skinDelivery);
                delivery.setSkin(skin);
            });
            clientEntityService.registerClientEntity(delivery);
        });
    }

    private void loadRewards(Config config) {
        // Copies the configured list into a new ArrayList; "case.hubvotecase" is used only when
        // the key is absent.
        this.voteReward = new ArrayList<>(config.getOrSet("command-reward", Collections.singletonList("case.hubvotecase")));

        if (this.voteReward.isEmpty()) {
            log.warning("нет ни одной награды в конфиге deliveryman.yml, параметр 'command-reward'");
        }

        this.everydayPlayerReward = new ArrayList<>(config.getOrSet("everydayPlayerReward", Collections.singletonList("gold_50")));
        this.everydaySubscriptionReward = new ArrayList<>(config.getOrSet("everydaySubscriptionReward", Collections.singletonList("gold_50")));
    }

    private void loadHolo(BukkitConfig config) {
        tops.forEach(holo -> clientEntityService.unregisterClientEntity(holo));
        tops.clear();

        config.setIfNotExist("top-loc", Collections.singletonList(LocationUtils.getDefaultLocation()));

        config.getLocationList("top-loc").forEach(loc -> {
            // Each hologram starts with the untranslated "топ.vote" message; updateTop fills in
            // the lines.
            Holo holo = new DefaultHolo(loc, new Message("топ.vote"));
            tops.add(holo);
            clientEntityService.registerClientEntity(holo);
        });

        this.updateTop();
    }

    private void loadVoteServices() {
        voteServices.clear();

        // A row that fails to convert is printed and skipped, and the remaining rows still load.
        SQL.getJooq().fetch("SELECT * FROM `votes` ORDER BY `gui_priority` ASC").forEach(record -> {
            try {
                this.voteServices.add(new VoteService(
                        record.get("id", int.class),
                        record.get("service_name", String.class),
                        record.get("url", String.class),
                        record.get("display_name", String.class),
                        record.get("gui_priority", int.class),
                        record.get("is_highlighted", boolean.class),
                        record.get("lang", String.class),
                        record.get("only_licence", boolean.class),
                        record.get("cooldown", Long.class) == null ? TimeUnit.DAYS.toMillis(1) : record.get("cooldown", Long.class)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Sorts again by priority in Java with a stable sort, so rows with equal priority keep
        // their database order.
        voteServices.sort(Comparator.comparingInt(VoteService::getGuiPriority));
    }

    @EventHandler
    public void on(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());

        // Players registered less than 24 hours ago get no join-time reward or reminder.
        if (System.currentTimeMillis() - session.getPlayerData().getRegistration() < TimeUnit.DAYS.toMillis(1)) return;

        this.getVotePlayer(session, deliveryPlayer -> {
            this.tryGiveReward(session, deliveryPlayer);

            if (!deliveryPlayer.hasUserAtLeast1VoteLastDay()) {
                // Runs after a delay of 8 * 50 in Scheduler.later's unit and rechecks whether the
                // everyday reward is active before reminding the player.
                Scheduler.later(() -> {
                    if (deliveryPlayer.isEverydayRewardActive()) {
                        ChatComponent component = new ChatComponent();
                        component.addText(Message.getTranslation("deliveryman.reward.everyday.message", session.getLang()), Hover.show_text, Message.getTranslation("deliveryman.get_reward", session.getLang()), Click.run_command, "/vote");
                        component.send(session.getPlayer());

                        PlayerUtils.playSound(session.getPlayer(), Sound.ENTITY_CHICKEN_EGG, 0.3F, 1);
                    }
                }, 8 * 50);
            }
        });
    }

    @Getter
    private long lastVotedPublicMessageSentTime;

    private void tryGiveReward(Session session, DeliveryPlayer deliveryPlayer) {
        // If the list is empty or the session is inactive, the method returns before the pending
        // list is cleared, so those votes stay pending for a later call.
        if (this.voteReward.isEmpty()) {
            return;
        }

        if (!session.isActive()) return;

        // Captured once, so every vote handled in one call gets the same reward time in memory and
        // in the database.
        LocalDateTime now = LocalDateTime.now();
        for (DeliveryPlayer.Vote vote : deliveryPlayer.getNotRewardedVotes()) {
            Player debug = session.getPlayer();
            try {
                log.info("Выдаем награду игроку " + session.getName() + " за голосование в топе " + vote.getVoteId());

                // Picks a uniformly random reward key for each vote. With three keys, each vote
                // independently has a one-in-three chance of each key.
                String rewardKey = this.voteReward.get(RandomUtils.nextInt(this.voteReward.size()));
                Content reward = contentService.getContent(rewardKey);
                reward.give(session.getId());
                // Stored so trySendPublicMessage can name the last reward in the broadcast.
                deliveryPlayer.setLastGetReward(reward);

                PlayerUtils.playSound(session.getPlayer(), Sound.ENTITY_PLAYER_LEVELUP);

                VoteService voteService = this.voteServices.stream().filter(voteServ -> voteServ.getId() == vote.getVoteId()).findAny().orElse(null);
                // When no loaded vote service matches the vote id, the content has already been
                // given by this point. Only the chat message, the reward time, the experience and
                // the database update are skipped for that vote.
                if (voteService == null) {
                    log.severe("СЕРВИС ВЫДАЧИ НАГРАДЫ НЕ НАЙДЕН! voteId: " + vote.getVoteId());
                    continue;
                }

                String voteName = voteService.getDisplayName();

                session.sendTranslation("votes.вы.проголосовали.топ", "{vote}", voteName, "{reward}", Message.getTranslation(rewardKey, session.getLang()));

                vote.setRewardTime(now);

                deliveryPlayer.giveExperience(1000);

                // The server type is stored as the game type's name, or as NULL when the current
                // server maps to no game type.
                GameType gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME);

                String type = null;
                if (gameType != null) type = gameType.getName();
                String finalType = type;
                // The database write runs off the main thread and uses the captured time and
                // record id, not live state.
                AsyncScheduler.run(() -> {
                    SQL.getJooq().execute("UPDATE `player_vote_time` SET `reward_time`=?,`server_type`=? WHERE `id`=?", now, finalType, vote.getRecordId());
                });
            } catch (Exception e) {
                // A failure is logged, the player gets a short chat notice, and the loop goes on
                // with the next vote.
                log.severe("Ошибка обработки выдачи награды игроку " + session.getName() + " " + vote);
                debug.sendMessage("Ошибка");
                e.printStackTrace();
            }
        }

        // The count is taken before clearing, so it includes votes that failed or were skipped.
        log.info("Выдали игроку " + session.getName() + " награды за " + deliveryPlayer.getNotRewardedVotes().size() + " голосов.");

        deliveryPlayer.getNotRewardedVotes().clear();
    }

    public void trySendPublicMessage(DeliveryPlayer deliveryPlayer) {
        Session session = deliveryPlayer.getSession();

        long time = System.currentTimeMillis();

        // Broadcasts at most once per 300 seconds. If the last send was at t = 0 and a vote comes
        // at t = 120 s, 120 < 300 and nothing is published; at t = 300 s it is published.
        if (TimeUnit.MILLISECONDS.toSeconds(time - lastVotedPublicMessageSentTime) >= 300) {
            lastVotedPublicMessageSentTime = time;
            AsyncScheduler.run(() -> {
                // The payload is the session id, display name and reward name, joined in the order
                // the VOTE_MSG_AUTOMSG subscriber reads them.
                Redis.getJedis().publish(VOTE_REDIS_CHANNELS.VOTE_MSG_AUTOMSG.name,
                        session.getId()
                                + "☭" + session.getDisplayName()
                                + "☭" + deliveryPlayer.getLastGetReward().getName(session.getLang()));
            });
        }
    }

    public VoteService getVoteDataById(int voteId) {
        // Returns null when no loaded vote service has this id.
        return this.voteServices.stream().filter(voteService -> voteService.getId() == voteId).findFirst().orElse(null);
    }

    public void addTop(Location loc) {
        Holo holo = new DefaultHolo(loc, new Message("топ.vote"));
        tops.add(holo);
        // Rewrites the whole "top-loc" list from the current holograms, so the config mirrors the
        // list order.
        this.getConfig().setAndSave("top-loc", tops.stream().map(ClientEntity::getLocation).collect(Collectors.toList()));
        clientEntityService.registerClientEntity(holo);
        this.updateTop();
    }

    public void removeTop(Holo holo) {
        clientEntityService.unregisterClientEntity(holo);
        // Unregisters the hologram before removing it, then saves the remaining locations.
        tops.remove(holo);
        this.getConfig().setAndSave("top-loc", tops.stream().map(ClientEntity::getLocation).collect(Collectors.toList()));
    }

    public void addDelivery(Location loc) {
        NPCDelivery delivery = new NPCDelivery(loc);
        this.deliveries.add(delivery);
        // Persists every NPC location first; the skin is then loaded asynchronously, just as in
        // loadNPC.
        this.getConfig().setAndSave("npc-loc", deliveries.stream().map(DefaultNPC::getLocation).collect(Collectors.toList()));
        AsyncScheduler.run(() -> {
            Skin skin = this.skinService.getSkin(this.skinDelivery);
            delivery.setSkin(skin);
        });
        clientEntityService.registerClientEntity(delivery);
    }

    public void removeDelivery(NPCDelivery delivery) {
        clientEntityService.unregisterClientEntity(delivery);
        this.deliveries.remove(delivery);
        this.getConfig().setAndSave("npc-loc", deliveries.stream().map(DefaultNPC::getLocation).collect(Collectors.toList()));
    }

    public void updateTop() {
        AsyncScheduler.run(() -> {
            // Counts each player's votes since the first day of the current month, because
            // LEFT(NOW(),7) keeps "YYYY-MM" and '-01' is appended to it. Only the ten highest
            // counts are kept.
            Result<Record> records = SQL.getJooq().fetch("SELECT vp.player_id, COUNT(*) as `count_sum`\n" +
                    "FROM `player_vote_time` vp\n" +
                    "WHERE vp.`time` >= CONCAT(LEFT(NOW(),7),'-01')\n" +
                    "GROUP BY `player_id`\n" +
                    "ORDER BY `count_sum` DESC\n" +
                    "LIMIT 10");

            List<TopPos> top = new LinkedList<>();

            records.forEach(record -> {
                top.add(new TopPos(record.get("player_id", int.class), record.get("count_sum", int.class)));
            });

            // Resolves all display names in one call from a lazy Guava view of the player ids.
            Map<Integer, String> names = displayNameService.getDisplayNames(Lists.transform(top, TopPos::getPlayerId));

            // Positions start at 1 and follow the query's descending order, so the largest count
            // gets position 1.
            int i = 1;

            List<Message> lines = new ArrayList<>();
            for (TopPos pos : top) {
                Message line = new Message("line_format_vote", "{player}", names.get(pos.playerId), "{pos}", String.valueOf(i++))
                        .replace("{vote}", lang -> String.valueOf(pos.count));
                lines.add(line);
            }

            Message message = new Message("топ.vote");
            // Each viewer's language translates every line and joins them with newlines into the
            // hologram text.
            message.replace("{players}", lang -> lines.stream().map(line -> line.translate(lang)).collect(Collectors.joining("\n")));

            // Hologram text is set on the main scheduler after the asynchronous query finishes.
            Scheduler.run(() -> this.tops.forEach(holo -> holo.setText(message)));
        });
    }


    public void getVotePlayer(Session session, Consumer<DeliveryPlayer> consumer) {
        session.getMetadata("vote.data", consumer, load -> {
            // The loader builds a DeliveryPlayer from the database off the main thread and passes
            // it to the callback supplied by getMetadata under the "vote.data" key.
            AsyncScheduler.run(() -> load.accept(new DeliveryPlayer(session).loadSync(SQL.getJooq())));
        });
    }

    public List<VoteService> getVoteServices() {
        return this.voteServices;
    }

    // Package-private; onDisable calls it before clearing the NPC list.
    void stopTimers() {
        melodyTimer.cancel();
        deliveries.forEach(NPCDelivery::stopMelodies);
    }

    @AllArgsConstructor
    @Data
    private static class TopPos {
        private int playerId;
        private int count;
    }

    // Parses a duration such as "1d12h30m" into milliseconds
    public long getTimeMillis(String data) throws TimeException {
        // Digits build up until a unit character multiplies them in. For "1d12h30m": 1×86,400,000
        // + 12×3,600,000 + 30×60,000 = 131,400,000 ms.
        long time = 0L;

        char[] chars = data.toCharArray();
        StringBuilder value = new StringBuilder();
        for (char aChar : chars) {
            if (numbers.contains(aChar)) {
                value.append(aChar);
            } else {
                Long type = timeValue.get(aChar);
                if (type == null) {
                    // Rejects any character that is neither a digit nor a known unit, such as
                    // "1x".
                    throw new TimeException();
                }
                if (value.length() == 0) {
                    // Rejects a unit with no number in front of it, such as "d" or "1dh".
                    throw new TimeException();
                }
                time += type * Integer.parseInt(value.toString());
                value = new StringBuilder();
            }
        }

        if (value.length() != 0) {
            // Rejects trailing digits with no unit, such as "5" or "1d5".
            throw new TimeException();
        }

        if (time == 0L) {
            // Rejects a zero total, so both "0d" and the empty string throw.
            throw new TimeException();
        }

        return time;
    }

    public List<String> getEverydayPlayerReward() {
        return this.everydayPlayerReward;
    }

    public List<String> getEverydaySubscriptionReward() {
        return this.everydaySubscriptionReward;
    }

    public long getEverydayRewardCoolDown() {
        // Both cooldowns are fixed at 6 hours (21,600,000 ms) and are not read from config.
        return TimeUnit.HOURS.toMillis(6);
    }

    public long getSubscriptionRewardCoolDown() {
        return TimeUnit.HOURS.toMillis(6);
    }

    boolean isDeliveryItem(Item item) {
        // Only the first metadata value under "delivery-item" is read, as a boolean; an item
        // without that metadata is not a delivery item.
        List<MetadataValue> metadata = item.getMetadata("delivery-item");
        if (metadata.isEmpty()) return false;
        MetadataValue metadataValue = metadata.get(0);
        return (boolean) metadataValue.value();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onItemSpawnEvent(ItemSpawnEvent event) {
        if (isDeliveryItem(event.getEntity())) {
            // At HIGHEST priority, this undoes a cancellation by lower-priority listeners, so
            // delivery items still spawn.
            event.setCancelled(false);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPickupItemEvent(PlayerPickupItemEvent event) {
        Item item = event.getItem();
        if (isDeliveryItem(item)) {
            // Delivery items can never be picked up by players.
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onItemMergeEvent(ItemMergeEvent event) {
        // Cancels the merge when either item is a delivery item, so these items always stay
        // separate entities.
        if (isDeliveryItem(event.getEntity()) || isDeliveryItem(event.getTarget())) {
            event.setCancelled(true);
        }
    }
}
