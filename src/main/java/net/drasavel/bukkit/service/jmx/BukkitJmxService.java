/*
 * Builds each metric object and passes it to registerMBean, which registers it under a fixed
 * ObjectName. A failed registration is logged and does not stop the rest. The netty event-loop
 * metric needs JmxNMS and is skipped with a warning if getting the loop group throws. Connections
 * is also registered as an event listener so its counters receive events.
 */
package net.drasavel.bukkit.service.jmx;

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

/**
 * At startup, registers every server metric in the platform MBean server under the
 * net.drasavel.jmx domain.
 */
@Service
public class BukkitJmxService {
    private static final Logger log = Logger.getLogger(BukkitJmxService.class.getName());

    @Autowired
    private JmxNMS jmxNMS;

    /**
     * Runs once after injection, so jmxNMS is already set when the event-loop group is requested.
     */
    @PostConstruct
    public void init() {
        registerMBean(new TPS(), "net.drasavel.jmx:type=TPS");
        registerMBean(new Online(), "net.drasavel.jmx:type=Online");
        registerMBean(new Worlds(), "net.drasavel.jmx:type=Worlds");
        registerMBean(new Chunks(), "net.drasavel.jmx:type=Chunks");
        registerMBean(new Entities(), "net.drasavel.jmx:type=Entities");
        registerMBean(new RuPlayers(), "net.drasavel.jmx:type=RuPlayers");
        registerMBean(new EnPlayers(), "net.drasavel.jmx:type=EnPlayers");
        registerMBean(new AvgPing(), "net.drasavel.jmx:type=AvgPing");
        try {
            EventLoopGroup eventLoopGroup = jmxNMS.getEventLoopGroup();
            // The epoll check only changes the log line; both kinds of group are wrapped in the
            // same metric.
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
        // Without this listener registration, the Connections counters would never increase.
        BukkitUtils.registerEvents(connections);
        registerMBean(connections, "net.drasavel.jmx:type=Connections");
    }

    /**
     * A name already registered makes registerMBean throw inside the try, which is logged and
     * printed rather than propagated to init.
     */
    public void registerMBean(Object object, String name) {
        try {
            log.info("Регистрируем MBean " + name + " " + object);

            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

            mbs.registerMBean(object, new ObjectName(name));
        } catch (Exception e) {
            log.info("Ошибка регистрации jmx бина " + name);
            e.printStackTrace();
        }
    }
}
