// Stand-in for ua.lokha:jediswrapper (not served by any registry): a jedis pipeline on a pooled
// connection; close() sends what is queued and gives the connection back.
package ua.lokha.jediswrapper;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

public class JedisPipeline implements AutoCloseable {
    private final Jedis jedis;
    private final Pipeline pipeline;

    JedisPipeline(Jedis jedis) {
        this.jedis = jedis;
        this.pipeline = jedis.pipelined();
    }

    public Response<String> get(String key) {
        return pipeline.get(key);
    }

    public Response<String> setex(String key, int seconds, String value) {
        return pipeline.setex(key, seconds, value);
    }

    public void sync() {
        pipeline.sync();
    }

    @Override
    public void close() {
        try {
            pipeline.close();
        } finally {
            jedis.close();
        }
    }
}
