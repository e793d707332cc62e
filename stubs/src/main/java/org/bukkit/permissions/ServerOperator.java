// Stand-in for the Bukkit API (host server): ServerOperator, something that may be a server operator.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
