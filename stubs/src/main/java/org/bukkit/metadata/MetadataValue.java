// Stand-in for the Bukkit API (host server): MetadataValue, a value a plug-in attached to something.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    int asInt();

    long asLong();

    double asDouble();

    boolean asBoolean();

    String asString();

    Plugin getOwningPlugin();

    void invalidate();
}
