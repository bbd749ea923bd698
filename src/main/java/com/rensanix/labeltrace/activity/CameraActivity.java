/*
 * Takes camera preview frames, converts each from YUV to an RGB bitmap with RenderScript, and runs
 * it on one background thread through native alignment, a blur check, two neural nets and feature
 * extraction. The preview callback hands a frame to the shared DetectTask only when the previous
 * future is done and the detecting flag is clear. It sets the flag before submitting.
 * resetDetecting clears the flag on each rejection path, while a frame that passes keeps it set
 * until the server answers. A passing frame's feature bytes and joined image are posted as a
 * multipart form, and the response's status and score choose the next activity. onCreate reads
 * preferences, then runs initHelpView, initModels and initCamera, because SetConfig needs the
 * preference values and the preview callback uses the executor, task and RenderScript objects that
 * initModels creates.
 */
package com.rensanix.labeltrace.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ksust.opencv.OpenCVUtil;
import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.network.ApiFactory;
import com.rensanix.labeltrace.util.BitmapJoiner;
import com.rensanix.labeltrace.util.CameraManager;
import com.rensanix.labeltrace.util.Logger;
import com.rensanix.labeltrace.model.IdentifyResultModel;
import com.rensanix.labeltrace.view.ViewFinderView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import welderen.CaffeMobile;

/**
 * 纤维丝识别
 */
public class CameraActivity extends BaseActivity {

