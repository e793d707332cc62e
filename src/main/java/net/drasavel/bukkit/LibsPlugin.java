/*
 * Builds the library's shared Spring context when the server plugin starts. Loading the class
 * first runs a reflection workaround that empties the JDK's reflection field filter, so hidden
 * fields such as Field#modifiers become reachable; onEnable stops the server if that failed.
 * Otherwise onEnable stores the static instance, which LibsConfiguration's no-arg constructor
 * reads, and builds the active profiles from the platform, version, server name and base config.
 * It then creates the context and queues an AfterServerStartupEvent. onDisable closes the context
 * and the async scheduler, ignoring errors from each.
 */
package net.drasavel.bukkit;

import com.boydti.fawe.FaweAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import net.drasavel.bukkit.api.PluginConfiguration;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.WorldUtils;
import net.drasavel.core.api.AfterServerStartupEvent;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.EventProviders;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.util.SpringUtils;
import net.drasavel.core.util.Try;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

public class LibsPlugin extends JavaPlugin implements Listener {
    /**
     * Static initializers run in textual order, so this false initializer runs before the static
     * block below; moving the declaration under the block would reset the flag after the block
     * sets it.
     */
    private static boolean fixModifiersExceptionInJava17Complete = false;
    public static Map<String, Object> globalMetadata = new HashMap<>();
    private static final Logger log = Logger.getLogger(LibsPlugin.class.getName());

    static {
        try {
            // The block runs once, when the class loads and before onEnable. SneakyThrows lets
            // checked exceptions escape, and any failure leaves the flag false; one such failure
            // is setAccessible being refused without the add-opens flag named in the message.
            fixModifiersExceptionInJava17();
            fixModifiersExceptionInJava17Complete = true;
            log.info("Фикс с Field#modifiers успешно выполнен.");
        } catch (Exception e) {
            log.severe("Фикс с Field#modifiers не удалось выполнить, добавьте флаг запуска --add-opens java.base/jdk.internal.reflect=ALL-UNNAMED");
        }
    }

    private static LibsPlugin instance;
    private ConfigurableApplicationContext context;

    @Override
    public void onEnable() {
        // Assigned before the context is built because Spring creates LibsConfiguration through
        // its no-arg constructor, which passes getInstance() to PluginConfiguration; assigning it
        // later would hand that constructor null.
        instance = this;

        if (!fixModifiersExceptionInJava17Complete) {
            log.info("Фикс с Field#modifiers не удалось выполнить, выключаем сервер...");
            Bukkit.shutdown();
            // The return keeps the context from being created after shutdown has been requested.
            return;
        }

        try {
            log.info("Created for people by people\n" +
                    "  _________  ____  ___  __  ________  ______\n" +
                    " / ___/ __ \\/ __ \\/ _ \\/  |/  /  _/ |/ / __/\n" +
                    "/ (_ / /_/ / /_/ / // / /|_/ // //    / _/  \n" +
                    "\\___/\\____/\\____/____/_/  /_/___/_/|_/___/");
            List<String> activeProfiles = new LinkedList<>();
            activeProfiles.add("bukkit");
            activeProfiles.add(BukkitUtils.BUKKIT_VERSION_NAME);
            activeProfiles.add(ServerUtils.CURRENT_SERVER_NAME);
            // For example, if the base config lists dev under profiles, the list becomes bukkit,
            // the version name, the server name, dev; with no entry, an empty list is used.
            activeProfiles.addAll(ServerUtils.getBaseConfig().getOrSet("profiles", Collections.emptyList()));

            log.info("Используемые профили: " + activeProfiles);
            context = SpringUtils.createContext(LibsConfiguration.class, getClassLoader(), null, activeProfiles);

            // The event is queued through Scheduler.later with a delay of 1 instead of being
            // published inline.
            Scheduler.later(() -> EventProviders.EVENT_PROVIDER.publish(new AfterServerStartupEvent()), 1);
        } catch (Exception e) {
            // Any exception from the profile lookup or context creation is logged with its stack
            // trace and stops the server.
            log.severe("Ошибка при создании контекста " + getName() + ", выключаем сервер...");
            e.printStackTrace();
            Bukkit.shutdown();
        }
    }

    @Override
    public void onDisable() {
        // context stays null when onEnable returned early or creation threw, so closing is
        // skipped.
        if (context != null) {
            Try.ignore(context::close);
        }

        // Runs whether or not a context existed; Try.ignore swallows failures so disabling still
        // completes.
        Try.ignore(AsyncScheduler::shutdown);
    }

    @SneakyThrows
    private void fixWorldEdit() {
        MethodUtils.invokeStaticMethod(FaweAPI.class, "createQueue", WorldUtils.getDefaultWorld().getName(), true);
    }

    // Очищаем fieldFilterMap, чтобы рефлексия видела скрытые поля (например, Field#modifiers)
    @SneakyThrows
    private static void fixModifiersExceptionInJava17() {
        // getDeclaredFields0 is the private native lookup behind Class#getDeclaredFields. Calling
        // it directly with publicOnly false returns fields without the filtering that hides
        // entries such as fieldFilterMap.
        Method getDeclaredFields0 = Class.class.getDeclaredMethod("getDeclaredFields0", boolean.class);
        getDeclaredFields0.setAccessible(true);
        Class<?> reflectionClass = Class.forName("jdk.internal.reflect.Reflection");
        // The lookup is invoked on the Reflection class itself, so it returns that class's own
        // static fields, including the filter map.
        Field[] unfilteredFields = (Field[]) getDeclaredFields0.invoke(reflectionClass, false);
        for (Field field : unfilteredFields) {
            field.setAccessible(true);
            if (field.getName().equals("fieldFilterMap")) {
                // The field is static, so the receiver is null; after this an empty immutable map
                // means no class has filtered fields. break stops at the single match.
                field.set(null, Map.of());
                break;
            }
        }
    }

    public static LibsPlugin getInstance() {
        return instance;
    }

    public ConfigurableApplicationContext getContext() {
        return context;
    }

    @Configuration
    public static class LibsConfiguration extends PluginConfiguration {
        /**
         * Spring calls this no-arg constructor, which works only because onEnable has already set
         * instance.
         */
        public LibsConfiguration() {
            super(LibsPlugin.getInstance());
        }
    }
}
