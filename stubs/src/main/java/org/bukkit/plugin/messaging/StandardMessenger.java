// Stand-in for the Bukkit API (host server): StandardMessenger, keeps the registered plug-in channels.
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {
    private final Map<Plugin, Set<String>> outgoing = new HashMap<>();
    private final Map<Plugin, Map<String, PluginMessageListener>> incoming = new HashMap<>();

    @Override
    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // Bukkit validates and corrects the channel name and rejects reserved channels. This stub
        // stores any string as given, null included.
        outgoing.computeIfAbsent(plugin, p -> new HashSet<>()).add(channel);
    }

    @Override
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.remove(plugin);
    }

    @Override
    public synchronized void registerIncomingPluginChannel(Plugin plugin, String channel,
            PluginMessageListener listener) {
        incoming.computeIfAbsent(plugin, p -> new HashMap<>()).put(channel, listener);
    }

    @Override
    public synchronized void unregisterIncomingPluginChannel(Plugin plugin) {
        incoming.remove(plugin);
    }

    @Override
    public synchronized boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.getOrDefault(plugin, Set.of()).contains(channel);
    }

    @Override
    public synchronized Set<String> getOutgoingChannels(Plugin plugin) {
        return new HashSet<>(outgoing.getOrDefault(plugin, Set.of()));
    }
}
