// Stand-in for the Bukkit API (host server): FireworkEffect and its builder.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FireworkEffect {
    public enum Type {
        BALL,
        BALL_LARGE,
        STAR,
        BURST,
        CREEPER
    }

    private final boolean flicker;
    private final boolean trail;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final Type type;

    FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        this.flicker = flicker;
        this.trail = trail;
        this.colors = colors;
        this.fadeColors = fadeColors;
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasFlicker() {
        return flicker;
    }

    public boolean hasTrail() {
        return trail;
    }

    public List<Color> getColors() {
        return colors;
    }

    public List<Color> getFadeColors() {
        return fadeColors;
    }

    public Type getType() {
        return type;
    }

    public static final class Builder {
        private boolean flicker;
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        Builder() {
        }

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withFlicker() {
            return flicker(true);
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder withTrail() {
            return trail(true);
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        /**
         * Null entries are accepted here and only fail later, as a NullPointerException from
         * List.copyOf in build(), unlike Bukkit, which rejects a null colour at once with
         * IllegalArgumentException.
         */
        public Builder withColor(Color... colors) {
            this.colors.addAll(Arrays.asList(colors));
            return this;
        }

        /**
         * An element that is not a Color fails here with ClassCastException from the cast, unlike
         * Bukkit, which throws IllegalArgumentException for it.
         */
        public Builder withColor(Iterable<?> colors) {
            colors.forEach(color -> this.colors.add((Color) color));
            return this;
        }

        public Builder withFade(Color... colors) {
            fadeColors.addAll(Arrays.asList(colors));
            return this;
        }

        public Builder withFade(Iterable<?> colors) {
            colors.forEach(color -> fadeColors.add((Color) color));
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("Cannot make FireworkEffect without any color");
            }
            return new FireworkEffect(flicker, trail, List.copyOf(colors), List.copyOf(fadeColors), type);
        }
    }
}
