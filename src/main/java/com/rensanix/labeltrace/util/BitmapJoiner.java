/*
 * Places two bitmaps side by side on a new ARGB_8888 bitmap whose width is the sum of both widths
 * and whose height is the larger height; joining 100x50 with 200x80 gives 300x80, with the unused
 * area under the shorter image left transparent.
 */
package com.rensanix.labeltrace.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 图片的拼接
 */
public class BitmapJoiner {

    private static final String TAG = BitmapJoiner.class.getSimpleName();

    public static Bitmap joinHorizontally(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap bitmap = Bitmap.createBitmap(bitmap1.getWidth() + bitmap2.getWidth(), Math.max(bitmap1.getHeight(), bitmap2.getHeight()), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0, null);
        return bitmap;
    }

}
