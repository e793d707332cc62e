package net.drasavel.bukkit.service.marketing.delivery;

/**
 * Checked exception, so callers must catch or declare it. It holds only an optional message.
 */
public class TimeException extends Exception {

    /**
     * Creates a new instance of <code>TimeException</code> without detail message.
     */
    public TimeException() {
    }


    /**
     * Constructs an instance of <code>TimeException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public TimeException(String msg) {
        super(msg);
    }
}
