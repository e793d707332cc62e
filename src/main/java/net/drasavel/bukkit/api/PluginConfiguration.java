/*
 * Serves as the Spring base configuration for Bukkit plugins. It exposes the plugin as a Platform
 * bean and registers a ServiceCommand once it is constructed. As each bean is post-processed, it
 * hooks that bean into Bukkit, ProtocolLib or the core event provider according to the bean's type
 * and annotations. Processing the first bean also triggers eager creation of the beans marked
 * InitBeforeAll.
 */
package net.drasavel.bukkit.api;

import com.comphenix.protocol.events.PacketListener;

import java.util.Arrays;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.AutoRegister;
import net.drasavel.core.api.EventProviders;
import net.drasavel.core.api.InitBeforeAll;
import net.drasavel.core.api.Platform;
import net.maxim724.event.api.method.Subscribe;

import org.bukkit.command.Command;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

/**
 * Base Spring configuration. It scans net.drasavel packages and, as a bean post-processor, wires
 * each bean into Bukkit before its init callbacks run.
 */
@ComponentScan("net.drasavel*")
public abstract class PluginConfiguration implements BeanPostProcessor {
    private final Plugin plugin;

    @Autowired
    private ConfigurableApplicationContext context;

    public PluginConfiguration(Plugin plugin) {
        this.plugin = plugin;
    }

    @Bean
    public Platform platform() {
        return new BukkitPlatform(plugin);
    }

    @Override
    public Object postProcessBeforeInitialization(@NotNull Object bean, @NotNull String beanName) throws BeansException {
        initBeforeAll();

        // A bean annotated AutoRegister with value false is returned untouched; with no
        // annotation, or a value of true, it is registered.
        AutoRegister autoRegister = context.findAnnotationOnBean(beanName, AutoRegister.class);
        if (autoRegister != null && !autoRegister.value()) {
            return bean;
        }

        if (bean instanceof Command) {
            BukkitUtils.registerCommand((Command) bean);
        }

        if (bean instanceof Listener) {
            BukkitUtils.registerEvents((Listener) bean);
        } else if (Arrays.stream(bean.getClass().getDeclaredMethods())
                .anyMatch(method -> method.isAnnotationPresent(EventHandler.class))) {
            // getDeclaredMethods covers only the bean class's own methods. An EventHandler method
            // in a class that is not a Listener is rejected here, and that bean's creation fails.
            throw new IllegalStateException("У бина " + bean + " есть методы с аннотацией @EventHandler, но нет интерфейса Listener.");
        }

        if (bean instanceof PacketListener) {
            BukkitUtils.registerPacketAdapter((PacketListener) bean);
        }

        // Beans with a Subscribe-annotated declared method go to the core event provider, whatever
        // the Bukkit checks above decided.
        if (Arrays.stream(bean.getClass().getDeclaredMethods()).anyMatch(method -> method.isAnnotationPresent(Subscribe.class)))
            EventProviders.EVENT_PROVIDER.register(bean);

        return bean;
    }

    private boolean initBeforeAll = false;

    private synchronized void initBeforeAll() {
        if (initBeforeAll)
            return;

        // The flag is set before the lookup because getBeansWithAnnotation creates beans, which
        // pass through postProcessBeforeInitialization again on the same thread. synchronized is
        // reentrant, so only the early flag stops the recursion.
        initBeforeAll = true;

        // Заранее создаём бины с @InitBeforeAll
        this.context.getBeansWithAnnotation(InitBeforeAll.class);
    }

    @PostConstruct
    public void init(){
        // The command is named service- plus the lowercased plugin name, so a plugin named Shop
        // gets service-shop.
        BukkitUtils.registerCommand(new ServiceCommand(plugin.getDescription().getName().toLowerCase(), this.context));
    }
}
