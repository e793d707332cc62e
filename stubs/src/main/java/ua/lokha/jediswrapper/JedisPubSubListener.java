// Stand-in for ua.lokha:jediswrapper (not served by any registry): a Redis channel listener.
package ua.lokha.jediswrapper;

@FunctionalInterface
public interface JedisPubSubListener {
    void onMessage(String channel, String message);
}
