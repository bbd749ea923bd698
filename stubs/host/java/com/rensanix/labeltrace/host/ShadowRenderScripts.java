/*
 * Allocation shadows carry the frame from call to call: copyFrom keeps a copy of the bytes,
 * forEach fills the output's pixels, and copyTo writes those pixels out, so forEach must run
 * before copyTo.
 */
package com.rensanix.labeltrace.host;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for RenderScript's YUV-to-RGB intrinsic, which has no engine under Robolectric: just
 * the calls CameraActivity makes, as Robolectric shadows (registered in robolectric.properties).
 * Allocations keep their bytes or pixels on the JVM, and forEach converts the NV21 frame of its
 * input into the output's RGBA pixels.
 */
public class ShadowRenderScripts {

    @Implements(RenderScript.class)
    public static class Context {
        @Implementation
        protected static RenderScript create(android.content.Context context) {
            return Shadow.newInstanceOf(RenderScript.class);
        }
    }

    /**
     * Each factory here returns a new blank Element whatever kind is asked for, unlike Android,
     * which returns an element of the requested kind.
     */
    @Implements(Element.class)
    public static class Elements {
        @Implementation
        protected static Element U8(RenderScript rs) {
            return Shadow.newInstanceOf(Element.class);
        }

        @Implementation
        protected static Element U8_4(RenderScript rs) {
            return Shadow.newInstanceOf(Element.class);
        }

        @Implementation
        protected static Element RGBA_8888(RenderScript rs) {
            return Shadow.newInstanceOf(Element.class);
        }
    }

    @Implements(Type.class)
    public static class Types {
        int x;
        int y;
    }

    @Implements(Type.Builder.class)
    public static class TypeBuilder {
        @RealObject
        Type.Builder real;
        int x;
        int y = 1;

        @Implementation
        protected void __constructor__(RenderScript rs, Element element) {
        }

        @Implementation
        protected Type.Builder setX(int value) {
            x = value;
            return real;
        }

        @Implementation
        protected Type.Builder setY(int value) {
            y = value;
            return real;
        }

        @Implementation
        protected Type create() {
            Type type = Shadow.newInstanceOf(Type.class);
            Types shadow = Shadow.extract(type);
            shadow.x = x;
            shadow.y = y;
            return type;
        }
    }

    @Implements(Allocation.class)
    public static class Allocations {
        int width;
        int height;
        byte[] bytes;
        int[] pixels;

        @Implementation
        protected static Allocation createTyped(RenderScript rs, Type type, int usage) {
            Allocation allocation = Shadow.newInstanceOf(Allocation.class);
            Allocations shadow = Shadow.extract(allocation);
            Types shape = Shadow.extract(type);
            shadow.width = shape.x;
            shadow.height = shape.y;
            return allocation;
        }

        @Implementation
        protected void copyFrom(byte[] data) {
            bytes = data.clone();
        }

        /**
         * This stub checks nothing about the bitmap, unlike Android's Allocation.copyTo(Bitmap),
         * which throws when the bitmap's size or format does not match the allocation.
         */
        @Implementation
        protected void copyTo(Bitmap bitmap) {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class Script {
        Allocations input;

        @Implementation
        protected static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element element) {
            return Shadow.newInstanceOf(ScriptIntrinsicYuvToRGB.class);
        }

        @Implementation
        protected void setInput(Allocation allocation) {
            input = Shadow.extract(allocation);
        }

        /**
         * NV21: a full-size Y plane, then interleaved V and U for each 2x2 block.
         */
        @Implementation
        protected void forEach(Allocation allocation) {
            Allocations out = Shadow.extract(allocation);
            int width = out.width;
            int height = out.height;
            byte[] nv21 = input.bytes;
            out.pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int luma = nv21[y * width + x] & 0xff;
                    int uv = width * height + (y >> 1) * width + (x & ~1);
                    int v = (nv21[uv] & 0xff) - 128;
                    int u = (nv21[uv + 1] & 0xff) - 128;
                    int r = clamp(luma + 1.402 * v);
                    int g = clamp(luma - 0.344 * u - 0.714 * v);
                    int b = clamp(luma + 1.772 * u);
                    out.pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, Math.round(value)));
        }
    }
}
