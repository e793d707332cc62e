package net.drasavel.core.api;

/**
 * Holds the shared event bus.
 */
public final class EventProviders {
    public static final EventProvider EVENT_PROVIDER = new EventProvider();

    private EventProviders() {
    }
}
