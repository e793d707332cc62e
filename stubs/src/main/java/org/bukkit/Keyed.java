// Stand-in for the Bukkit API (host server): Keyed, a thing with a namespaced key.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
