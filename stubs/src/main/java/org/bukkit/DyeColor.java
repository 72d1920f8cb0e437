// Stand-in for the 1.8 server API: the sixteen dye colours.
package org.bukkit;

public enum DyeColor {
    WHITE(0, 0xF0F0F0), ORANGE(1, 0xEB8844), MAGENTA(2, 0xC354CD), LIGHT_BLUE(3, 0x6689D3), YELLOW(4, 0xDECF2A),
    LIME(5, 0x41CD34), PINK(6, 0xD88198), GRAY(7, 0x434343), SILVER(8, 0xABABAB), CYAN(9, 0x287697),
    PURPLE(10, 0x7B2FBE), BLUE(11, 0x253192), BROWN(12, 0x51301A), GREEN(13, 0x3B511A), RED(14, 0xB3312C),
    BLACK(15, 0x1E1B1B);

    private final byte woolData;
    private final Color color;

    DyeColor(int woolData, int rgb) {
        this.woolData = (byte) woolData;
        this.color = Color.fromRGB(rgb);
    }

    public byte getWoolData() {
        return woolData;
    }

    public byte getDyeData() {
        return (byte) (15 - woolData);
    }

    public Color getColor() {
        return color;
    }
}
