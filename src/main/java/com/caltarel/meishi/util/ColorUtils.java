/*
 * Multiplies the alpha byte of an ARGB int by a 0–255 factor and classifies colors by their alpha.
 */
package com.caltarel.meishi.util;

public class ColorUtils {
    public static int applyAlpha(int color, int alpha) {
        if (alpha != 255) {
            // Other factors are first mapped to 0–256, so factor 128 on alpha 255 gives 129*255>>8
            // = 128.
            if (alpha == 0)
                color &= 0xffffff;
            else
                color = ((alpha + (alpha >> 7)) * (color >>> 24) >> 8 << 24) | (color & 0xffffff);
        }
        return color;
    }

    public static int classifyAlpha(int color) {
        int alpha = color >>> 24;
        if (alpha == 255)
            return -1;
        if (alpha == 0)
            return -2;
        return -3;

    }
}
