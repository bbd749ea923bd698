/*
 * GetAlignImg stores the aligned bitmap in the instance, and the three Get_*Img crops read it, so
 * they return null until an alignment succeeds. Release clears both that bitmap and the loaded
 * flag, so after Release GetAlignImg returns null until LoadPara succeeds again.
 */
package com.rensanix.labeltrace.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import welderen.CaffeMobile;

/**
 * Stand-in for the native recognition engine behind welderen.CaffeMobile, as a Robolectric shadow
 * (registered in robolectric.properties; System.loadLibrary is a no-op in the instrumented class).
 *
 * A label is a light card, three wide by two high, on a darker background. Alignment finds the
 * card's bounding box (pixels brighter than 160), checks its shape and that at least the
 * configured share of it is light, and scales it to ALIGN_WIDTH x ALIGN_HEIGHT. In that aligned
 * image the QR code lies in QR, the gravure in GRAVURE and the fibres in FIBRES. The fibre features
 * are, for each GRID_COLUMNS x GRID_ROWS cell of FIBRES, the count of fibre pixels in the fibre map
 * (at most 127); fewer cells with fibre than the third GetAlignImgInfo value sets err[0] to 1.
 */
@Implements(CaffeMobile.class)
public class ShadowCaffeMobile {

    public static final int ALIGN_WIDTH = 600;
    public static final int ALIGN_HEIGHT = 400;
    public static final Rect QR = new Rect(0, 50, 300, 350);
    public static final Rect GRAVURE = new Rect(320, 30, 580, 180);
    public static final int FIBRE_WIDTH = 260;
    public static final int FIBRE_HEIGHT = 180;
    public static final Rect FIBRES = new Rect(320, 200, 320 + FIBRE_WIDTH, 200 + FIBRE_HEIGHT);
    public static final int GRID_COLUMNS = 20;
    public static final int GRID_ROWS = 12;
    /**
     * The files LoadPara needs in the model folder.
     */
    public static final String[] MODEL_FILES = {"align.caffemodel"};

    private static final int LIGHT = 160;

    private boolean loaded;
    private float lightShare;
    private int minFibreCells;
    private Bitmap aligned;

    @Implementation
    protected int LoadPara(String modelFolder) {
        loaded = true;
        for (String name : MODEL_FILES) {
            loaded &= new File(modelFolder, name).isFile();
        }
        return loaded ? 0 : -1;
    }

    @Implementation
    protected int SetConfig(float scale, int inputMode, int networkSize, int fastTest) {
        lightShare = scale;
        minFibreCells = networkSize;
        return 0;
    }

    @Implementation
    protected String GetCheckVersion() {
        return "stand-in";
    }

    @Implementation
    protected String GetModelVersion() {
        return loaded ? "stand-in" : "none";
    }

    @Implementation
    protected int[] GetAlignImgInfo() {
        return new int[]{ALIGN_WIDTH, ALIGN_HEIGHT, minFibreCells};
    }

    @Implementation
    protected int SetAlignImgInfo(int[] info) {
        return info != null && info.length >= 3 ? 0 : -1;
    }

    @Implementation
    protected Bitmap GetAlignImg(Bitmap image, int width, int height, int alignScore) {
        aligned = null;
        if (!loaded || image == null) {
            return null;
        }
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rows = new int[height];
        int[] columns = new int[width];
        int light = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (luma(pixels[y * width + x]) > LIGHT) {
                    rows[y]++;
                    columns[x]++;
                    light++;
                }
            }
        }
        int top = first(rows, width / 10);
        int bottom = last(rows, width / 10);
        int left = first(columns, height / 10);
        int right = last(columns, height / 10);
        if (top < 0 || left < 0) {
            return null;
        }
        int boxWidth = right - left + 1;
        int boxHeight = bottom - top + 1;
        float ratio = boxWidth / (float) boxHeight;
        if (boxWidth < width / 4 || ratio < 1.2f || ratio > 1.8f || light < lightShare * boxWidth * boxHeight) {
            return null;
        }
        Bitmap card = Bitmap.createBitmap(image, left, top, boxWidth, boxHeight);
        aligned = Bitmap.createScaledBitmap(card, ALIGN_WIDTH, ALIGN_HEIGHT, true);
        return aligned;
    }

    @Implementation
    protected Bitmap Get_GravureImg() {
        return crop(GRAVURE);
    }

    @Implementation
    protected Bitmap Get_QRImg() {
        return crop(QR);
    }

    @Implementation
    protected Bitmap Get_XWSImg() {
        return crop(FIBRES);
    }

    @Implementation
    protected byte[] GetAlignImg_XWS(Bitmap fibreMap, int width, int height, int minCells, int[] err) {
        int cellWidth = FIBRES.width() / GRID_COLUMNS;
        int cellHeight = FIBRES.height() / GRID_ROWS;
        byte[] features = new byte[GRID_COLUMNS * GRID_ROWS];
        int cells = 0;
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int column = 0; column < GRID_COLUMNS; column++) {
                int[] pixels = new int[cellWidth * cellHeight];
                fibreMap.getPixels(pixels, 0, cellWidth, FIBRES.left + column * cellWidth, FIBRES.top + row * cellHeight, cellWidth, cellHeight);
                int count = 0;
                for (int pixel : pixels) {
                    if (luma(pixel) > 127) {
                        count++;
                    }
                }
                features[row * GRID_COLUMNS + column] = (byte) Math.min(127, count);
                if (count >= 3) {
                    cells++;
                }
            }
        }
        err[0] = cells < minCells ? 1 : 0;
        return err[0] == 0 ? features : null;
    }

    @Implementation
    protected int Release() {
        aligned = null;
        loaded = false;
        return 0;
    }

    private Bitmap crop(Rect rect) {
        return aligned == null ? null : Bitmap.createBitmap(aligned, rect.left, rect.top, rect.width(), rect.height());
    }

    private static int luma(int pixel) {
        return (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
    }

    private static int first(int[] counts, int min) {
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] >= min) {
                return i;
            }
        }
        return -1;
    }

    private static int last(int[] counts, int min) {
        for (int i = counts.length - 1; i >= 0; i--) {
            if (counts[i] >= min) {
                return i;
            }
        }
        return -1;
    }
}
