// Stand-in for the Bukkit API (host server): MapPalette, the map colours of Minecraft 1.16 (each base
// colour in four shades) and the nearest-colour match that turns an image into map colour bytes.
package org.bukkit.map;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

public final class MapPalette {

    private static final int[] BASE = {
            0x000000, 0x7FB238, 0xF7E9A3, 0xC7C7C7, 0xFF0000, 0xA0A0FF, 0xA7A7A7, 0x007C00, 0xFFFFFF, 0xA4A8B8,
            0x976D4D, 0x707070, 0x4040FF, 0x8F7748, 0xFFFCF5, 0xD87F33, 0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19,
            0xF27FA5, 0x4C4C4C, 0x999999, 0x4C7F99, 0x7F3FB2, 0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919,
            0xFAEE4D, 0x5CDBD5, 0x4A80FF, 0x00D93A, 0x815631, 0x700200, 0xD1B1A1, 0x9F5224, 0x95576C, 0x706C8A,
            0xBA8524, 0x677535, 0xA04D4E, 0x392923, 0x876B62, 0x575C5C, 0x7A4958, 0x4C3E5C, 0x4C3223, 0x4C522A,
            0x8E3C2E, 0x251610, 0xBD3031, 0x943F61, 0x5C191D, 0x167E86, 0x3A8E8C, 0x562C3E, 0x14B485};
    private static final int[] SHADES = {180, 220, 255, 135};
    private static final Color[] COLORS = new Color[BASE.length * 4];

    static {
        for (int i = 0; i < COLORS.length; i++) {
            Color base = new Color(BASE[i / 4]);
            int shade = SHADES[i % 4];
            COLORS[i] = new Color(base.getRed() * shade / 255, base.getGreen() * shade / 255, base.getBlue() * shade / 255);
        }
    }

    private MapPalette() {
    }

    /** The index of the nearest non-transparent colour; 0 (transparent) for pixels under half alpha. */
    public static byte matchColor(Color color) {
        if (color.getAlpha() < 128) return 0;
        int best = 4;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 4; i < COLORS.length; i++) {
            double distance = distance(color, COLORS[i]);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return (byte) best;
    }

    public static byte[] imageToBytes(Image image) {
        BufferedImage argb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        argb.createGraphics().drawImage(image, 0, 0, null);
        int[] pixels = argb.getRGB(0, 0, argb.getWidth(), argb.getHeight(), null, 0, argb.getWidth());
        byte[] result = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            result[i] = matchColor(new Color(pixels[i], true));
        }
        return result;
    }

    /**
     * Weights squared channel gaps by a fixed 2, 4 and 3; Bukkit scales the red and blue weights
     * by the two colours' mean red, so close calls in matchColor may pick another index.
     */
    private static double distance(Color a, Color b) {
        int red = a.getRed() - b.getRed(), green = a.getGreen() - b.getGreen(), blue = a.getBlue() - b.getBlue();
        return red * red * 2 + green * green * 4 + blue * blue * 3;
    }
}
