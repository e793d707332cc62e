/*
 * Hooks Bukkit's HandlerList internals by reflection, so that each listener added to or removed
 * from an event's handler slots is logged with its plugin and the current count of distinct
 * registered listeners. init replaces the static allLists field with a ForwardingArrayList and
 * hooks each existing HandlerList's priority slots. The replacement list's add hooks each
 * HandlerList added later. Each slot list is swapped for a ForwardingArrayList whose add and
 * remove trigger the log. getListenerCount reads the allLists field that init stores, so init must
 * run first.
 */
package net.drasavel.bukkit.service.statistic.analyzer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.drasavel.core.util.MyObject;
import net.drasavel.core.util.Try;

import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.RegisteredListener;

/**
 * Расширенный логгер при регистрации/удаление Listener'ов,
 * выводит, какой Listener удалили/зарегистрировали
 */
public class ListenerRegisterAutoReporter {

    private static final Logger log = Logger.getLogger(ListenerRegisterAutoReporter.class.getName());

    private ArrayList<HandlerList> allLists;

    public void init() {
        allLists = addHandlerListHook();
    }

    private ArrayList<HandlerList> addHandlerListHook() {
        MyObject wrap = MyObject.wrap(HandlerList.class);

        ArrayList<HandlerList> allLists = (ArrayList<HandlerList>) wrap.getField("allLists").getObject();
        // If allLists is already hooked, the labeled block lets a second init skip the re-wrapping
        // and return the existing list.
        next:
        {
            // Хук на поле allLists уже установлен
            if (allLists instanceof ForwardingArrayList) {
                break next;
            }

            for (HandlerList list : allLists) {
                Try.ignore(() -> addHandlerSlotHook(list));
            }

            // Existing lists are hooked before the field swap, and HandlerLists created after it
            // get their hooks through the overridden add.
            wrap.setField("allLists", allLists = new ForwardingArrayList<HandlerList>(allLists) {
                @Override
                public boolean add(HandlerList handlerList) {
                    Try.ignore(() -> addHandlerSlotHook(handlerList));
                    return super.add(handlerList);
                }
            });
        }
        return allLists;
    }

    private void addHandlerSlotHook(HandlerList handlerList) {
        EnumMap<EventPriority, ArrayList<RegisteredListener>> handlerslots = (EnumMap<EventPriority, ArrayList<RegisteredListener>>)
                MyObject.wrap(handlerList).getField("handlerslots").getObject();

        for (EventPriority priority : EventPriority.values()) {
            ArrayList<RegisteredListener> registeredListeners = handlerslots.get(priority);

            // Хук на этот слот ещё не установлен
            if (!(registeredListeners instanceof ForwardingArrayList)) {
                handlerslots.put(priority, new ForwardingArrayList<RegisteredListener>(registeredListeners) {
                    @Override
                    public boolean add(RegisteredListener listener) {
                        // Logging happens after the add, so the reported count includes the new
                        // listener.
                        boolean result = super.add(listener);

                        Try.ignore(() -> notifyNewListener(listener));

                        return result;
                    }

                    @Override
                    public boolean remove(Object o) {
                        boolean result = super.remove(o);

                        // Only successful removals are logged, so removing an absent listener
                        // produces no message.
                        if (result) {
                            Try.ignore(() -> notifyRemoveListener((RegisteredListener) o));
                        }
                        return result;
                    }
                });
            }
        }
    }

    private void notifyNewListener(RegisteredListener listener) {
        log.warning("В HandlerList event'a добавлен Listener " + listener.getListener() + " от плагина " +
                listener.getPlugin().getName() + ", всего сейчас зарегистрировано " + getListenerCount() + " Listener'ов");
    }

    private void notifyRemoveListener(RegisteredListener listener) {
        log.warning("Из HandlerList event'a от был удален Listener " + listener.getListener() + " от плагина " +
                listener.getPlugin().getName() + ", всего сейчас зарегистрировано " + getListenerCount() + " Listener'ов");
    }

    /**
     * Maps each HandlerList to its handlerslots map, read by reflection once. The slot hooks
     * replace entries inside that same map object, so cached maps still see later hooks.
     */
    private final Map<HandlerList, EnumMap<EventPriority, ArrayList<RegisteredListener>>> cache = new HashMap<>();

    // отсюда будет точное число всех зарегистрированных (уникальных) Listener'ов
    private long getListenerCount() {
        // Counts distinct listener objects across all events and priorities; for example, one
        // listener handling three events at two priorities counts once.
        return allLists.stream()
                .flatMap(value -> cache.computeIfAbsent(value,
                        handlerList -> (EnumMap<EventPriority, ArrayList<RegisteredListener>>)
                                MyObject.wrap(handlerList).getField("handlerslots").getObject())
                        .values().stream()
                )
                .flatMap(Collection::stream)
                .map(RegisteredListener::getListener)
                .distinct()
                .count();
    }
}
