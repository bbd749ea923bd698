package com.taobao.android.mnn;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

/**
 * Stand-in for the MNN fibre network runner (obfuscated name a_2). a() makes a runner, a(path)
 * loads the model file, and a(image, out) writes the fibre map of a label image into out: white
 * where a pixel is fibre red (red well above green and blue), black elsewhere. It returns the count
 * of fibre pixels, or -1 without a loaded model.
 */
public class a_2 {

    private boolean loaded;

    public static a_2 a() {
        return new a_2();
    }

    public int a(String modelPath) {
        loaded = new File(modelPath).isFile();
        return loaded ? 0 : -1;
    }

    public int a(Bitmap image, Bitmap out) {
        if (!loaded || image == null || out == null) {
            return -1;
        }
        int width = Math.min(image.getWidth(), out.getWidth());
        int height = Math.min(image.getHeight(), out.getHeight());
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]);
            boolean fibre = r > 120 && r - Math.max(Color.green(pixels[i]), Color.blue(pixels[i])) > 60;
            pixels[i] = fibre ? Color.WHITE : Color.BLACK;
            if (fibre) {
                count++;
            }
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return count;
    }
}
