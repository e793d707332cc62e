/*
 * Serves friend lists and friend status to the friend GUIs. Friend ids per player come from the
 * player_friend table as a JSON array and are held in a bounded cache. A Redis subscription on
 * "friend.change" drops a cached list on an "update" message and reloads the open friends GUI, or
 * opens that GUI on a "gui" message. Online state and current server are read from Redis keys
 * user:<id>:name and user:<id>:server on an async task, and results go back through callbacks. The
 * GUI classes reach this service through a static instance set at startup.
 */
package net.drasavel.bukkit.service.player.friend;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.SneakyThrows;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.player.friend.gui.IndividualGuiFriend;
import net.drasavel.bukkit.service.player.friend.gui.IndividualGuiFriends;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.SkinService;

import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Response;

import ua.lokha.jediswrapper.JedisPipeline;
import ua.lokha.jediswrapper.JedisPubSubListener;

@Service
public class FriendService extends ConfigurableService {

    @Autowired private PlayerService playerService;
    /**
     * Set on each onEnable; GUI classes built by GuiService read the services through it, so they
     * must not be built before startup has run.
     */
    private static FriendService instance;
    /**
     * Stops a second subscription when onEnable runs again from afterConfigReload.
     */
    private boolean subscribed;

    @Autowired private GuiService guiService;
    @Autowired private SkinService skinService;
    @Autowired private DisplayNameService displayNameService;

    /**
     * Per-player friend id lists, for at most 1,000 players. Each entry is dropped three hours
     * after it was loaded, so a list can be that old unless an update message invalidates it
     * sooner.
     */
    private final Cache<Integer, ArrayList<Integer>> friendCache = CacheBuilder.newBuilder()
            .maximumSize(1_000)
            .expireAfterWrite(3, TimeUnit.HOURS)
            .build();

    @PostConstruct
    public void onEnable() {
        // Registers the paged list and the single friend view under the keys that reloadGui,
        // openGui and GuiItemFriend use.
        guiService.registerGuiPages("friends.gui", IndividualGuiFriends::new);
        guiService.registerGui("friend.gui", IndividualGuiFriend::new);

        instance = this;

        if (subscribed) {
            return;
        }
        subscribed = true;

        // подписываемся на канал
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            // A message is "<player id>☭<request>"; one without a number before the separator, or
            // with no separator, throws here.
            String[] data = message.split("☭");
            int player = Integer.parseInt(data[0]);
            String request = data[1];
            Session session = Session.getSession(player);
            switch (request) {
                case "update":
                    // When this server holds no list for the player there is nothing stale, so the
                    // GUI reload is skipped too.
                    if (friendCache.getIfPresent(player) == null) {
                        return;
                    }
                    friendCache.invalidate(player);
                    if (session != null) {
                        guiService.reloadGui(session, "friends.gui");
                    }
                    break;
                case "gui":
                    // Only players with a session on this server are handled; messages for others
                    // are ignored.
                    if (session != null) {
                        Scheduler.run(() -> guiService.openGui(session, "friends.gui"));
                    }
                    break;
            }
        }, "friend.change");
    }
    @PreDestroy
    public void onDisable() {
        friendCache.invalidateAll();
    }

    @SneakyThrows
    public ArrayList<Integer> getFriends(final int user) {
        // On a cache miss the loader queries the table, and a player without a row gets an empty
        // list that is cached like any other. The returned list is the cached instance itself. A
        // loader failure escapes unchecked through @SneakyThrows.
        return friendCache.get(user, () -> {
            final Record record = SQL.getJooq().fetchOne("SELECT * FROM `player_friend` WHERE `player_id`= ?", user);
            if (record != null) {
                final Gson gson = new Gson();
                return gson.fromJson(record.get("friends", String.class), new TypeToken<ArrayList<Integer>>() {
                }.getType());
            }
            return new ArrayList<>();
        });
    }

    /**
     * Queues one GET per friend in a single pipeline, then after sync keeps the ids whose name key
     * exists. For example, friends [4, 9] with only user:9:name set gives [9]. The callback runs
     * on the async task, and the result order follows the HashMap rather than the input.
     */
    public void getOnlineFriends(ArrayList<Integer> friends, Consumer<ArrayList<Integer>> oFriends) {
        ArrayList<Integer> onlineFriends = new ArrayList<>();
        AsyncScheduler.run(() -> {
            try (JedisPipeline pipeline = Redis.getJedis().pipelined()) {
                Map<Integer, Response<String>> responseMap = new HashMap<>();
                for (int id : friends) {
                    Response<String> name = pipeline.get("user:" + id + ":name");
                    responseMap.put(id, name);
                }
                pipeline.sync();
                for (Map.Entry<Integer, Response<String>> entry : responseMap.entrySet()) {
                    if (entry.getValue().get() != null) {
                        onlineFriends.add(entry.getKey());
                    }
                }
                oFriends.accept(onlineFriends);
            }
        });
    }
    /**
     * Reads user:<id>:server; the callback gets null when the key is absent, and runs on the async
     * task.
     */
    public void getServer(int id, Consumer<String> consumer) {
        AsyncScheduler.run(() -> {
            try (JedisPipeline pipeline = Redis.getJedis().pipelined()) {
                String domain = "user:" + id + ":";
                Response<String> serverName = pipeline.get(domain + "server");
                pipeline.sync();
                consumer.accept(serverName.get());
            }
        });
    }

    /**
     * Clears the cache, then repeats the startup registration; the existing subscription is kept.
     */
    @Override
    public void afterConfigReload() {
        // onDisable only empties the cache, so the subscription stays. onEnable then registers
        // both GUIs again and resets instance, and the subscribed flag stops it from subscribing
        // twice.
        onDisable();
        onEnable();
    }

    public PlayerService getPlayerService() {
        return playerService;
    }

    public static FriendService getInstance() {
        return instance;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public SkinService getSkinService() {
        return skinService;
    }

    public DisplayNameService getDisplayNameService() {
        return displayNameService;
    }
}
