// Stand-in for the Bukkit API (host server): EventException, a handler failed.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable throwable) {
        super(throwable);
    }

    public EventException(String message) {
        super(message);
    }

    public EventException(Throwable cause, String message) {
        super(message, cause);
    }
}