    private final String logTag = CameraActivity.class.getSimpleName();
    /**
     * Root folder for debug images. It ends with a separator, so callers append names directly, as
     * in labelDir + "xws_error".
     */
    private String labelDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LabelTrace" + File.separator;
    @BindView(R.id.surfaceView)
    SurfaceView surfaceView;
    @BindView(R.id.textureView)
    TextureView textureView;
    @BindView(R.id.finderView)
    ViewFinderView finderView;
    private boolean uploading = false;
    @BindView(R.id.tv_test)
    TextView tvTest;
    @BindView(R.id.iv_test)
    ImageView ivTest;
    @BindView(R.id.iv_xws)
    ImageView ivXWS;
    /**
     * Autofocus loop on the main looper. Message 0 reposts itself every 2000 ms, starting from
     * onSurfaceTextureAvailable, and onDestroy removes it. A tick calls autoFocus only while no
     * frame is being processed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (!detecting)
                    cameraManager.autoFocus();
                // Reposts even while detecting, so focusing resumes by itself once resetDetecting
                // clears the flag.
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    };
    /**
     * Native library handle. preDealXws uses it under the activity lock, and onDestroy releases
     * and nulls it under the same lock.
     */
    private CaffeMobile caffeMobile;
    private boolean running = false;
    private CameraManager cameraManager;
    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgb;
    /**
     * These four RenderScript objects are built lazily on the first accepted frame, from its byte
     * length and the cached preview size, and are then reused for every later frame.
     */
    private Type.Builder inputTypeBuilder;
    private Allocation inputAllocation;
    private Type.Builder outputTypeBuilder;
    private Allocation outputAllocation;
    /**
     * Single-threaded, so at most one DetectTask runs at a time and preDealXws never overlaps
     * itself when called from here.
     */
    private ExecutorService executor;
    /**
     * One instance is reused for every submission. The preview callback sets its bitmap just
     * before each submit.
     */
    private DetectTask detectTask;
    /**
     * One bitmap is reused for every frame. It is overwritten only when detecting is false and the
     * last future is done, so a running detection never sees its input change.
     */
    private volatile Bitmap previewBitmap;
    /**
     * Default only. onCreate replaces it from preferences, and preDealXws passes it to
     * resizeSuitableBitmap.
     */
    private double blurryThreshold = 30;
    /**
     * Lowest server score that counts as a pass, both when choosing the next activity and when
     * naming debug files.
     */
    private float xwsThreshold;
    /**
     * The three align values are passed to caffeMobile.SetConfig once, in initModels.
     */
    private float alignScore;
    private int alignScore2;
    private int alignScore3;
    /**
     * When true, a nonzero blur result rejects the frame, and the server's gravure field must be
     * "1" before InputCrownActivity is opened.
     */
    private boolean blurrySwitch = false;
    /**
     * Set at the end of onCreate. photoTime and allTime are measured from it.
     */
    private long startTime;
    private long photoTime;
    private long allTime;
    private long uploadTime;
    private long xwsTime;
    private long qrTime;
    private int counter = 0;
    /**
     * Loaded from a model file in initMnnModels. preDealXws returns early while this or qrNet is
     * null.
     */
    private com.taobao.android.mnn.a_2 xwsNet;
    private com.taobao.android.mnn.e qrNet;
    private AlertDialog.Builder alertBuilder;
    @BindView(R.id.ll_save)
    LinearLayout llSave;
    @BindView(R.id.pb_prompt)
    ProgressBar pbPrompt;
    @BindView(R.id.tv_light)
    TextView tvLight;
    @BindView(R.id.rl_help)
    RelativeLayout rlHelp;
    @BindView(R.id.sv_help)
    SurfaceView svHelp;
    /**
     * Gatekeeper for detection. Most frames are only handed back to the camera. A frame is
     * converted and submitted only when no detection is in progress.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        // Future of the last submission. The very first frame submits detectTask while its bitmap
        // is still null. detect() does nothing for a null bitmap, so the future finishes at once
        // and later frames find it done.
        Future detectFuture;
        // Cached from the first frame so getParameters is not called for every frame.
        Camera.Size previewSize;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                if (previewSize == null)
                    previewSize = camera.getParameters().getPreviewSize();
                if (detectFuture == null) {
                    detectFuture = executor.submit(detectTask);
                }
                if (!detecting) {
                    if (detectFuture.isDone()) {
                        // Checked a second time right before the flag is set.
                        if (!detecting) {
                            // Set before converting, so later frames fall through and the handler
                            // stops autofocus until resetDetecting runs.
                            detecting = true;
                            if (inputTypeBuilder == null) {
                                // Unsigned-byte input sized to the raw frame. For example, a
                                // 640×480 NV21 frame is 640·480·3/2 = 460800 bytes.
                                inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(data.length);
                                inputAllocation = Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
                                // RGBA output with one 4-byte pixel for each preview pixel. Its
                                // width and height must match previewBitmap for copyTo.
                                outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                                        .setX(previewSize.width).setY(previewSize.height);
                                outputAllocation = Allocation.createTyped(renderScript, outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
                            }
                            inputAllocation.copyFrom(data);
                            yuvToRgb.setInput(inputAllocation);
                            yuvToRgb.forEach(outputAllocation);
                            // Allocated once at preview size and overwritten in place afterwards.
                            if (previewBitmap == null) {
                                previewBitmap = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
                            }
                            outputAllocation.copyTo(previewBitmap);
                            detectTask.setBitmap(previewBitmap);
                            // The new future replaces the old one, and the isDone check above
                            // waits for it.
                            detectFuture = executor.submit(detectTask);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(logTag, "onPreviewFrame 获取相机预览帧错误", e);
            } finally {
                // Hands the buffer back to the camera in every case, including after an exception.
                // A frame that is dropped or failed still gives up its buffer for reuse.
                camera.addCallbackBuffer(data);
            }
        }
    };
    private boolean autoFocusReady = true;
    private boolean detecting = false;
    private Bitmap lastBitmap = null;
    private int saveState = 0;
    private boolean saveSwitch = false;

    /**
     * Runs on the executor thread. The steps are alignment, blur check, fibre net, feature
     * extraction and QR net, in that order. Each failure ends the attempt, and success hands over
     * to upXWSCheckResult. It holds the activity's lock, so onDestroy releases caffeMobile only
     * after a frame has been dealt with.
     */
    private synchronized void preDealXws(final Bitmap bitmap) {
        // After onDestroy has nulled caffeMobile, this guard ends any late call. Every early
        // return in this method calls resetDetecting so that the preview callback can submit the
        // next frame.
        if (caffeMobile == null || xwsNet == null || qrNet == null) {
            Logger.logError(logTag, "preDealXWS 算法未初始化");
            resetDetecting();
            return;
        }
        // Reached only if a submission carried no bitmap.
        if (bitmap == null) {
            resetDetecting();
            return;
        }
        try {
            Bitmap resizeBitmap = null;
            long time = System.currentTimeMillis();
            saveState = 0;
            // The info is read and written straight back. Its element 2 is passed on to both
            // GetAlignImg and GetAlignImg_XWS.
            int[] faceAndImgAndSaveInfo = caffeMobile.GetAlignImgInfo();
            int setParamResult = caffeMobile.SetAlignImgInfo(faceAndImgAndSaveInfo);
            Logger.logInfo(logTag, "preDealXWS set param = " + setParamResult + " * " + faceAndImgAndSaveInfo[0] + " * " + faceAndImgAndSaveInfo[1] + " * " + faceAndImgAndSaveInfo[2]);
            // A null result means the frame cannot be aligned, and the frame is rejected below.
            Bitmap alignImg = caffeMobile.GetAlignImg(bitmap, bitmap.getWidth(), bitmap.getHeight(), faceAndImgAndSaveInfo[2]);
            Logger.logInfo(logTag, "preDealXWS GetAlignImg " + alignImg);
            if (alignImg == null) {
                Logger.logError(logTag, "preDealXWS alignImg is null");
                // Writes the file only when saveSwitch is on, but saveImage creates the directory
                // either way.
                saveImage(bitmap, labelDir + "xws_error", "xws_no_align.jpg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTest.setText("图像错误，请重拍");
                    }
                });
                resetDetecting();
                return;
            }
            Logger.logInfo(logTag, "time 图像对齐：" + (System.currentTimeMillis() - time));
            // Both crops are read from the library after alignment. GImg is checked for blur, and
            // QRImg goes to qrNet and the debug set.
            Bitmap GImg = caffeMobile.Get_GravureImg();
            Bitmap QRImg = caffeMobile.Get_QRImg();

