// Stand-in for the Bukkit API (host server): HandlerList, the handlers of one event class by priority.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static ArrayList<HandlerList> allLists = new ArrayList<>();
    private volatile RegisteredListener[] handlers = null;
    private final EnumMap<EventPriority, ArrayList<RegisteredListener>> handlerslots;

    public HandlerList() {
        handlerslots = new EnumMap<>(EventPriority.class);
        for (EventPriority priority : EventPriority.values()) {
            handlerslots.put(priority, new ArrayList<>());
        }
        synchronized (allLists) {
            allLists.add(this);
        }
    }

    public static void bakeAll() {
        synchronized (allLists) {
            for (HandlerList list : allLists) {
                list.bake();
            }
        }
    }

    public static void unregisterAll() {
        synchronized (allLists) {
            for (HandlerList list : allLists) {
                synchronized (list) {
                    for (List<RegisteredListener> slot : list.handlerslots.values()) {
                        slot.clear();
                    }
                    list.handlers = null;
                }
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (allLists) {
            for (HandlerList list : allLists) {
                list.unregister(plugin);
            }
        }
    }

    public static void unregisterAll(Listener listener) {
        synchronized (allLists) {
            for (HandlerList list : allLists) {
                list.unregister(listener);
            }
        }
    }

    public synchronized void register(RegisteredListener listener) {
        if (handlerslots.get(listener.getPriority()).contains(listener)) {
            throw new IllegalStateException("This listener is already registered to priority "
                    + listener.getPriority());
        }
        handlers = null;
        handlerslots.get(listener.getPriority()).add(listener);
    }

    public void registerAll(Iterable<RegisteredListener> listeners) {
        for (RegisteredListener listener : listeners) {
            register(listener);
        }
    }

    public synchronized void unregister(RegisteredListener listener) {
        if (handlerslots.get(listener.getPriority()).remove(listener)) {
            handlers = null;
        }
    }

    public synchronized void unregister(Plugin plugin) {
        for (List<RegisteredListener> slot : handlerslots.values()) {
            for (RegisteredListener listener : new ArrayList<>(slot)) {
                if (listener.getPlugin().equals(plugin)) {
                    slot.remove(listener);
                    handlers = null;
                }
            }
        }
    }

    public synchronized void unregister(Listener listener) {
        for (List<RegisteredListener> slot : handlerslots.values()) {
            for (RegisteredListener registered : new ArrayList<>(slot)) {
                if (registered.getListener().equals(listener)) {
                    slot.remove(registered);
                    handlers = null;
                }
            }
        }
    }

    public synchronized void bake() {
        if (handlers != null) {
            return;
        }
        List<RegisteredListener> entries = new ArrayList<>();
        for (EventPriority priority : EventPriority.values()) {
            entries.addAll(handlerslots.get(priority));
        }
        handlers = entries.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] handlers;
        while ((handlers = this.handlers) == null) {
            bake();
        }
        return handlers;
    }

    public static ArrayList<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        ArrayList<RegisteredListener> listeners = new ArrayList<>();
        synchronized (allLists) {
            for (HandlerList list : allLists) {
                for (RegisteredListener listener : list.getRegisteredListeners()) {
                    if (listener.getPlugin().equals(plugin)) {
                        listeners.add(listener);
                    }
                }
            }
        }
        return listeners;
    }

    public static ArrayList<HandlerList> getHandlerLists() {
        synchronized (allLists) {
            return new ArrayList<>(allLists);
        }
    }
}
