/*
 * Checked exception that carries an optional message and adds no state or behaviour.
 */
package net.drasavel.bukkit.service.delivery;

public class TimeException extends Exception {
    public TimeException() {
    }

    public TimeException(String message) {
        super(message);
    }
}
