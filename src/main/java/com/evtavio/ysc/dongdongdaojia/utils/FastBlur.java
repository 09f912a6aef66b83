/*
 * Blurs a bitmap with a box filter 2·radius+1 pixels wide. doBlur copies the pixels into an int
 * array. The first blurLines pass averages along each row into a second array. The second pass
 * averages that result along each column back into the first array, which is then written into the
 * bitmap. Each pass slides a running per-channel sum instead of re-adding the whole window.
 */
package com.evtavio.ysc.dongdongdaojia.utils;

import android.graphics.Bitmap;

/**
 * Box blur: a sliding-window average over each row, then over each column.
 */
public class FastBlur {
    public static Bitmap doBlur(Bitmap src, int radius, boolean canReuseInBitmap) {
        // The source is blurred in place only when reuse is asked for and the source is mutable;
        // otherwise the blur works on a mutable ARGB_8888 copy.
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blurLines(pix, tmp, w, h, 1, w, radius);
        // Column pass: len is the height, a step of w moves down one pixel, and each column starts
        // one pixel after the previous one.
        blurLines(tmp, pix, h, w, w, 1, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Blurs `lines` lines of `len` pixels; `step` moves along a line, `lineStep` to the next line. */
    private static void blurLines(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int[] sum = new int[4];
            // Window positions past either end are clamped, so edge pixels count repeatedly; with
            // r=1 at i=0 the window is pixels 0, 0, 1, divided by 3.
            for (int i = -r; i <= r; i++) {
                add(sum, in[base + clamp(i, len) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                // Slides the window one pixel by adding pixel i+r+1 and dropping pixel i-r, so the
                // sum keeps covering 2r+1 pixels.
                add(sum, in[base + clamp(i + r + 1, len) * step], 1);
                add(sum, in[base + clamp(i - r, len) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int p, int sign) {
        sum[0] += sign * (p >>> 24);
        sum[1] += sign * ((p >> 16) & 0xff);
        sum[2] += sign * ((p >> 8) & 0xff);
        sum[3] += sign * (p & 0xff);
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
