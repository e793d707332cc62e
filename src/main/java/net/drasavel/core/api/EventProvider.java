package net.drasavel.core.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.maxim724.event.api.method.Subscribe;

/**
 * A synchronous event bus: {@link #publish(Object)} calls, on the publishing thread, every
 * {@link Subscribe} method whose parameter accepts the event, LOWEST priority first. A subscriber
 * that throws is logged and the others still run.
 */
public final class EventProvider {
    private static final Logger log = Logger.getLogger(EventProvider.class.getName());

    private volatile List<Subscriber> subscribers = List.of();

    /** Registers every {@link Subscribe} method of the object's class and its superclasses. */
    public synchronized void register(Object listener) {
        List<Subscriber> list = new ArrayList<>(subscribers);
        Set<String> seen = new HashSet<>();
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                // a method overridden in a subclass is registered once
                if (subscribe == null || !seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    continue;
                }
                if (method.getParameterCount() != 1) {
                    throw new IllegalArgumentException("Метод " + method + " с @Subscribe должен иметь один параметр");
                }
                method.setAccessible(true);
                list.add(new Subscriber(listener, method, subscribe.priority().ordinal()));
            }
        }
        // stable: equal priorities keep the registration order
        list.sort(Comparator.comparingInt(Subscriber::priority));
        subscribers = List.copyOf(list);
    }

    public void publish(Object event) {
        for (Subscriber subscriber : subscribers) {
            if (!subscriber.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                subscriber.method.invoke(subscriber.listener, event);
            } catch (InvocationTargetException e) {
                log.log(Level.SEVERE, "Ошибка в обработчике " + subscriber.method + " события " + event, e.getCause());
            } catch (ReflectiveOperationException | RuntimeException e) {
                log.log(Level.SEVERE, "Ошибка в обработчике " + subscriber.method + " события " + event, e);
            }
        }
    }

    private record Subscriber(Object listener, Method method, int priority) {
    }
}
