// Stand-in for the Bukkit API (host server): SimplePluginManager, keeps plug-ins, runs events, holds permissions.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class SimplePluginManager implements PluginManager {
    private final Server server;
    private final SimpleCommandMap commandMap;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Plugin> lookupNames = new HashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();
    private final Map<Boolean, Set<Permission>> defaultPerms = new HashMap<>();
    private final Map<String, Map<Permissible, Boolean>> permSubs = new HashMap<>();
    private final Map<Boolean, Map<Permissible, Boolean>> defSubs = new HashMap<>();

    public SimplePluginManager(Server instance, SimpleCommandMap commandMap) {
        this.server = instance;
        this.commandMap = commandMap;
        // Bukkit's manager creates no loader here: the server registers loaders through
        // registerInterface, and each plug-in's own loader is used. This stub always goes through
        // this one JavaPluginLoader.
        this.loader = new JavaPluginLoader(instance);
        defaultPerms.put(true, new LinkedHashSet<>());
        defaultPerms.put(false, new LinkedHashSet<>());
    }

    public JavaPluginLoader getLoader() {
        return loader;
    }

    /**
     * Bukkit adds plug-ins only while loading them from files and has no such public method. Here
     * nothing checks for duplicates: a second plug-in whose lowercased name matches replaces the
     * first in lookupNames, while both stay in plugins.
     */
    public synchronized void addPlugin(Plugin plugin) {
        plugins.add(plugin);
        lookupNames.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return lookupNames.get(name.replace(' ', '_').toLowerCase(Locale.ROOT));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        // Before enabling, Bukkit registers the commands listed in the plug-in's description with
        // the command map. This stub does not, so commandMap gains no commands here.
        if (!plugin.isEnabled()) {
            loader.enablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            loader.disablePlugin(plugin);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred (in the plugin loader) while disabling "
                    + plugin.getDescription().getFullName(), ex);
        }
        // Bukkit also unregisters the plug-in's services and guards each of these cleanup steps
        // with its own catch. Here only the loader call is guarded, so an exception from the
        // scheduler, HandlerList or messenger skips the steps after it.
        server.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
        server.getMessenger().unregisterIncomingPluginChannel(plugin);
        server.getMessenger().unregisterOutgoingPluginChannel(plugin);
    }

    @Override
    public void clearPlugins() {
        synchronized (this) {
            disablePlugins();
            plugins.clear();
            lookupNames.clear();
            HandlerList.unregisterAll();
            permissions.clear();
            defaultPerms.get(true).clear();
            defaultPerms.get(false).clear();
        }
    }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous()) {
            if (server.isPrimaryThread()) {
                throw new IllegalStateException(event.getEventName()
                        + " cannot be triggered asynchronously from primary server thread.");
            }
        } else if (!server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (Throwable ex) {
                Throwable cause = ex instanceof EventException && ex.getCause() != null ? ex.getCause() : ex;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), cause);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid "
                        + "EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = params[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (target, event) -> {
                if (!eventClass.isAssignableFrom(event.getClass())) {
                    return;
                }
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            getEventListeners(eventClass).register(new RegisteredListener(listener, executor, handler.priority(),
                    plugin, handler.ignoreCancelled()));
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + event + " while not enabled");
        }
        getEventListeners(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    private HandlerList getEventListeners(Class<? extends Event> type) {
        for (Class<?> clazz = type; clazz != null && Event.class.isAssignableFrom(clazz); clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new IllegalPluginAccessException("Error while registering listener for event type "
                        + type + ": " + e);
            }
        }
        throw new IllegalPluginAccessException("Unable to find handler list for event " + type.getName()
                + ". Static getHandlerList method required!");
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public void addPermission(Permission perm) {
        String name = perm.getName().toLowerCase(Locale.ROOT);
        if (permissions.containsKey(name)) {
            throw new IllegalArgumentException("The permission " + name + " is already defined!");
        }
        permissions.put(name, perm);
        calculatePermissionDefault(perm);
    }

    @Override
    public Set<Permission> getDefaultPermissions(boolean op) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(defaultPerms.get(op)));
    }

    @Override
    public void removePermission(Permission perm) {
        removePermission(perm.getName());
    }

    @Override
    public void removePermission(String name) {
        Permission removed = permissions.remove(name.toLowerCase(Locale.ROOT));
        if (removed != null) {
            defaultPerms.get(true).remove(removed);
            defaultPerms.get(false).remove(removed);
        }
    }

    @Override
    public void recalculatePermissionDefaults(Permission perm) {
        if (perm != null && permissions.containsKey(perm.getName().toLowerCase(Locale.ROOT))) {
            defaultPerms.get(true).remove(perm);
            defaultPerms.get(false).remove(perm);
            calculatePermissionDefault(perm);
        }
    }

    private void calculatePermissionDefault(Permission perm) {
        if (perm.getDefault() == PermissionDefault.OP || perm.getDefault() == PermissionDefault.TRUE) {
            defaultPerms.get(true).add(perm);
            dirtyPermissibles(true);
        }
        if (perm.getDefault() == PermissionDefault.NOT_OP || perm.getDefault() == PermissionDefault.TRUE) {
            defaultPerms.get(false).add(perm);
            dirtyPermissibles(false);
        }
    }

    private void dirtyPermissibles(boolean op) {
        for (Permissible p : getDefaultPermSubscriptions(op)) {
            p.recalculatePermissions();
        }
    }

    @Override
    public synchronized void subscribeToPermission(String permission, Permissible permissible) {
        permSubs.computeIfAbsent(permission.toLowerCase(Locale.ROOT), k -> new WeakHashMap<>()).put(permissible, true);
    }

    @Override
    public synchronized void unsubscribeFromPermission(String permission, Permissible permissible) {
        Map<Permissible, Boolean> map = permSubs.get(permission.toLowerCase(Locale.ROOT));
        if (map != null) {
            map.remove(permissible);
        }
    }

    @Override
    public synchronized Set<Permissible> getPermissionSubscriptions(String permission) {
        Map<Permissible, Boolean> map = permSubs.get(permission.toLowerCase(Locale.ROOT));
        return map == null ? Set.of() : new HashSet<>(map.keySet());
    }

    @Override
    public synchronized void subscribeToDefaultPerms(boolean op, Permissible permissible) {
        defSubs.computeIfAbsent(op, k -> new WeakHashMap<>()).put(permissible, true);
    }

    @Override
    public synchronized void unsubscribeFromDefaultPerms(boolean op, Permissible permissible) {
        Map<Permissible, Boolean> map = defSubs.get(op);
        if (map != null) {
            map.remove(permissible);
        }
    }

    @Override
    public synchronized Set<Permissible> getDefaultPermSubscriptions(boolean op) {
        Map<Permissible, Boolean> map = defSubs.get(op);
        return map == null ? Set.of() : new HashSet<>(map.keySet());
    }

    @Override
    public Set<Permission> getPermissions() {
        return new HashSet<>(permissions.values());
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }
}
