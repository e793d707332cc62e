/*
 * Supplies the netty event loop group that BukkitJmxService wraps in metrics.
 */
package net.drasavel.bukkit.service.utils.jmx;

import io.netty.channel.EventLoopGroup;

import net.drasavel.bukkit.api.VersionDependent;

@VersionDependent
public interface JmxNMS {

    EventLoopGroup getEventLoopGroup();
}
