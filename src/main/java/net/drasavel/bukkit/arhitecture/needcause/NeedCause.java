/*
 * Abstract condition holding a cause label; subclasses implement the check in isPerform.
 */
package net.drasavel.bukkit.arhitecture.needcause;

public abstract class NeedCause {

    private String cause;

    public NeedCause(String cause) {
        this.cause = cause;
    }

    public abstract boolean isPerform(Object ...data);
}
