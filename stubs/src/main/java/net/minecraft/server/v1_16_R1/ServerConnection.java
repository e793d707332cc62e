// Stand-in for Minecraft 1.16.1 server internals (NMS): the network listener's event loops. The stand-in opens no network; the host makes them at start, as the real server does when it binds its port.
package net.minecraft.server.v1_16_R1;

import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.DefaultThreadFactory;

public class ServerConnection {
    public static final LazyInitVar<NioEventLoopGroup> a = new LazyInitVar<>(() -> new NioEventLoopGroup(0, new DefaultThreadFactory("Netty Server IO", true)));
    public static final LazyInitVar<EpollEventLoopGroup> b = new LazyInitVar<>(() -> new EpollEventLoopGroup(0, new DefaultThreadFactory("Netty Epoll Server IO", true)));
}
