// Stand-in for the event library net.maxim724.event (not served by any registry): the order of
// subscribers; the core's EventProviders.EVENT_PROVIDER calls LOWEST first and MONITOR last.
package net.maxim724.event.api;

public enum Priority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