            //凹印模糊检测
            resizeBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            int blurryResult = OpenCVUtil.resizeSuitableBitmap(GImg, resizeBitmap, blurryThreshold);
            // A nonzero result rejects the frame only with blurrySwitch on. Otherwise the frame
            // goes on and the value appears in the success text.
            if (blurrySwitch && blurryResult != 0) {
                Logger.logError(logTag, "resizeSuitableBitmap 凹印验证不成功" + blurryResult);
                saveImage(bitmap, labelDir + "gravure_error", "gImg_mohu" + System.currentTimeMillis() + ".jpg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTest.setText("凹印验证不成功");
                    }
                });
                resetDetecting();
                return;
            }
            Logger.logInfo(logTag, "time 检测凹印模糊：" + (System.currentTimeMillis() - time));

            // A mutable copy of the aligned image is kept for the "det_align" debug entry.
            // gpuBitmap is a blank bitmap of the same size and config that is passed to xwsNet.
            Bitmap copyBitmap = alignImg.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap gpuBitmap = Bitmap.createBitmap(copyBitmap.getWidth(), copyBitmap.getHeight(), copyBitmap.getConfig());
            int result = xwsNet.a(alignImg, gpuBitmap);
            // gpu.png has a fixed name and is overwritten by each frame.
            if (saveSwitch) {
                try {
                    File saveFile = new File(labelDir + "gpu.png");
                    FileOutputStream saveImgOut = new FileOutputStream(saveFile);
                    gpuBitmap.compress(Bitmap.CompressFormat.PNG, 100, saveImgOut);
                    saveImgOut.flush();
                    saveImgOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A negative return from xwsNet is treated as failure, and gpuBitmap is then shown for
            // inspection.
            if (result < 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivTest.setImageBitmap(gpuBitmap);
                        tvTest.setText("gpu检查错误");
                    }
                });
                resetDetecting();
                return;
            }
            Logger.logInfo(logTag, "time gpu检测纤维丝：" + (System.currentTimeMillis() - time));

            // Single-element out parameter. A nonzero value is an error code from the library,
            // which is put into the saved file name.
            int[] errorXws = new int[1];
            // fawsRet is the feature byte array that upXWSCheckResult sends as the "feature" form
            // field.
            byte[] fawsRet = caffeMobile.GetAlignImg_XWS(gpuBitmap, gpuBitmap.getWidth(), gpuBitmap.getHeight(), faceAndImgAndSaveInfo[2], errorXws);
            if (errorXws[0] != 0) {
                saveImage(bitmap, labelDir + "xws_error", "xws_num_" + errorXws[0] + "_" + System.currentTimeMillis() + ".jpg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTest.setText("错误");
                    }
                });
                Logger.logError(logTag, String.format("preDealXWS GetAlignImg_XWS 纤维丝数量或三段纤维丝不够:%s", errorXws[0]));
                resetDetecting();
                return;
            }
            // A null or empty array is rejected too, so the feature string built later always has
            // at least one value.
            if (fawsRet == null || fawsRet.length <= 0) {
                saveImage(bitmap, labelDir + "xws_error", "xws_align_" + System.currentTimeMillis() + ".jpg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTest.setText("图像错误，重拍");
                    }
                });
                Logger.logError(logTag, String.format("preDealXWS GetAlignImg_XWS is null:%s", errorXws[0]));
                resetDetecting();
                return;
            }
            // Written as face_xws_show.jpg by upXWSCheckResult. That file's path goes to the next
            // activity as "imgPath".
            Bitmap loadFaceimg = caffeMobile.Get_XWSImg();

            saveImage(bitmap, labelDir, "xwsImg.jpg");

            Logger.logInfo(logTag, "time 获取纤维丝：" + (System.currentTimeMillis() - time));
            // Time from onCreate until the fibre stage has finished. It is shown later in seconds.
            photoTime = System.currentTimeMillis() - startTime;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown before the QR net runs. resetDetecting hides it again.
                    pbPrompt.setVisibility(View.VISIBLE);
                }
            });
            Bitmap qrBitmap = qrNet.a(QRImg);
            // A null bitmap from qrNet ends the attempt.
            if (qrBitmap == null) {
                Logger.logError(logTag, "resizeSuitableBitmap 二维码提取失败");
                saveImage(bitmap, labelDir, "qrgpu_error.jpg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTest.setText("二维码提取失败");
                    }
                });
                resetDetecting();
                return;
            }
            // The QR output and the 300×200 blur bitmap side by side. A null result leads to the
            // else branch.
            Bitmap joinedBitmap = BitmapJoiner.joinHorizontally(qrBitmap, resizeBitmap);
            Logger.logDebug(logTag, "resizeSuitableBitmap " + blurryResult);
            xwsTime = System.currentTimeMillis() - time;
            Logger.logInfo(logTag, "time 纤维丝检测时间：" + xwsTime);
            if (joinedBitmap != null) {
                // A separate mutable copy is shown in ivXWS and also uploaded as qrImg.
                final Bitmap joinedCopy = joinedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTest.setText("识别成功 " + blurryResult);
                        ivXWS.setImageBitmap(joinedCopy);
                    }
                });
                // Filled only on this success path. Each key contains "det", "qr", "xws" or "wy",
                // and that substring picks the status suffix in saveDebugImages.
                savedImages.put("det_src", bitmap);
                savedImages.put("det_align", copyBitmap);
                savedImages.put("qr_cut", QRImg);
                savedImages.put("qr_gpu", qrBitmap);
                savedImages.put("xws_gpu", gpuBitmap);
                savedImages.put("wy_wy", GImg);
                // Only enqueues the request and returns, so the lock is released before the server
                // answers while detecting stays true.
                upXWSCheckResult(resizeBitmap, joinedCopy, fawsRet, loadFaceimg);
            } else {
                Logger.logError(logTag, "preDealXWS Get_GravureAndQRImg is null");
                resetDetecting();
            }
        } catch (Exception e) {
            Logger.logException(logTag, "preDealXWS error:", e);
            resetDetecting();
        } finally {
            System.gc();
        }
    }

    /**
     * Writes xwsImg and the joined image under basePath. It then builds a multipart form from
     * fixed fields, the feature string and the joined-image file, and posts it asynchronously. The
     * callback routes to the next activity or resets detecting for a retry.
     */
    private void upXWSCheckResult(Bitmap resizeBitmap, Bitmap joinedBitmap, byte[] fawsRet, Bitmap xwsImg) {
        final long saveTime = System.currentTimeMillis();
        // This path goes out as "imgPath" whether or not the file is written here.
        File saveImg = new File(basePath, "face_xws_show.jpg");

        if (xwsImg != null) {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveImg));
                xwsImg.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File qrDir = new File(basePath + "gravure");
        if (!qrDir.exists()) {
            qrDir.mkdirs();
        }
        // Fixed name, overwritten on each upload. This file is the one attached as "qrImg".
        File saveQrFile = new File(qrDir.getPath(), "gqrimg_.jpg");
        if (joinedBitmap != null) {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveQrFile));
                joinedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // HashMap keeps no order, so the order of the form parts is unspecified.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phoneNumber", userInfo.getPhoneNumber());
        paramsMap.put("type", "0");
        // The location fields are fixed constants and are not read from the device.
        paramsMap.put("x", "126.35658");
        paramsMap.put("y", "91.254522");
        paramsMap.put("province", "四川");
        paramsMap.put("city", "成都");
        paramsMap.put("country", "中国");
        paramsMap.put("align", "0");
        // Arrays.toString gives a form like "[12, -3, 7]", since bytes are signed. The substring
        // then strips the brackets to "12, -3, 7".
        String fawsRetStr = Arrays.toString(fawsRet);
        fawsRetStr = fawsRetStr.substring(1, fawsRetStr.length() - 1);
        paramsMap.put("feature", fawsRetStr);
        final long upLoadTime = System.currentTimeMillis();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        Set<String> mapSet = paramsMap.keySet();
        for (String key : mapSet) {
            multipartBuilder.addFormDataPart(key, paramsMap.get(key));
        }

        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), saveQrFile);
        multipartBuilder.addFormDataPart("qrImg", saveQrFile.getName(), fileBody);
        final long requestTime = System.currentTimeMillis();
        Logger.logInfo(logTag, "time 存储图片时间" + (requestTime - saveTime));
        ApiFactory.getApi("https://api.example/zuul/", true).identify(multipartBuilder.build()).enqueue(new Callback<IdentifyResultModel>() {
            @Override
            public void onResponse(Call<IdentifyResultModel> call, final Response<IdentifyResultModel> response) {
                // Measured from just before the request was enqueued.
                uploadTime = System.currentTimeMillis() - requestTime;
                allTime = System.currentTimeMillis() - CameraActivity.this.startTime;
                Logger.logInfo(logTag, "time 上传返回结果时间：" + uploadTime);
                Logger.logError(logTag, String.format("time 统计时间,qr:%s, xws:%s ,up:%s", qrTime, xwsTime, uploadTime));
                final DecimalFormat df = new DecimalFormat("#.#");
                Logger.logError(logTag, String.format("time 统计时间2,photo:%s, all:%s ", photoTime, allTime));

                try {
                    if (!response.isSuccessful()) {
                        // 401 closes the activity and does not reset detecting.
                        if (response.code() == 401) {
                            finish();
                            return;
                        }
                        Toast.makeText(context, "解析出错 " + response.code(), Toast.LENGTH_SHORT).show();
                        resetDetecting();
                        return;
                    }
                    IdentifyResultModel identifyResultModel = response.body();
                    if (identifyResultModel == null) {
                        Logger.logError(logTag, "解析出错");
                        return;
                    }
                    // Without saveSwitch, savedImages is not cleared here. The next success simply
                    // replaces the same keys.
                    if (saveSwitch) {
                        saveDebugImages(identifyResultModel);
                    }
                    int status = identifyResultModel.getStatus();
                    // Status 4 leads to a retake: the message is shown and the next frame is
                    // allowed.
                    if (status == 4) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvTest.setText("二维码识别失败，即将重拍");
                            }
                        });
                        resetDetecting();
                        return;
                    }
                    float score = identifyResultModel.getScore();
                    String gravure = identifyResultModel.getGravure();
                    Intent intent;
                    // Example with threshold 0.3 and score 0.5: status 0 with blurrySwitch on
                    // opens InputCrownActivity if gravure is "1" and IdentifyResultActivity
                    // otherwise. With the switch off it always opens InputCrownActivity. Any other
                    // status, or a score of 0.2, opens IdentifyResultActivity.
                    if (status == 0 && score >= xwsThreshold) {
                        if (blurrySwitch) {
                            if ("1".equals(gravure)) {
                                intent = new Intent(context, InputCrownActivity.class);
                            } else {
                                intent = new Intent(context, IdentifyResultActivity.class);
                            }
                        } else {
                            intent = new Intent(context, InputCrownActivity.class);
                        }
                    } else {
                        intent = new Intent(context, IdentifyResultActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("identifyResult", identifyResultModel);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("imgPath", saveImg.getPath());

                    // Milliseconds become seconds with at most one decimal. For example, 2340 and
                    // 4080 give "2.3 , 4.1".
                    intent.putExtra("time", String.format("%s , %s", df.format(photoTime * 1.0 / 1000), df.format(allTime * 1.0 / 1000)));
                    startActivity(intent);
                    // Finishing leads to onDestroy, which releases the native library.
                    finish();
                } catch (Exception e) {
                    Logger.logException(logTag, "upXWSCheckResult error", e);
                }
            }

            @Override
            public void onFailure(Call<IdentifyResultModel> call, Throwable t) {
                Logger.logException(logTag, "请求失败：", t);
                Logger.logError(logTag, "请求失败 time：" + (System.currentTimeMillis() - upLoadTime));
                Toast.makeText(context, "网络请求出错！！", Toast.LENGTH_SHORT).show();
                resetDetecting();
            }
        });
    }

    /**
     * Writes a JPEG only when saveSwitch is on. It creates the directory in either case, returns
     * early on an empty dir or name, and overwrites any file with the same name.
     */
    private void saveImage(Bitmap bitmap, String dir, String filename) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filename)) {
            Logger.logError(logTag, "保存路径是空");
            return;
        }
        File qrDir = new File(dir);
        if (!qrDir.exists()) {
            qrDir.mkdirs();
        }
        if (saveSwitch) {
            File saveFile = new File(qrDir.getPath(), filename);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logDebug(logTag, "saveImg 存图开关未打开");
        }
    }

    /**
     * Bitmaps from the last successful frame, keyed by debug name. preDealXws fills it and
     * saveDebugImages empties it.
     */
    private Map<String, Bitmap> savedImages = new HashMap<>();

    /**
     * Writes each saved bitmap to labelDir/test as <time>_<key>_<status>.<ext>. The status comes
     * from the server model. For example, "qr_gpu" with a non-empty qrCode becomes
     * "<time>_qr_gpu_succ.jpg".
     */
    private void saveDebugImages(IdentifyResultModel model) {
        try {
            if (savedImages.isEmpty() || model == null) {
                Logger.logError(logTag, "saveImg 没有可以存储的列表");
                return;
            }
            File qrDir = new File(labelDir + "test");
            if (!qrDir.exists()) {
                qrDir.mkdirs();
            }
            float score = model.getScore();
            String gravure = model.getGravure();
            String qrCode = model.getQrCode();

            String qrSta = "fail";
            if (!TextUtils.isEmpty(qrCode)) {
                qrSta = "succ";
            }
            // The score is appended to the status. With threshold 0.3, a score of 0.42 gives
            // "succ0.42" and 0.2 gives "fail0.2".
            String xwsSta = "fail" + score;
            if (score >= xwsThreshold) {
                xwsSta = "succ" + score;
            }
            String gravureSta = "fail" + gravure;
            if ("1".equals(gravure)) {
                gravureSta = "succ" + gravure;
            }

            // Overall status. With blurrySwitch on, all three parts must pass. With it off,
            // gravure is ignored.
            String det_sta = "succ";
            if (blurrySwitch) {
                if (!qrSta.contains("succ") || !xwsSta.contains("succ") || !gravureSta.contains("succ")) {
                    det_sta = "fail";
                }
            } else {
                if (!qrSta.contains("succ") || !xwsSta.contains("succ")) {
                    det_sta = "fail";
                }
            }

            // Names have one-second resolution, so two saves within the same second overwrite each
            // other.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String time = sdf.format(date);
            Iterator<Map.Entry<String, Bitmap>> iterator = savedImages.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Bitmap> entry = iterator.next();
                Bitmap image = entry.getValue();
                String key = entry.getKey();
                Logger.logDebug(logTag, "saveImg 保存图：" + key + " " + image);
                File file = null;
                // Order matters: "det" is tested before "qr", "xws" and "wy", and any other key
                // falls through to "unknown".
                if (key.contains("det")) {
                    file = new File(qrDir.getPath(), time + "_" + key + "_" + det_sta + ".jpg");
                } else if (key.contains("qr")) {
                    file = new File(qrDir.getPath(), time + "_" + key + "_" + qrSta + ".jpg");
                } else if (key.contains("xws")) {
                    if (key.contains("xws_gpu")) {
                        file = new File(qrDir.getPath(), time + "_" + key + "_" + xwsSta + ".png");
                    } else {
                        file = new File(qrDir.getPath(), time + "_" + key + "_" + xwsSta + ".jpg");
                    }
                } else if (key.contains("wy")) {
                    file = new File(qrDir.getPath(), time + "_" + key + "_" + gravureSta + ".jpg");
                } else {
                    file = new File(qrDir.getPath(), time + "_" + key + "_" + "unknown.jpg");
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // "xws_gpu" is the only key stored as PNG, which matches its .png name above.
                if (key.contains("xws_gpu")) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } else {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even after a failed write, so the bitmaps of one frame are not written
            // twice.
            savedImages.clear();
        }
    }

    /**
     * Sets up the overlay of the help surface. It is made translucent and placed on top, and it
     * draws one rotated hint line when created. The save panel and the progress bar start hidden,
     * and the alert builder cannot be cancelled.
     */
    private void initHelpView() {
        llSave.setVisibility(View.GONE);
        svHelp.setZOrderOnTop(true); // 使surfaceview放到最顶层
        svHelp.getHolder().setFormat(PixelFormat.TRANSLUCENT); // 使窗口支持透明度
        svHelp.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Canvas canvas = null;
                try {
                    int textSize = 40;
                    // Integer division. For a width of 1080 this is 540 − 40 = 500.
                    float projectionX = svHelp.getWidth() / 2 - textSize;
                    canvas = holder.lockCanvas();
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(textSize);
                    // Rotating 90° about (projectionX, 0) makes the text run down from the top
                    // edge.
                    canvas.rotate(90, projectionX, 0);
                    String tipText = "请手动对焦";
                    canvas.drawText(tipText, projectionX, 0f, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        pbPrompt.setVisibility(View.GONE);
    }

    /**
     * Creates RenderScript and the YUV-to-RGB intrinsic. It then loads the native library from
     * basePath/model/ and applies the three align values read earlier in onCreate. Last it loads
     * both nets and creates the executor and task that the preview callback needs.
     */
    private void initModels() {
        renderScript = RenderScript.create(this);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        //初始化caffemobile
        caffeMobile = new CaffeMobile();
        int loadParaRet = caffeMobile.LoadPara(basePath + "/model/");
        Logger.logInfo(logTag, "initModel LoadPara res=" + loadParaRet);
        String checkversion = caffeMobile.GetCheckVersion();
        String modelversion = caffeMobile.GetModelVersion();
        Logger.logInfo(logTag, "initModel caffeMobile version = " + checkversion + "*" + modelversion);
        int result = caffeMobile.SetConfig(alignScore, alignScore2, alignScore3, 0);
        Logger.logInfo(logTag, "initModel SetConfig:" + result);
        initMnnModels();
        executor = Executors.newSingleThreadExecutor();
        detectTask = new DetectTask();
    }

    /**
     * Both nets load from fixed file names under basePath/model.
     */
    private void initMnnModels() {
        xwsNet = com.taobao.android.mnn.a_2.a();
        String xwsModelPath = basePath + "/model/xws_0305.mnn";
        xwsNet.a(xwsModelPath);
        qrNet = com.taobao.android.mnn.e.a();
        String qrPreModelPath = basePath + "/model/qrcode.mnn";
        qrNet.a(qrPreModelPath);
    }

    /**
     * Opens the camera only once the texture is available. The same event starts the autofocus
     * loop, and losing the texture releases the camera.
     */
    private void initCamera() {
        cameraManager = new CameraManager(this, textureView, previewCallback);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Logger.logInfo(logTag, String.format("onSurfaceTextureAvailable ,width=%s,height=%s", width, height));
                cameraManager.openCamera(0);
                cameraManager.onSurfaceChanged(width, height);
                cameraManager.calculateTransform(false, width, height);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Logger.logInfo(logTag, String.format("onSurfaceTextureSizeChanged ,width=%s,height=%s", width, height));
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Logger.logInfo(logTag, "onSurfaceTextureDestroyed ");
                cameraManager.release();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Clears the flag so the preview callback accepts the next frame. The progress bar is hidden
     * on the UI thread because callers run on the executor, the network callback or the UI.
     */
    private void resetDetecting() {
        detecting = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbPrompt.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Back closes the activity directly.
     */
    @Override
    public void onBackPressed() {
                finish();
            }

            /**
             * The save buttons only set saveState and hide the panel, and cancel also allows the
             * next frame. The light button toggles the flash. Tapping the preview asks for focus
             * and hides the help overlay.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ib_title_left:
                        finish();
                        break;
                    case R.id.btn_save:
                        llSave.setVisibility(View.GONE);
                        saveState = 1;
                        break;
                    case R.id.btn_cancel:
                        saveState = 2;
                        llSave.setVisibility(View.GONE);
                        resetDetecting();
                        break;
                    case R.id.tv_light:
                        //闪光灯
                        Drawable top;
                        // The flag returned by toggleFlash picks the icon: true shows the on icon.
                        if (cameraManager.toggleFlash()) {
                            top = getResources().getDrawable(R.mipmap.iv_light_on);
                        } else {
                            top = getResources().getDrawable(R.mipmap.iv_light_off);
                        }
                        if (top != null) {
                            tvLight.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                        }
                        break;
                    case R.id.textureView:
                        cameraManager.autoFocus();
                        if (rlHelp.getVisibility() == View.VISIBLE) {
                            rlHelp.setVisibility(View.GONE);
                            svHelp.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            /**
             * Preferences are read before initModels because SetConfig uses the align values. The
             * permission request comes after camera setup, since the camera opens only when the
             * texture appears.
             */
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                initWindow();
                setContentView(R.layout.activity_camera);
                ButterKnife.bind(this);
                // Stored as a string; SettingActivity saves it only when it parses.
                blurryThreshold = Double.parseDouble(preferences.getString("blurryThreshold", "30"));
                xwsThreshold = preferences.getFloat("xwsThreshold", 0.3f);
                blurrySwitch = preferences.getBoolean("blurrySwitch", true);
                saveSwitch = preferences.getBoolean("saveImg", true);
                alignScore = preferences.getFloat("alignScore", 0.3f);
                alignScore2 = preferences.getInt("alignScore2", 9);
                alignScore3 = preferences.getInt("alignScore3", 4);

                initHelpView();
                initModels();
                initCamera();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 273);
                }
                // Start point for photoTime and allTime.
                startTime = System.currentTimeMillis();

            }

            @Override
            protected void onDestroy() {
                super.onDestroy();
                running = false;
                saveState = 2;
                // Nulling caffeMobile makes any later preDealXws call return at its guard. The lock
                // waits for a frame in progress, and the executor then takes no further task.
                synchronized (this) {
                    if (caffeMobile != null) {
                        caffeMobile.Release();
                        caffeMobile = null;
                    }
                }
                // A task still queued can run, but it returns at the null guard in preDealXws.
                executor.shutdown();
                // Stops the autofocus loop.
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                switch (requestCode) {
                    case 273:
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        } else {
                            Toast.makeText(this, "Please grant camera permission first", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:

                }
            }

            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onStop() {
                super.onStop();
            }

            /**
             * Callable that the preview callback submits over and over. The callback sets its
             * bitmap first, and a null bitmap makes it a no-op.
             */
            class DetectTask implements Callable {
                private Bitmap bitmap;

                @Override
                public Object call() throws Exception {
                    return detect();
                }

                public String detect() throws Exception {
                    try {
                        if (bitmap != null) {
                            if (saveSwitch) {
                                // src.jpg has a fixed name and is overwritten by each processed
                                // frame.
                                File imgFile = new File(labelDir, "src.jpg");
                                try {
                                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgFile));
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    bos.flush();
                                    bos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Clears the previous frame's images before the new frame is
                            // processed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivTest.setImageDrawable(null);
                                    ivXWS.setImageDrawable(null);
                                }
                            });
                            preDealXws(bitmap);
                        }
                    } catch (final Exception e) {
                        Logger.logException(logTag, "", e);
                    } finally {
                        Logger.logInfo(logTag, "检测结束");
                    }
                    // Always returns null. Callers only check whether the future is done.
                    return null;
                }

                public void setBitmap(Bitmap bitmap) {
                    this.bitmap = bitmap;
                }
            }
        }
