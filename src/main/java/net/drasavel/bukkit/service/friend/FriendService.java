/*
 * Caches each player's friend list, parsed from a JSON column in player_friend. Online status and
 * current server are looked up asynchronously through Redis "user:<id>:…" keys. Startup registers
 * the friends GUIs and subscribes once to the Redis "friend.change" channel. A message there
 * carries a player id and a request: "update" drops that player's cached list and reloads their
 * friends GUI, and "gui" opens it. onEnable sets the static instance, which exposes the service
 * and its injected collaborators.
 */
package net.drasavel.bukkit.service.friend;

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

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.friend.gui.IndividualGuiFriend;
import net.drasavel.bukkit.service.friend.gui.IndividualGuiFriends;
import net.drasavel.bukkit.service.gui.GuiService;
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
    @Autowired
    private PlayerService playerService;
    private static FriendService instance;
    private boolean subscribed;
    @Autowired
    private GuiService guiService;
    @Autowired
    private SkinService skinService;
    @Autowired
    private DisplayNameService displayNameService;

    /**
     * Holds up to 1000 players, each entry dropped 3 hours after it is loaded. Entries are also
     * invalidated by "update" messages and cleared on disable.
     */
    private final Cache<Integer, ArrayList<Integer>> friendCache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(3, TimeUnit.HOURS)
            .build();

    @PostConstruct
    public void onEnable() {
        // здесь регистрируются GUI
        guiService.registerGuiPages("friends.gui", IndividualGuiFriends::new);
        guiService.registerGui("friend.gui",IndividualGuiFriend::new);
        instance = this;
        // afterConfigReload calls onEnable again. This flag stops a second subscription, while GUI
        // registration and the instance assignment repeat.
        if (subscribed) return;
        subscribed = true;


        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            // The message is split on a separator character: part 0 is the player id and part 1
            // the request. parseInt throws on a non-numeric id.
            String[]data = message.split("☭");
            int player = Integer.parseInt(data[0]);
            String request = data[1];
            Session session = Session.getSession(player);
            switch (request){
                case "update":
                    // Only a player whose list is cached is refreshed; for anyone else there is
                    // nothing to invalidate and no GUI reload.
                    if (friendCache.getIfPresent(player) == null) return;
                    friendCache.invalidate(player);
                    if (session != null) {
                        guiService.reloadGui(session, "friends.gui");
                    }
                    break;
                case "gui": {
                    if (session != null) {
                        // Opening goes through Scheduler.run, while the "update" branch reloads
                        // the GUI directly in the listener callback.
                        Scheduler.run(() -> guiService.openGui(session, "friends.gui"));
                    }
                }
            }

        }, "friend.change");
    }


    @PreDestroy
    public void onDisable() {
        friendCache.invalidateAll();
    }

    @SneakyThrows
    public ArrayList<Integer> getFriends(int user){
        // On a miss, Guava runs the loader and caches its result. A player without a row gets an
        // empty list that is cached too, so later changes show only after invalidation or expiry.
        // Callers receive the cached list instance itself. @SneakyThrows rethrows Guava's checked
        // ExecutionException without declaring it.
        return friendCache.get(user, () -> {
            Record record = SQL.getJooq().fetchOne("SELECT * FROM `player_friend` WHERE `player_id`= ?", user);
            if (record != null) {
                Gson gson = new Gson();
                ArrayList<Integer> friends = gson.fromJson(record.get("friends", String.class), new TypeToken<ArrayList<Integer>>() {
                }.getType());
                return friends;
            } else return new ArrayList<>();
        });
    }

    /**
     * Calls the consumer on an async thread with the ids whose "user:<id>:name" key exists. All
     * GETs go in one pipelined round trip, and an empty input yields an empty list.
     */
    public void getOnlineFriends(ArrayList<Integer> friends ,Consumer<ArrayList<Integer>> oFriends){
        ArrayList<Integer> onlineFriends = new ArrayList<>();

        AsyncScheduler.run (()-> {
            try (JedisPipeline pipeline = Redis.getJedis().pipelined()) {
                Map<Integer, Response<String>> responseMap = new HashMap<>();
                for (int id : friends) {
                    Response<String> name = pipeline.get("user:"+id+":"+"name");
                    responseMap.put(id, name);
                }
                // Must precede Response.get, which Jedis rejects until the pipeline is synced.
                pipeline.sync();
                for (Map.Entry<Integer, Response<String>> entry : responseMap.entrySet()) {
                    if (entry.getValue().get() != null)
                        onlineFriends.add(entry.getKey());
                }
                oFriends.accept(onlineFriends);
            }
        });
    }

    /**
     * Passes the value of "user:<id>:server" to the consumer on an async thread, or null when the
     * key is absent.
     */
    public void getServer (int id, Consumer<String> consumer) {
        AsyncScheduler.run(() -> {
            try (JedisPipeline pipeline = Redis.getJedis().pipelined()) {
                String domain = "user:" + id + ":";
                Response<String> serverName = pipeline.get(domain + "server");
                pipeline.sync();
                consumer.accept(serverName.get());
            }
        });
    }

    @Override
    public void afterConfigReload() {
        // Clears the cache, then re-registers the GUIs; the "friend.change" subscription is kept.
        onDisable();
        onEnable();
    }

    public PlayerService getPlayerService() {
        return playerService;
    }

    /**
     * Null until onEnable has run.
     */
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
