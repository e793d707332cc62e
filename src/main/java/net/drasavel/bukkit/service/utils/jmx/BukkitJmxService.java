/*
 * Registers the server's metric beans with the platform MBean server once Spring has injected this
 * bean, each under its own net.drasavel.jmx type name. Netty event loop metrics are optional: any
 * failure obtaining or wrapping the loop group is logged as a warning, and the remaining beans are
 * still registered. Connections is both an event listener and a bean, so it is registered for
 * server events before being exposed.
 */
package net.drasavel.bukkit.service.utils.jmx;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.EpollEventLoopGroup;

import java.lang.management.ManagementFactory;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.service.jmx.ScheduledExecutorServiceMetrics;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BukkitJmxService {

    private static final Logger log = Logger.getLogger(BukkitJmxService.class.getName());
    @Autowired
    private JmxNMS jmxNMS;

    @PostConstruct
    public void init() {
        // TPS starts its own per-tick timer when constructed.
        registerMBean(new TPS(), "net.drasavel.jmx:type=TPS");
        registerMBean(new Online(), "net.drasavel.jmx:type=Online");
        registerMBean(new Worlds(), "net.drasavel.jmx:type=Worlds");
        registerMBean(new Chunks(), "net.drasavel.jmx:type=Chunks");
        registerMBean(new Entities(), "net.drasavel.jmx:type=Entities");
        registerMBean(new RuPlayers(), "net.drasavel.jmx:type=RuPlayers");
        registerMBean(new EnPlayers(), "net.drasavel.jmx:type=EnPlayers");
        registerMBean(new AvgPing(), "net.drasavel.jmx:type=AvgPing");

        try {
            // Only the logged message depends on the group type; the same metrics wrapper is
            // registered either way.
            EventLoopGroup eventLoopGroup = jmxNMS.getEventLoopGroup();
            if (eventLoopGroup instanceof EpollEventLoopGroup) {
                log.info("Добавляем jmx netty epoll");
            } else {
                log.info("Добавляем jmx netty default");
            }
            registerMBean(new ScheduledExecutorServiceMetrics(eventLoopGroup), "net.drasavel.jmx:type=WorkerEventLoopGroup");
        } catch (Exception e) {
            log.warning("Отключены метрики netty из-за ошибки " + e.getClass().getName() + ": " + e.getMessage());
        }

        Connections connections = new Connections();
        BukkitUtils.registerEvents(connections);
        registerMBean(connections, "net.drasavel.jmx:type=Connections");
    }


    /**
     * Errors such as a duplicate or malformed name are logged and swallowed, so one failed bean
     * does not stop the others.
     */
    public void registerMBean(Object object, String name) {
        try {
            log.info("Регистрируем MBean " + name + " " + object);
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName oname = new ObjectName(name);
            mbs.registerMBean(object, oname);
        } catch (Exception e) {
            log.info("Ошибка регистрации jmx бина " + name);
            e.printStackTrace();
        }

    }
}
