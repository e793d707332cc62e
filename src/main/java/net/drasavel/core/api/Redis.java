/*
 * Builds one shared Redis client from base.yml on first use and hands that same instance to every
 * later caller. The double-checked lock on the volatile field means only the first call connects,
 * while later calls just read the field.
 */
package net.drasavel.core.api;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import ua.lokha.jediswrapper.JedisWrapper;

/**
 * Redis from base.yml's {@code redis} section, connected on first use.
 */
public final class Redis {
    private static volatile JedisWrapper jedis;

    private Redis() {
    }

    public static JedisWrapper getJedis() {
        if (jedis == null) {
            synchronized (Redis.class) {
                if (jedis == null) {
                    Config base = ServerUtils.getBaseConfig();
                    JedisPoolConfig poolConfig = new JedisPoolConfig();
                    // every subscription holds a connection
                    poolConfig.setMaxTotal(64);
                    String password = base.getString("redis.password");
                    // An empty or missing password is passed as null so the pool connects without
                    // authenticating; 2000 is the timeout in milliseconds.
                    jedis = new JedisWrapper(new JedisPool(poolConfig, base.getString("redis.host"), base.getInt("redis.port"),
                            2000, password == null || password.isEmpty() ? null : password));
                }
            }
        }
        return jedis;
    }
}
