// Stand-in for the Bukkit API (host server): Messenger, the plug-in message channels.
package org.bukkit.plugin.messaging;

import java.util.Set;

import org.bukkit.plugin.Plugin;

public interface Messenger {
    void registerOutgoingPluginChannel(Plugin plugin, String channel);

    void unregisterOutgoingPluginChannel(Plugin plugin);

    void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener);

    void unregisterIncomingPluginChannel(Plugin plugin);

    boolean isOutgoingChannelRegistered(Plugin plugin, String channel);

    Set<String> getOutgoingChannels(Plugin plugin);
}
