/*
 * Runs TestActivity's recognition on a src.jpg under the LabelTrace folder in external storage,
 * with the model files copied from the app assets. The cases are a full successful run, and a
 * double tap plus a destroy during a run, both watched through WatchedCaffeMobile. They also cover
 * a missing image and missing model files.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.rensanix.labeltrace.util.AssetCopier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private final File labelDir = new File(Environment.getExternalStorageDirectory(), "LabelTrace");

    private void writeModelsAndSrcJpg() throws Exception {
        // Copies the model assets into LabelTrace/model, which holds the files that LoadPara
        // checks for before any alignment.
        AssetCopier.copyAssets(RuntimeEnvironment.getApplication(), "model", new File(labelDir, "model").getPath());
        // Renders a LabelFrames card into a 1280x720 frame and saves it as a JPEG at quality 95,
        // to be the picture under test.
        Bitmap frame = LabelFrames.frame(LabelFrames.card("LT20260001", "LT20260001", true), 1280, 720);
        try (FileOutputStream out = new FileOutputStream(new File(labelDir, "src.jpg"))) {
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    @Test
    public void runsThePipelineOnSrcJpg() throws Exception {
        writeModelsAndSrcJpg();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(com.rensanix.labeltrace.R.id.btn_test).performClick();
        Host.waitFor(() -> test.tvTest.getText().toString().startsWith("识别成功"));
        // The test waits only on the prefix, then compares the whole text, which fixes the suffix
        // after it to 0.
        assertEquals("识别成功 0", test.tvTest.getText().toString());
    }

    @Test
    @Config(shadows = WatchedCaffeMobile.class)
    public void aSecondTapDuringARunIsIgnoredAndLeavingWaitsForTheRun() throws Exception {
        writeModelsAndSrcJpg();
        WatchedCaffeMobile.reset();
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity test = controller.get();
        View button = test.findViewById(com.rensanix.labeltrace.R.id.btn_test);
        // Two taps in a row: the second must be dropped while the run from the first is still
        // going.
        button.performClick();
        button.performClick();
        Host.waitFor(() -> test.tvTest.getText().toString().startsWith("识别成功"));
        // a second run would have begun by now
        Thread.sleep(500);
        // Exactly one alignment may have happened. The extra 500 ms after success gives any queued
        // second run time to reach GetAlignImg and be counted.
        assertEquals(1, WatchedCaffeMobile.alignments.get());

        button.performClick();
        // The third tap starts a run. Destroy is then called while GetAlignImg is still sleeping,
        // so a Release made before that run ends would set overlapped.
        Host.waitFor(() -> WatchedCaffeMobile.aligning.get() > 0);
        controller.pause().stop().destroy();
        assertFalse(WatchedCaffeMobile.overlapped);
    }

    @Test
    public void withoutSrcJpgSaysSo() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("待检测图片不存在", test.tvTest.getText().toString());
        assertEquals("待检测图片不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingModelFilesStopTheRun() throws Exception {
        // Only the folder and src.jpg are written here, with no model files, so the run must end
        // with the retake message.
        labelDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(labelDir, "src.jpg"))) {
            LabelFrames.frame(LabelFrames.card("LT20260001", "LT20260001", true), 1280, 720).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(com.rensanix.labeltrace.R.id.btn_test).performClick();
        Host.waitFor(() -> "图像错误，请重拍".equals(test.tvTest.getText().toString()));
    }
}
