/*
 * Returns the server's Netty EventLoopGroup when the v1_12_R1 Spring profile is active. It picks
 * the static holder ServerConnection.b when Epoll is available and the server's af() is true, and
 * ServerConnection.a otherwise. It then reads that holder's private field b by reflection, and it
 * calls c() and casts the result only when that field is true.
 */
package net.drasavel.bukkit.service.utils.jmx;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.Epoll;

import java.lang.reflect.Field;

import net.minecraft.server.v1_12_R1.LazyInitVar;
import net.minecraft.server.v1_12_R1.ServerConnection;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_12_R1")
@Component
public class v1_12_R1_JmxNMS implements JmxNMS {

    private final Field LazyInitVar_b = FieldUtils.getDeclaredField(LazyInitVar.class, "b", true);

    @Override
    public EventLoopGroup getEventLoopGroup() {
        LazyInitVar lazyinitvar;
        if (Epoll.isAvailable() && ((CraftServer) Bukkit.getServer()).getHandle().getServer().af()) {
            lazyinitvar = ServerConnection.b;
        } else {
            lazyinitvar = ServerConnection.a;
        }
        try {
            // A false flag throws IllegalStateException, so callers get an exception instead of a
            // value while the flag is unset.
            boolean initialized = (Boolean) LazyInitVar_b.get(lazyinitvar);
            if (!initialized) {
                throw new IllegalStateException("Netty event loop not init");
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return (EventLoopGroup) lazyinitvar.c();
    }
}
