/*
 * Java bindings to native code: a static initializer loads two shared libraries when the class is
 * first initialized, and every method here is implemented natively, exchanging bitmaps, int
 * arrays, strings and byte arrays.
 */
package welderen;

import android.graphics.Bitmap;

public class CaffeMobile {
    private static String TAG = "CaffeMobile";

    static {
        // If either library cannot be found, loadLibrary throws UnsatisfiedLinkError and class
        // initialization fails, so none of the native methods can be called.
        System.loadLibrary("opencv_java3");
		    System.loadLibrary("caffe-jni");
    }
    
    public native int SetConfig(float scale, int Input_Mode, int Network_Size, int fast_test);
    public native int LoadPara(String model_folder);
    public native String GetCheckVersion();
    public native String GetModelVersion();
    public native Bitmap GetAlignImg(Bitmap image, int min_size, int image_mode, int align_score);
    public native Bitmap Get_GravureImg();
    public native Bitmap Get_XWSImg();
    public native Bitmap Get_QRImg();
    public native int[] GetAlignImgInfo();
    public native int SetAlignImgInfo(int[] info);
    public native byte[] GetAlignImg_XWS(Bitmap image, int min_size, int image_mode, int align_score, int[] pic_info);
    public native int Release();
}
