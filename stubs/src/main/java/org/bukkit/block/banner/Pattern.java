// Stand-in for the Bukkit API (host server): Pattern, one coloured layer of a banner.
package org.bukkit.block.banner;

import java.util.Objects;

import org.bukkit.DyeColor;

/**
 * Unlike Bukkit's Pattern, this is not ConfigurationSerializable: it has no serialize method or
 * Map constructor.
 */
public class Pattern {
    private final DyeColor color;
    private final PatternType pattern;

    public Pattern(DyeColor color, PatternType pattern) {
        this.color = color;
        this.pattern = pattern;
    }

    public DyeColor getColor() {
        return color;
    }

    public PatternType getPattern() {
        return pattern;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pattern && ((Pattern) o).color == color && ((Pattern) o).pattern == pattern;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, pattern);
    }
}
