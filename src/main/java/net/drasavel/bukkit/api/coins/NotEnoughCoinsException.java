/*
 * Unchecked exception, so callers need not declare it; it adds only the two standard constructors.
 */
package net.drasavel.bukkit.api.coins;

public class NotEnoughCoinsException extends RuntimeException {
    @SuppressWarnings("unused")
    public NotEnoughCoinsException() {
    }

    @SuppressWarnings("unused")
    public NotEnoughCoinsException(String message) {
        super(message);
    }
}
