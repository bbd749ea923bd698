/*
 * Produces synthetic preview data for the camera tests in three steps. card draws an aligned label
 * at the size the shadow engine uses, with a QR code, a gravure pattern that is sharp or blurred,
 * and the fibre strokes listed for a label. frame places that card in the middle of a camera-sized
 * picture. nv21 encodes the picture in the camera's byte layout. All positions come from the
 * rectangles ShadowCaffeMobile defines, so the card always matches the regions the engine reads.
 */
package com.rensanix.labeltrace.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rensanix.labeltrace.host.ShadowCaffeMobile;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Draws camera frames of a label as the README describes them: a white card with its QR code,
 * gravure and fibres (from labels.json) on a dark background.
 */
class LabelFrames {

    /**
     * The card as the engine aligns it, with the QR code of code and the fibres of the label
     * fibresOf (none if it is not in labels.json).
     */
    static Bitmap card(String code, String fibresOf, boolean sharpGravure) throws Exception {
        // The card has exactly the engine's aligned size, so the QR, gravure and fibre rectangles
        // hold in its own pixels.
        Bitmap card = Bitmap.createBitmap(ShadowCaffeMobile.ALIGN_WIDTH, ShadowCaffeMobile.ALIGN_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        Rect qr = ShadowCaffeMobile.QR;
        // A requested size of 0 by 0 gives the matrix at its natural size, one cell per module.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0);
        // Whole pixels per cell; a 29-cell matrix gets 200 / 29 = 6 px per cell and is 174 px
        // across.
        int module = 200 / matrix.getWidth();
        // Centres the code on the QR rectangle; top does the same for the height.
        int left = qr.centerX() - matrix.getWidth() * module / 2;
        int top = qr.centerY() - matrix.getHeight() * module / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // The paint is still its default black here.
                    canvas.drawRect(left + x * module, top + y * module, left + (x + 1) * module, top + (y + 1) * module, paint);
                }
            }
        }
        Rect gravure = ShadowCaffeMobile.GRAVURE;
        // Sharp gravure is black 4 px bars on an 8 px pitch; blurred gravure is one grey block
        // covering the whole area.
        paint.setColor(sharpGravure ? Color.BLACK : Color.GRAY);
        // In the blurred case the step equals the area's width, so the loop draws once.
        for (int x = gravure.left; x < gravure.right; x += sharpGravure ? 8 : gravure.width()) {
            canvas.drawRect(x, gravure.top, x + (sharpGravure ? 4 : gravure.width()), gravure.bottom, paint);
        }
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        // Unknown labels have no fibres, so only the QR and the gravure are drawn.
        for (JsonElement fibre : fibres(fibresOf)) {
            JsonArray s = fibre.getAsJsonArray();
            Rect area = ShadowCaffeMobile.FIBRES;
            // Each fibre is [x1, y1, x2, y2], measured from the fibre rectangle's top-left corner.
            canvas.drawLine(area.left + s.get(0).getAsInt(), area.top + s.get(1).getAsInt(), area.left + s.get(2).getAsInt(), area.top + s.get(3).getAsInt(), paint);
        }
        return card;
    }

    /**
     * Reads labels.json from the test resources on each call: an array of objects, each with a
     * code and its fibres.
     */
    private static JsonArray fibres(String code) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(LabelFrames.class.getResourceAsStream("/labels.json"), StandardCharsets.UTF_8)) {
            for (JsonElement label : new JsonParser().parse(reader).getAsJsonArray()) {
                if (label.getAsJsonObject().get("code").getAsString().equals(code)) {
                    return label.getAsJsonObject().getAsJsonArray("fibres");
                }
            }
        }
        // A code not in the file, such as "none", gives no fibres.
        return new JsonArray();
    }

    /**
     * A width x height frame, dark grey, with the card (if any) scaled to three quarters.
     */
    static Bitmap frame(Bitmap card, int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(40, 40, 40));
        if (card != null) {
            // The card takes three quarters of its own width at a 640 px wide frame and scales
            // with the frame; integer maths runs left to right, so a 400 px card in a 1280 px
            // frame gives 400 * 3 / 4 = 300, then 300 * 1280 / 640 = 600.
            int w = card.getWidth() * 3 / 4 * width / 640;
            // The height follows from the card's aspect ratio.
            int h = w * card.getHeight() / card.getWidth();
            // Centres the card; a null card leaves only the dark background, which the
            // failing-frame test uses.
            Rect box = new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            // Filtering smooths the scaled card instead of leaving jagged edges.
            canvas.drawBitmap(card, null, box, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return frame;
    }

    /**
     * The frame as the camera delivers it: NV21, a Y plane then V and U for each 2x2 block.
     */
    static byte[] nv21(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        // A Y byte for every pixel plus one V and U pair for every 2x2 block, so width and height
        // must be even.
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int r = Color.red(p);
                int g = Color.green(p);
                int b = Color.blue(p);
                // Luma with BT.601 weights: a white pixel gives 255 and the dark grey background
                // gives 40.
                data[y * width + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    // Chroma rows are width bytes long, holding width / 2 pairs; x is even, so the
                    // pair for a block starts at x. For width 4 and height 2, pixel (2, 0) gives 8
                    // + 0 + 2 = 10.
                    int uv = width * height + (y / 2) * width + x;
                    // V is stored before U, the order NV21 uses; both are centred on 128, so grey
                    // pixels give 128.
                    data[uv] = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    data[uv + 1] = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        }
        return data;
    }

    private static int clamp(double value) {
        // Rounds to the nearest integer and keeps the result within 0 to 255 before it is narrowed
        // to a byte.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
