/*
 * Drives the legacy android.hardware.Camera for a live preview. openCamera picks a camera by
 * facing and closes any camera already open. onSurfaceChanged then attaches the preview target,
 * chooses preview and picture sizes, sets the display orientation, queues reusable frame buffers,
 * starts preview with the torch on and requests focus. calculateTransform crops and scales the
 * preview view to the camera's aspect ratio once a camera is open. A MotionDetector created in the
 * constructor calls autoFocus when the phone moves, and release stops both the detector and the
 * camera.
 */
package com.rensanix.labeltrace.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();


    /**
     * hal 中，摄像机预览图片大小
     */
    public int previewWidth;
    public int previewHeight;
    private TextureView textureView;        // 预览界面
    private Camera.PreviewCallback previewCallback;
    private Camera camera;
    /**
     * Set by openCamera to the opened camera's info; updateDisplayOrientation and toggleFlash read
     * it, so they need a successful open first.
     */
    public Camera.CameraInfo cameraInfo;
    /**
     * Clockwise preview rotation in degrees, set by updateDisplayOrientation and read by
     * calculateTransform to decide whether to swap width and height.
     */
    public int displayOrientation = 0;
    /**
     * Static, so a single array is shared by every instance and replaced on each configureCamera
     * call.
     */
    public static byte[] previewBuffer;
    /**
     * Buffers queued for setPreviewCallbackWithBuffer; kept so later startPreview calls reuse them
     * instead of allocating new ones.
     */
    private List<byte[]> callbackBuffers = new ArrayList<>();
    private Context context;
    private MotionDetector motionDetector;
    private CameraCallback callback;
    private int counter = 0;

    private SurfaceView surfaceView;        // 预览界面


    /**
     * 构造函数
     */
    public CameraManager(Context context, TextureView textureView, Camera.PreviewCallback previewCallback) {
        this.context = context;
        this.textureView = textureView;
        this.previewCallback = previewCallback;
        // The detector starts listening immediately, so autoFocus may be called before a camera is
        // open; autoFocus does nothing in that case.
        motionDetector = new MotionDetector(context, this);

    }

    /**
     * On any camera error the device is released, which also stops the motion detector, so
     * openCamera must be called again before preview can resume.
     */
    private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            Logger.logError(TAG, "相机错误：" + error + " " + camera);
            release();
        }
    };

    public boolean flashOn = false;

    /**
     * 设置照相机参数
     */
    private void configureCamera(int width, int height) {
        final Camera.Parameters cameraParams = camera.getParameters();
        List<Camera.Size> validSizes = cameraParams.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = camera.getParameters().getSupportedPictureSizes();

        // 从大到小找第一个宽度不小于 2160 的图片尺寸
        Camera.Size pictureSize = null;
        // Scans from the last listed size backwards and keeps the first one at least 2160 wide;
        // which size that is depends on the order the driver lists them, and with no match the
        // picture size stays unchanged.
        for (int i = pictureSizes.size() - 1; i >= 0; i--) {
            Camera.Size candidate = pictureSizes.get(i);
            if (candidate.width >= 2160) {
                pictureSize = candidate;
                break;
            }
        }

        // 从小到大找第一个宽度不小于 1280 的预览尺寸
        Camera.Size previewSize = null;
        Camera.Size candidate;
        // Scans from the first listed preview size and keeps the first one at least 1280 wide;
        // with no match the current preview size stays.
        for (int i=0; i<validSizes.size(); i++) {
            candidate = validSizes.get(i);
            if (candidate.width >= 1280) {
                previewSize = candidate;
                break;
            }
        }

        // The width and height arguments are only logged and do not affect which sizes are chosen.
        if (previewSize != null) {
            Logger.logInfo(TAG, String.format("设置和最终预览大小：%d X %d,%d X %d",
                    width, height, previewSize.width, previewSize.height));
            cameraParams.setPreviewSize(previewSize.width, previewSize.height);
        }
        if (pictureSize != null) {
            Logger.logInfo(TAG, String.format("设置和最终图片预览大小：%d X %d,%d X %d",
                    width, height, pictureSize.width, pictureSize.height));
            cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
        }
        Logger.logError(TAG, "configureCamera: "
                + previewWidth * previewHeight * ImageFormat.getBitsPerPixel(cameraParams.getPreviewFormat()));

        previewBuffer = new byte[previewWidth * previewHeight * ImageFormat.getBitsPerPixel(cameraParams.getPreviewFormat())];

        // Both sizes are applied in one setParameters call, and only after that is the display
        // orientation computed.
        camera.setParameters(cameraParams);

        //根据手机方向,计算displayOrientation
        updateDisplayOrientation();

    }

    public void startPreview() {
        if (camera != null) {
            // With a buffer-based callback, frames are delivered only into buffers queued with
            // addCallbackBuffer, so they must be queued before preview starts.
            camera.setPreviewCallbackWithBuffer(previewCallback);
            Camera.Parameters cameraParams = camera.getParameters();
            Camera.Size size = camera.getParameters().getPreviewSize();

            if (callbackBuffers.size() > 0) {
                for (byte[] buffer : callbackBuffers) {
                    camera.addCallbackBuffer(buffer);
                    Logger.logDebug(TAG, "addBuffer cache: " + buffer.length + " addr:" + buffer);
                }

            } else {
                for (int i = 0; i < 3; i++) {
                    // One frame's size is width × height × bits per pixel / 8; a 1280x720 frame in
                    // NV21 at 12 bits per pixel needs 1382400 bytes, and three buffers are queued.
                    byte[] buffer = new byte[size.width * size.height * ImageFormat.getBitsPerPixel(cameraParams.getPreviewFormat()) / 8];
                    callbackBuffers.add(buffer);
                    camera.addCallbackBuffer(buffer);
                    Logger.logDebug(TAG, "addBuffer: " + buffer.length + " addr:" + buffer);
                }
            }
            // 闪光灯目前为常开状态
            Camera.Parameters parameters = camera.getParameters();
            // The torch is switched on only when the mode reads off; a camera without flash
            // reports null, which fails the equals check and leaves the parameters untouched.
            if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
            camera.startPreview();

        }

    }

    /**
     * 打开相机
     */
    @SuppressWarnings("deprecation")
    public void openCamera(int cameraId) {
        // Any open camera is released first, which sets camera to null so the search below runs.
        if (null != camera) {
            release();
        }

        if (null == camera) {
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                // cameraId is compared with CameraInfo.facing, so callers pass a facing constant
                // such as CAMERA_FACING_BACK, not a device index; the first match wins, and with
                // no match camera stays null and no callback fires.
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == cameraId) {
                        camera = Camera.open(i);
                        camera.setErrorCallback(errorCallback);
                        this.cameraInfo = cameraInfo;
                        break;
                    }
                }
            } catch (Exception e) {
                // Camera.open throws when the device is busy or unavailable; the failure is passed
                // on to the callback only if one is set.
                Logger.logException(TAG, "摄像头开启失败！！！", e);
                if (callback != null) {
                    callback.onOpenFailed();
                }
            }
        }
    }


    /**
     * 预览界面大小有变
     */
    public void onSurfaceChanged(int width, int height) {
        Logger.logDebug("surfacechange", "surfaceChanged: ");

        // With no open camera the surface change is ignored, so openCamera must run before the
        // surface is ready for preview to start.
        if (null != camera) {
            try {
                // A SurfaceView, when set, takes priority over the TextureView as the preview
                // target.
                if (surfaceView != null) {//有surfaceView
                    camera.setPreviewDisplay(surfaceView.getHolder());
                } else {
                    camera.setPreviewTexture(textureView.getSurfaceTexture());
                }

            } catch (IOException e) {
                // A failed attach is only printed, and configuration and preview still go ahead.
                e.printStackTrace();
            }
            // Parameters must be set before preview starts, and focus is requested only once
            // preview is running.
            configureCamera(width, height);
            startPreview();
            autoFocus();

            if (callback != null) {
                callback.onPreviewReady();
            }
        }
    }

    /**
     * 计算预览界面的裁剪、缩放信息
     */
    public boolean calculateTransform(boolean useSurfaceView, int previewWidth, int previewHeight) {
        // The previewWidth and previewHeight parameters are the view's size and hide the fields of
        // the same name; the result is false when no camera is open or the chosen view is null.
        if (null == camera) {
            Logger.logError(TAG, "calculateTransform 还未打开相机");
            return false;
        }

        // 获取裁剪、缩放后的范围
        Camera.Size cameraSize = camera.getParameters().getPreviewSize();
        int width, height;
        // At 90 or 270 degrees the frame is shown rotated, so its width and height are swapped
        // before comparing it with the view.
        if (displayOrientation == 90 || displayOrientation == 270) {
            width = cameraSize.height;
            height = cameraSize.width;
        } else {
            width = cameraSize.width;
            height = cameraSize.height;
        }
        float cameraRatio = (float) width / height;
        float viewRatio = (float) previewWidth / previewHeight;
        float sx = 1, sy = 1, dx = 0, dy = 0;
        // Center crop: the view axis that is relatively short is enlarged so the stretched frame
        // regains its shape. A 1280x720 preview at 90 degrees gives 720/1280 = 0.5625, and a
        // 1080x1800 view gives 0.6, so sy = 0.6 / 0.5625 ≈ 1.067 and dy = (1800 - 1920) / 2 = -60,
        // trimming 60 pixels from the top and bottom.
        if (viewRatio < cameraRatio) {
            sx = cameraRatio / viewRatio;
        } else {
            sy = viewRatio / cameraRatio;
        }
        dx = (previewWidth - previewWidth * sx) / 2;
        dy = (previewHeight - previewHeight * sy) / 2;

        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        matrix.postTranslate(dx, dy);

        if (useSurfaceView) {
            if (null != surfaceView) {
                // The matrix values are copied into the view's translation and scale properties,
                // because SurfaceView has no setTransform.
                float[] m = new float[9];
                matrix.getValues(m);
                surfaceView.setTranslationX(m[Matrix.MTRANS_X]);
                surfaceView.setTranslationY(m[Matrix.MTRANS_Y]);
                surfaceView.setScaleX(m[Matrix.MSCALE_X]);
                surfaceView.setScaleY(m[Matrix.MSCALE_Y]);
                surfaceView.invalidate();
            } else {
                Logger.logError(TAG, "calculateTransform surfaceView is null");
                return false;
            }
        } else {
            if (null != textureView) {
                textureView.setTransform(matrix);
            } else {
                Logger.logError(TAG, "calculateTransform textureView is null");
                return false;
            }
        }

        return true;
    }

    public void release() {
        if (motionDetector != null) {
            motionDetector.stop();
        }

        if (null != camera) {
            // The callback is cleared before stopping so no frame reaches it during release, and
            // camera is nulled so the other methods treat the camera as closed.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 显示方向
     */
    public void updateDisplayOrientation() {
        // context must be an Activity, since the rotation comes from its window manager, and
        // camera and cameraInfo must already be set by openCamera.
        int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // 根据前后摄像头设置不同的旋转角度
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Examples: a back camera mounted at 90 with the screen at rotation 0 gives (90 - 0 +
            // 360) % 360 = 90; a front camera at 270 gives 270, then 360 - 270 = 90, which undoes
            // the preview's mirroring.
            displayOrientation = (cameraInfo.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360; // compensate the mirror
        } else { // back-facing
            displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
        Logger.logError(TAG, "旋转角度:" + displayOrientation);
    }

    /**
     * 对焦
     */
    private boolean autoFocusReady = true;

    public void autoFocus() {
        final long startTime = System.currentTimeMillis();
        // autoFocusReady stays false while a request is pending, so motion events arriving
        // meanwhile are dropped; it is reset in the callback or when the call throws, for example
        // when preview is not running.
        if (null != camera && autoFocusReady) {
            try {
                autoFocusReady = false;
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera c) {
                        if (success) {
                            Logger.logInfo(TAG, "onAutoFocus succeed...");
                            long endTime = System.currentTimeMillis();
                            Logger.logInfo(TAG, "onAutoFocus time..." + (endTime - startTime));
                        } else {
                            Logger.logError(TAG, "onAutoFocus failed...");
                        }

                        autoFocusReady = true;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                autoFocusReady = true;
            }

        }

    }

    /**
     * 切换闪光灯
     */
    public boolean toggleFlash() {
        // Needs an opened camera; for a front camera it returns false without touching the
        // parameters.
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) { //前置没有闪光灯
            return false;
        }

        boolean result = false;
        Camera.Parameters parameters = camera.getParameters();
        // Returns true only when this call turned the torch on; any other mode, such as auto, is
        // written back unchanged and returns false.
        if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            result = true;
        } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(parameters);

        return result;
    }


    /**
     * Receives notice when Camera.open throws and when onSurfaceChanged has started preview.
     */
    public interface CameraCallback {
        /**
         * 打开相机失败
         */
        void onOpenFailed();


        /**
         * 预览已准备好
         */
        void onPreviewReady();
    }
}
