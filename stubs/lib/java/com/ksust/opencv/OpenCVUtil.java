package com.ksust.opencv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the OpenCV helper library. resizeSuitableBitmap scales src into dst and measures
 * dst's sharpness as the variance of the Laplacian of its grey values: 0 when that variance reaches
 * the threshold, 1 when the image is too blurred (or src is missing).
 */
public class OpenCVUtil {

    public static int resizeSuitableBitmap(Bitmap src, Bitmap dst, double threshold) {
        if (src == null || dst == null) {
            return 1;
        }
        new Canvas(dst).drawBitmap(src, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return laplacianVariance(dst) >= threshold ? 0 : 1;
    }

    private static double laplacianVariance(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000;
        }
        return laplacianVariance(pixels, width, height);
    }

    /**
     * The variance of the 4-neighbour Laplacian of width x height grey values.
     */
    public static double laplacianVariance(int[] grey, int width, int height) {
        double sum = 0;
        double sumSquares = 0;
        int n = 0;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                int lap = grey[i - 1] + grey[i + 1] + grey[i - width] + grey[i + width] - 4 * grey[i];
                sum += lap;
                sumSquares += (double) lap * lap;
                n++;
            }
        }
        if (n == 0) {
            return 0;
        }
        double mean = sum / n;
        return sumSquares / n - mean * mean;
    }
}
