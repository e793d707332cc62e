// Stand-in for ua.lokha:jediswrapper (not served by any registry): the Redis calls the plug-in
// makes, handed on to a jedis pool. Each subscription listens on its own connection and thread.
package ua.lokha.jediswrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

/**
 * Takes a pooled connection for each call and closes it afterwards. Pipelines and subscriptions
 * are the exception: they keep their connection until the pipeline is closed or the subscription
 * ends. subscribe waits at most five seconds for the server's first confirmation or for its thread
 * to end, and then returns whether or not either happened.
 */
public class JedisWrapper {
    private static final Logger log = Logger.getLogger(JedisWrapper.class.getName());

    private final JedisPool pool;
    private final Map<JedisPubSubListener, List<JedisPubSub>> subscriptions = new ConcurrentHashMap<>();

    public JedisWrapper(JedisPool pool) {
        this.pool = pool;
    }

    public long publish(String channel, String message) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.publish(channel, message);
        }
    }

    public String get(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.get(key);
        }
    }

    public String setex(String key, int seconds, String value) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.setex(key, seconds, value);
        }
    }

    public JedisPipeline pipelined() {
        return new JedisPipeline(pool.getResource());
    }

    /**
     * Listens on the channels from a new thread; returns once the subscription is active. The
     * listener runs on that thread; what it throws is logged.
     */
    public JedisPubSubListener subscribe(JedisPubSubListener listener, String... channels) {
        CountDownLatch subscribed = new CountDownLatch(1);
        JedisPubSub pubSub = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                try {
                    listener.onMessage(channel, message);
                } catch (Throwable e) {
                    log.log(Level.SEVERE, "Ошибка в обработчике канала " + channel + ": " + message, e);
                }
            }

            @Override
            public void onSubscribe(String channel, int subscribedChannels) {
                subscribed.countDown();
            }
        };
        subscriptions.computeIfAbsent(listener, key -> new CopyOnWriteArrayList<>()).add(pubSub);
        Thread thread = new Thread(() -> {
            try (Jedis jedis = pool.getResource()) {
                jedis.subscribe(pubSub, channels);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Подписка на " + String.join(", ", channels) + " прервана", e);
            } finally {
                subscribed.countDown();
            }
        }, "JedisWrapper-" + String.join(",", channels));
        thread.setDaemon(true);
        thread.start();
        try {
            subscribed.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return listener;
    }

    /** Ends every subscription of the listener. */
    public void unsubscribe(JedisPubSubListener listener) {
        List<JedisPubSub> pubSubs = subscriptions.remove(listener);
        if (pubSubs != null) {
            for (JedisPubSub pubSub : pubSubs) {
                if (pubSub.isSubscribed()) {
                    pubSub.unsubscribe();
                }
            }
        }
    }
}
