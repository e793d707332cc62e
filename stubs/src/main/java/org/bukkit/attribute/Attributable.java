// Stand-in for the Bukkit API (host server): Attributable, something with attributes.
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}
