/*
 * Checks that EventProvider calls the subscribers of a published event by priority: LOWEST first,
 * then the default, then MONITOR, across objects registered in either order. An exception thrown
 * by one subscriber must not keep the later ones from running. Subscribers of another event type
 * must not be called.
 */
package net.drasavel.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.maxim724.event.api.Priority;
import net.maxim724.event.api.method.Subscribe;

import org.junit.jupiter.api.Test;

class EventProviderTest {
    /**
     * Inner classes are not static, so their subscribers write into this test instance's list.
     */
    private final List<String> calls = new ArrayList<>();

    class Late {
        @Subscribe(priority = Priority.MONITOR)
        public void on(ServiceReloadEvent event) {
            calls.add("monitor");
        }
    }

    class Early {
        @Subscribe(priority = Priority.LOWEST)
        public void on(ServiceReloadEvent event) {
            calls.add("lowest");
        }

        @Subscribe
        public void fails(ServiceReloadEvent event) {
            calls.add("normal");
            // The throw shows that the MONITOR subscriber still runs after a failing one.
            throw new IllegalStateException("broken subscriber");
        }

        @Subscribe
        public void other(AfterServerStartupEvent event) {
            calls.add("other event");
        }
    }

    @Test
    void subscribersRunLowestFirstAndAFailureStopsNoOther() {
        EventProvider bus = new EventProvider();
        // Late is registered first, so the expected order cannot come from registration order.
        bus.register(new Late());
        bus.register(new Early());

        bus.publish(new ServiceReloadEvent(() -> { }));

        assertEquals(List.of("lowest", "normal", "monitor"), calls);
    }
}
