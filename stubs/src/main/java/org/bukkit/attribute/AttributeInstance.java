// Stand-in for the Bukkit API (host server): AttributeInstance, one attribute's base and final value.
package org.bukkit.attribute;

public interface AttributeInstance {
    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    double getValue();

    double getDefaultValue();
}
