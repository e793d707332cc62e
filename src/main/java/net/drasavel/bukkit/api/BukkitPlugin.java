/*
 * Base for plugins that each own a Spring context. The final onEnable builds the context from
 * getConfigurationClass and an optional parent, then calls afterContextCreation; any failure logs
 * the error and shuts the server down. The final onDisable runs beforeContextClosing and then
 * closes the context, ignoring close errors.
 */
package net.drasavel.bukkit.api;

import java.util.logging.Logger;

import net.drasavel.core.util.SpringUtils;
import net.drasavel.core.util.Try;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public abstract class BukkitPlugin extends JavaPlugin {
    private static final Logger log = Logger.getLogger(BukkitPlugin.class.getName());

    private ConfigurableApplicationContext context;

    public abstract Class<?> getConfigurationClass();

    @Nullable
    public ApplicationContext getParentContext() {
        return null;
    }

    @Override
    public final void onEnable() {
        try {
            // getParentContext returns null here, so the context is a root unless a subclass
            // overrides it.
            context = SpringUtils.createContext(getConfigurationClass(), getClassLoader(), getParentContext());
            afterContextCreation();
        } catch (Exception e) {
            log.severe("Ошибка при запуске " + getName() + ", выключаем сервер...");
            e.printStackTrace();
            Bukkit.shutdown();
        }
    }

    protected void afterContextCreation() {
    }

    @Override
    public final void onDisable() {
        // This hook runs even when context creation failed and context is null.
        beforeContextClosing();
        if (context != null) {
            Try.ignore(context::close);
        }
    }

    protected void beforeContextClosing() {
    }

    public ConfigurableApplicationContext getContext() {
        return context;
    }
}
