/*
 * Returns the server's Netty EventLoopGroup when the v1_16_R1 Spring profile is active. It chooses
 * ServerConnection.b when Epoll is available and the server's k() is true, and ServerConnection.a
 * otherwise. It then reads that LazyInitVar's private field a by reflection and throws
 * IllegalStateException while the field is non-null. Otherwise it returns the result of a() cast
 * to EventLoopGroup.
 */
package net.drasavel.bukkit.service.utils.jmx;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.Epoll;

import java.lang.reflect.Field;

import net.minecraft.server.v1_16_R1.LazyInitVar;
import net.minecraft.server.v1_16_R1.ServerConnection;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_16_R1")
@Component
public class v1_16_R1_JmxNMS implements JmxNMS {

    /**
     * Looked up once per bean with forced access, so the private field can be read on every call.
     */
    private final Field lazyInitVarSupplier = FieldUtils.getDeclaredField(LazyInitVar.class, "a", true);

    @Override
    public EventLoopGroup getEventLoopGroup() {
        LazyInitVar<? extends EventLoopGroup> lazyInitVar;
        if (Epoll.isAvailable() && ((CraftServer) Bukkit.getServer()).getHandle().getServer().k()) {
            lazyInitVar = ServerConnection.b;
        } else {
            lazyInitVar = ServerConnection.a;
        }
        try {
            // the supplier is still present until the value has been created
            Object supplier = lazyInitVarSupplier.get(lazyInitVar);
            if (supplier != null) {
                throw new IllegalStateException("Netty event loop not init");
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return (EventLoopGroup) lazyInitVar.a();
    }
}
