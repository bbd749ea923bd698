/*
 * Runs a test of the label-detection pipeline on one stored image. onCreate reads the blur
 * settings, loads savePath/src.jpg into sourceBitmap and loads the native models. Each tap on the
 * test button starts a worker thread that calls runDetection. runDetection aligns the image,
 * checks gravure blur, runs GPU fibre detection, fibre extraction and QR extraction, then joins
 * the results. The detecting flag blocks overlapping runs; onClick sets it and finishDetection
 * clears it. runDetection and onDestroy share the activity's lock, so the models are not released
 * during a run.
 */
package com.rensanix.labeltrace.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ksust.opencv.OpenCVUtil;
import com.taobao.android.mnn.e;
import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.util.BitmapJoiner;
import com.rensanix.labeltrace.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import welderen.CaffeMobile;

/**
 * 模型测试和开发检测模块
 */
public class TestActivity extends BaseActivity {

    private final String TAG = TestActivity.class.getSimpleName();
    /**
     * Ends with a separator, so savePath + "xws_error" names a subfolder. The same folder holds
     * the input src.jpg and the debug images written by runDetection.
     */
    private String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LabelTrace" + File.separator;

    private long startTime;
    private long lastStepTime;
    /**
     * Written on the UI thread in loadTestImage and read on the worker thread that onClick starts,
     * hence volatile. It stays null when src.jpg is missing.
     */
    private volatile Bitmap sourceBitmap;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private boolean running = false;
    private int state;
    private CaffeMobile caffeModel;
    private float xwsThreshold;
    private com.taobao.android.mnn.a_2 xwsModel;
    private e qrModel;

    // 测试图片
    @BindView(R.id.iv_src)
    ImageView ivTest;
    @BindView(R.id.tv_test_info)
    TextView tvTest;
    @BindView(R.id.pb_prompt)
    ProgressBar pbPrompt;
    /**
     * Passed as the threshold to OpenCVUtil.resizeSuitableBitmap. onCreate replaces the default 30
     * with the stored preference.
     */
    private double blurryThreshold = 30;
    /**
     * When false, a nonzero blur result does not stop the run, but it still shows in the success
     * text.
     */
    private boolean blurryEnabled = false;


    /**
     * Time from the start of alignment (time1) to the end of joining in the last run that reached
     * the join.
     */
    private long detectTime;

    private int retryCount = 0;
    private boolean enabled = true;

    private boolean detecting = false;
    private Bitmap cachedBitmap = null;

