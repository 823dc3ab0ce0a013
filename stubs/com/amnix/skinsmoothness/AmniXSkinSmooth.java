/*
 * Stand-in for the AmniX skin smoothing library (no registry here serves it). Levels run from 0
 * (nothing) to 1000 (strongest). Smoothing is a local-statistics (Lee) filter over the pixels as
 * they were when initSdk ran; whitening lifts each channel along a log curve.
 */
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

public class AmniXSkinSmooth {
    private static final AmniXSkinSmooth INSTANCE = new AmniXSkinSmooth();
    private int[] pixels;
    private int[] source;
    private int width;
    private int height;

    public static AmniXSkinSmooth getInstance() {
        return INSTANCE;
    }

    public void storeBitmap(Bitmap bitmap, boolean recycle) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (recycle) {
            bitmap.recycle();
        }
    }

    public void initSdk() {
        source = pixels.clone();
    }

    public void unInitSdk() {
        source = null;
    }

    public void startFullBeauty(float smoothLevel, float whiteLevel) {
        startSkinSmoothness(smoothLevel);
        startSkinWhiteness(whiteLevel);
    }

    public void startSkinSmoothness(float level) {
        float noise = (level / 1000f * 40f) * (level / 1000f * 40f);
        int radius = Math.max(2, Math.min(width, height) / 100);
        for (int shift = 0; shift <= 16; shift += 8) {
            float[] x = new float[pixels.length];
            float[] x2 = new float[pixels.length];
            for (int i = 0; i < x.length; i++) {
                x[i] = (source[i] >> shift) & 0xff;
                x2[i] = x[i] * x[i];
            }
            float[] mean = boxMean(x, radius);
            float[] mean2 = boxMean(x2, radius);
            for (int i = 0; i < x.length; i++) {
                float var = Math.max(0, mean2[i] - mean[i] * mean[i]);
                float k = var + noise == 0 ? 1 : var / (var + noise);
                int v = Math.round(mean[i] + k * (x[i] - mean[i]));
                pixels[i] = (pixels[i] & ~(0xff << shift)) | (Math.min(255, Math.max(0, v)) << shift);
            }
        }
    }

    public void startSkinWhiteness(float level) {
        if (level <= 0) {
            return;
        }
        double beta = 1 + level / 100.0;
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = (int) Math.round(255 * Math.log(v / 255.0 * (beta - 1) + 1) / Math.log(beta));
        }
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000) | curve[(c >> 16) & 0xff] << 16 | curve[(c >> 8) & 0xff] << 8 | curve[c & 0xff];
        }
    }

    public Bitmap getBitmapAndFree() {
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        pixels = null;
        return bitmap;
    }

    /** The mean over a (2r+1) square window, clipped at the borders: rows, then columns. */
    private float[] boxMean(float[] in, int r) {
        float[] rows = new float[in.length];
        float[] out = new float[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float sum = 0;
                int lo = Math.max(0, x - r), hi = Math.min(width - 1, x + r);
                for (int xx = lo; xx <= hi; xx++) {
                    sum += in[y * width + xx];
                }
                rows[y * width + x] = sum / (hi - lo + 1);
            }
        }
        for (int y = 0; y < height; y++) {
            int lo = Math.max(0, y - r), hi = Math.min(height - 1, y + r);
            for (int x = 0; x < width; x++) {
                float sum = 0;
                for (int yy = lo; yy <= hi; yy++) {
                    sum += rows[yy * width + x];
                }
                out[y * width + x] = sum / (hi - lo + 1);
            }
        }
        return out;
    }
}
