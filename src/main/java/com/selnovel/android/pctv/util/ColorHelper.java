/*
 * Splits packed colors into red, green and blue parts, and blends two such triples linearly into
 * an opaque color.
 */
package com.selnovel.android.pctv.util;

import android.graphics.Color;

public class ColorHelper {

    public static int getColorGradient(int[] from, int[] to, float percent) {
        int[] result = new int[3];
        for (int i = 0; i < result.length; i++) {
            // From 0 to 255 at 0.5, 127.5 rounds to 128.
            result[i] = from[i] + Math.round((to[i] - from[i]) * percent);
        }
        return Color.argb(0xff, result[0], result[1], result[2]);
    }

    public static int[] convert(int color) {
        int r = color >> 16 & 255;
        int g = color >> 8 & 255;
        int b = color & 255;
        return new int[]{r, g, b};
    }
}