    /**
     * Every exit of runDetection ends here. Clearing detecting is what lets onClick start another
     * run; the hide of the progress bar is posted to the UI thread.
     */
    private void finishDetection() {
        detecting = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbPrompt.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on a worker thread, so all view updates go through runOnUiThread. The stages are
     * alignment, the gravure blur check, GPU fibre detection, fibre extraction, QR extraction and
     * joining. A failing stage sets a status text, may save its input under savePath, and returns.
     * The finally block still clears the busy state. It holds the activity's lock, so onDestroy
     * releases the model only after a run has ended.
     */
    private synchronized void runDetection(Bitmap srcBitmap) {
        // After onDestroy, caffeModel is null, so a run that starts later stops here.
        if (caffeModel == null || xwsModel == null || qrModel == null) {
            Logger.logError(TAG, "preDealXWS 算法未初始化");
            finishDetection();
            return;
        }
        if (srcBitmap == null) {
            finishDetection();
            return;
        }
        // From here the progress bar shows until finishDetection.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTest.setText("识别中。。。");
                pbPrompt.setVisibility(View.VISIBLE);
            }
        });
        try {
            long time1 = System.currentTimeMillis();
            state = 0;
            // Reads the alignment parameters and writes the same array straight back. pPara[2] is
            // then passed to both GetAlignImg and GetAlignImg_XWS.
            int[] pPara = caffeModel.GetAlignImgInfo();
            int setRes = caffeModel.SetAlignImgInfo(pPara);
            Logger.logInfo(TAG, "preDealXWS set param = " + setRes + " * " + pPara[0] + " * " + pPara[1] + " * " + pPara[2]);

            Bitmap alignImg = caffeModel.GetAlignImg(srcBitmap, srcBitmap.getWidth(), srcBitmap.getHeight(), pPara[2]);
            Logger.logInfo(TAG, "preDealXWS GetAlignImg " + alignImg);
            if (alignImg == null) {
                Logger.logError(TAG, "preDealXWS alignImg is null");
                File errorDir = new File(savePath + "xws_error");
                if (!errorDir.exists()) {
                    errorDir.mkdirs();
                }
                // Fixed file name, so each alignment failure overwrites the last one; the other
                // error images carry a timestamp.
                File errorFile = new File(errorDir.getPath(), "xws_no_align.jpg");
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(errorFile));
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTest.setText("图像错误，请重拍");
                    }
                });
                return;
            }
            long time2 = System.currentTimeMillis();
            Logger.logInfo(TAG, "time 图像对齐：" + (time2 - time1));
            //查询二维码和凹印验证图片
            Bitmap gImg = caffeModel.Get_GravureImg();
            Bitmap qrImg = caffeModel.Get_QRImg();
            // A 300x200 target that resizeSuitableBitmap fills. It is both the image saved on blur
            // failure and the image joined with the QR result.
            Bitmap gSuitableImg = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            int blurryResult = OpenCVUtil.resizeSuitableBitmap(gImg, gSuitableImg, blurryThreshold);
            // Only a result of 0 passes. Example: with blurryEnabled true and a result of 1, the
            // run saves gSuitableImg and stops; with blurryEnabled false, it carries on.
            if (blurryEnabled && blurryResult != 0) {
                Logger.logError(TAG, "resizeSuitableBitmap 凹印验证不成功" + blurryResult);
                File errorDir = new File(savePath + "gravure_error");
                if (!errorDir.exists()) {
                    errorDir.mkdirs();
                }
                File errorFile = new File(errorDir.getPath(), "gImg_mohu" + System.currentTimeMillis() + ".jpg");
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(errorFile));
                    gSuitableImg.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTest.setText("凹印验证不成功");
                    }
                });
                return;
            }
            // Every timing log subtracts time1, so the logged times add up over the stages rather
            // than timing each stage.
            Logger.logInfo(TAG, "time 检测凹印模糊：" + (System.currentTimeMillis() - time1));

            //重新检测纤维丝
            final Bitmap alignRecopy = alignImg.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap outImgGPU = Bitmap.createBitmap(alignRecopy.getWidth(), alignRecopy.getHeight(), alignRecopy.getConfig());
            int gpuResult = xwsModel.a(alignImg, outImgGPU);
            // gpu.png is written before gpuResult is checked, so the GPU output is on disk even
            // when detection fails. It is overwritten on each run.
            try {
                File gpuFile = new File(savePath + "gpu.png");
                FileOutputStream gpuOutputStream = new FileOutputStream(gpuFile);
                outImgGPU.compress(Bitmap.CompressFormat.PNG, 100, gpuOutputStream);
                gpuOutputStream.flush();
                gpuOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any negative result counts as failure. The GPU output is still shown in the image
            // view so it can be inspected.
            if (gpuResult < 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivTest.setImageBitmap(outImgGPU);
                        tvTest.setText("gpu检查错误");
                    }
                });
                return;
            }
            Logger.logInfo(TAG, "time gpu检测纤维丝：" + (System.currentTimeMillis() - time1));

            // One-element array that the native call fills as an out-parameter; it is only logged
            // on failure.
            int[] errCode = new int[1];
            // Extraction works on the GPU output, not on the aligned image.
            byte[] buffers = caffeModel.GetAlignImg_XWS(outImgGPU, outImgGPU.getWidth(), outImgGPU.getHeight(), pPara[2], errCode);

            //纤维丝提取失败
            if (buffers == null || buffers.length <= 0) {
                File errorDir = new File(savePath + "xws_error");
                if (!errorDir.exists()) {
                    errorDir.mkdirs();
                }
                File errorFile = new File(errorDir.getPath(), "xws_align_" + System.currentTimeMillis() + ".jpg");
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(errorFile));
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTest.setText("图像错误，重拍");
                    }
                });
                Logger.logError(TAG, String.format("preDealXWS GetAlignImg_XWS is null:%s", errCode[0]));
                return;
            }
            // Read only after GetAlignImg_XWS has returned a non-empty buffer.
            Bitmap xwsImg = caffeModel.Get_XWSImg();
            //保存xwsImg
            try {
                File file = new File(savePath + "xwsImg.jpg");
                FileOutputStream outputStream = new FileOutputStream(file);
                xwsImg.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            time2 = System.currentTimeMillis();
            Logger.logInfo(TAG, "time 获取纤维丝：" + (time2 - time1));
            // Measured from startTime, which is set at the end of onCreate, not from the start of
            // this run.
            lastStepTime = System.currentTimeMillis() - startTime;
            //检测二维码
            Bitmap qrBitmap = qrModel.a(qrImg);
            if (qrBitmap == null) {
                Logger.logError(TAG, "resizeSuitableBitmap 二维码提取失败");
                // Written straight into savePath with a fixed name, not into an error subfolder.
                File errorFile = new File(savePath, "qrgpu_error.jpg");
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(errorFile));
                    qrImg.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTest.setText("二维码提取失败");
                    }
                });
                return;
            }
            //合并凹印验证图片和二维码图片
            final Bitmap joinedImg = BitmapJoiner.joinHorizontally(qrBitmap, gSuitableImg);
            Logger.logDebug(TAG, "resizeSuitableBitmap " + blurryResult);
            detectTime = System.currentTimeMillis() - time1;
            Logger.logInfo(TAG, "time 纤维丝检测时间：" + detectTime);
            if (joinedImg != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // blurryResult is shown on success. It can be nonzero here only when
                        // blurryEnabled is false.
                        tvTest.setText("识别成功 " + blurryResult);
                    }
                });
                // Fixed keys, so each successful run replaces the previous entries. The map holds
                // the images of the latest success.
                resultImages.put("det_src", srcBitmap);
                resultImages.put("det_align", alignRecopy);
                resultImages.put("qr_cut", qrImg);
                resultImages.put("qr_gpu", qrBitmap);
                resultImages.put("xws_gpu", outImgGPU);
                resultImages.put("wy_wy", gImg);
            } else {
                Logger.logError(TAG, "preDealXWS Get_GravureAndQRImg is null");
            }
        } catch (Exception e) {
            Logger.logException(TAG, "preDealXWS error:", e);
        } finally {
            // Runs on every exit, including the early returns inside the try block.
            System.gc();
            finishDetection();
        }
    }

    /**
     * Called once from onCreate. The test image is not reloaded between runs.
     */
    private void loadTestImage() {
        pbPrompt.setVisibility(View.GONE);
        File srcImage = new File(savePath, "src.jpg");
        if (srcImage.exists()) {
            // decodeFile returns null for a file it cannot decode, which runDetection then treats
            // like a missing image.
            sourceBitmap = BitmapFactory.decodeFile(srcImage.getPath());
            ivTest.setImageBitmap(sourceBitmap);
        }else{
            tvTest.setText("待检测图片不存在");
            Toast.makeText(context, "待检测图片不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void initModel() {
        caffeModel = new CaffeMobile();
        // The LoadPara result and the version strings are only logged; initAlgorithms runs
        // whatever they are.
        int res = caffeModel.LoadPara(basePath + "/model/");
        Logger.logInfo(TAG, "initModel LoadPara res=" + res);
        String checkVersion = caffeModel.GetCheckVersion();
        String modelVersion = caffeModel.GetModelVersion();
        Logger.logInfo(TAG, "initModel caffeMobile version = " + checkVersion + "*" + modelVersion);
        initAlgorithms();

    }

    /**
     * Model files are expected under these fixed names in basePath/model.
     */
    private void initAlgorithms() {
        xwsModel = com.taobao.android.mnn.a_2.a();
        String xwsModelPath = basePath + "/model/xws_0305.mnn";
        xwsModel.a(xwsModelPath);
        qrModel = e.a();
        String qrModelPath = basePath + "/model/qrcode.mnn";
        qrModel.a(qrModelPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
        // Stored as a string preference, which SettingActivity saves only when it parses.
        // blurryEnabled defaults to true even though the field starts false.
        blurryThreshold = Double.parseDouble(preferences.getString("blurryThreshold", "30"));
        blurryEnabled = preferences.getBoolean("blurrySwitch", true);
        xwsThreshold = preferences.getFloat("xwsThreshold", 0.3f);
        // The image loads before the models, and startTime is taken only after both are done.
        loadTestImage();
        initModel();
        startTime = System.currentTimeMillis();
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    private Map<String, Bitmap> resultImages = new HashMap<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
        state = 2;
        // Nulling caffeModel makes later runDetection calls stop at their first check. The lock
        // waits for a run in progress.
        synchronized (this) {
            if (caffeModel != null) {
                caffeModel.Release();
                caffeModel = null;
            }
        }
        // Drops anything still queued on the main-thread handler once the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test:
                // detecting is the busy flag, set here before the thread starts and cleared by
                // finishDetection.
                if (detecting) {
                    return;
                }
                detecting = true;
                // A new thread for each accepted tap; the detecting check above keeps at most one
                // running.
                new Thread() {
                    @Override
                    public void run() {
                        // sourceBitmap is read here on the worker thread, not when the button is
                        // tapped.
                        runDetection(sourceBitmap);
                    }
                }.start();
                break;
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
}
