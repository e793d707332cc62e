// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a network connection.
package net.minecraft.server.v1_12_R1;

import io.netty.channel.Channel;

public class NetworkManager {
    public Channel channel;
}
