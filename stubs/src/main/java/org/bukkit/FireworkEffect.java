// Stand-in for the 1.8 server API: one firework burst (colours, fade, shape).
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FireworkEffect {
    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    private final boolean flicker;
    private final boolean trail;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final Type type;

    private FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        this.flicker = flicker;
        this.trail = trail;
        this.colors = colors;
        this.fadeColors = fadeColors;
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "FireworkEffect{" + type + ", colors=" + colors + ", fade=" + fadeColors + ", flicker=" + flicker + ", trail=" + trail + "}";
    }

    public static final class Builder {
        private boolean flicker;
        /**
         * No builder method sets trail, so each effect built here has no trail, unlike the API
         * builder, whose trail(boolean) sets it.
         */
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withColor(Color... colors) {
            this.colors.addAll(Arrays.asList(colors));
            return this;
        }

        public Builder withFade(Color... colors) {
            this.fadeColors.addAll(Arrays.asList(colors));
            return this;
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("Firework effect needs at least one colour");
            }
            return new FireworkEffect(flicker, trail, List.copyOf(colors), List.copyOf(fadeColors), type);
        }
    }
}
