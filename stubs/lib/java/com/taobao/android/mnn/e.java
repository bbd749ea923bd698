package com.taobao.android.mnn;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.Detector;

import java.io.File;

/**
 * Stand-in for the MNN QR extraction network runner (obfuscated name e). a() makes a runner,
 * a(path) loads the model file, and a(crop) finds the QR symbol in the crop (zxing's detector on
 * the crop binarised at its mean brightness) and returns it redrawn square and clean, four pixels
 * a module with a four-module quiet zone; null when the crop holds no QR symbol or no model is
 * loaded.
 */
public class e {

    private static final int MODULE = 4;
    private static final int QUIET = 4;

    private boolean loaded;

    public static e a() {
        return new e();
    }

    public int a(String modelPath) {
        loaded = new File(modelPath).isFile();
        return loaded ? 0 : -1;
    }

    public Bitmap a(Bitmap crop) {
        if (!loaded || crop == null) {
            return null;
        }
        int width = crop.getWidth();
        int height = crop.getHeight();
        int[] pixels = new int[width * height];
        crop.getPixels(pixels, 0, width, 0, 0, width, height);
        long sum = 0;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000;
            sum += pixels[i];
        }
        long mean = sum / pixels.length;
        BitMatrix matrix = new BitMatrix(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] < mean) {
                    matrix.set(x, y);
                }
            }
        }
        BitMatrix bits;
        try {
            bits = new Detector(matrix).detect().getBits();
        } catch (NotFoundException | FormatException ex) {
            return null;
        }
        int size = (bits.getWidth() + 2 * QUIET) * MODULE;
        int[] out = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int mx = x / MODULE - QUIET;
                int my = y / MODULE - QUIET;
                boolean dark = mx >= 0 && my >= 0 && mx < bits.getWidth() && my < bits.getHeight() && bits.get(mx, my);
                out[y * size + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(out, size, size, Bitmap.Config.ARGB_8888);
    }
}
