// Stand-in for the Bukkit API (host server): Consumer, Bukkit's own one-argument callback.
package org.bukkit.util;

public interface Consumer<T> {
    void accept(T t);
}
