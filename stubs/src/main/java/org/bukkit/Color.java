// Stand-in for the 1.8 server API: an RGB colour (leather armour, fireworks).
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color BLACK = fromRGB(0x000000);
    public static final Color RED = fromRGB(0xFF0000);
    public static final Color LIME = fromRGB(0x00FF00);
    public static final Color BLUE = fromRGB(0x0000FF);
    public static final Color YELLOW = fromRGB(0xFFFF00);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) {
            throw new IllegalArgumentException("Extraneous data in: " + rgb);
        }
        return new Color(rgb);
    }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) >> 8 != 0) {
            throw new IllegalArgumentException("Colour component out of range: " + red + "," + green + "," + blue);
        }
        return new Color(red << 16 | green << 8 | blue);
    }

    public int asRGB() {
        return rgb;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).rgb == rgb;
    }

    @Override
    public int hashCode() {
        // Just the RGB value here; Bukkit's Color XORs it with Color.class.hashCode().
        return rgb;
    }

    @Override
    public String toString() {
        return "Color:[rgb0x" + Integer.toHexString(rgb).toUpperCase() + "]";
    }
}
