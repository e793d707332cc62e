// Stand-in for Minecraft 1.16.1 server internals (NMS): a player's network connection.
package net.minecraft.server.v1_16_R1;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

/**
 * The stand-in has no network: the channel is an in-memory netty channel that keeps what is written to it.
 */
public class NetworkManager {
    public Channel channel = new EmbeddedChannel();
}
