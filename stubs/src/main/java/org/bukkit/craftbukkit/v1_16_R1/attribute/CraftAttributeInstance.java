// Stand-in for CraftBukkit 1.16.1 (host server): CraftAttributeInstance, an attribute's base value.
package org.bukkit.craftbukkit.v1_16_R1.attribute;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class CraftAttributeInstance implements AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public CraftAttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return baseValue;
    }

    @Override
    public void setBaseValue(double value) {
        baseValue = value;
    }

    @Override
    public double getValue() {
        // Returns the base value unchanged, while Bukkit applies the attribute's modifiers.
        return baseValue;
    }

    @Override
    public double getDefaultValue() {
        return attribute.getDefaultValue();
    }
}
