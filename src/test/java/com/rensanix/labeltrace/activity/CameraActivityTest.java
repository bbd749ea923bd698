/*
 * Drives CameraActivity under Robolectric with a shadow back camera and the stub server running.
 * openCamera builds the screen and raises the surface callback by hand. feed draws a label card
 * with LabelFrames, turns it into an NV21 preview frame and delivers it over and over while
 * Host.waitFor runs the main looper, until the test's condition holds. The tests cover the routes
 * a frame can take: crown entry, mismatch verdict, error texts and toasts, closing without a
 * token, and waiting for engine work when the screen is left. They also cover focus timing, the
 * flash toggle and the permission request.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.rensanix.labeltrace.model.IdentifyResultModel;
import com.rensanix.labeltrace.util.AssetCopier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Matches BaseActivity.basePath, so the test reads and writes the folder the activity uses.
     */
    private final File labelDir = new File(Environment.getExternalStorageDirectory(), "LabelTrace");
    /**
     * Starts the stub server before each test and stops it afterwards; logIn stores one of its
     * tokens.
     */
    @Rule
    public final Host.Server host = new Host.Server();

    @Before
    public void start() throws Exception {
        // Copies the models to the place HomeActivity copies them at launch, since the engine
        // needs them here and these tests never start HomeActivity.
        AssetCopier.copyAssets(RuntimeEnvironment.getApplication(), "model", new File(labelDir, "model").getPath());
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is back-facing and mounted at 90 degrees, the usual setup for a portrait phone.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Granted here so every screen opens the camera; the last test takes the permission away
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private CameraActivity openCamera() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Robolectric never makes the texture available on its own, so the listener is called
        // directly with a portrait 720x1280 surface.
        camera.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        return camera;
    }

    /**
     * Feeds the frame to the preview callback, as the camera does, until done.
     */
    private void feed(CameraActivity camera, Bitmap card, BooleanSupplier done) throws Exception {
        // Reads the private cameraManager field and its camera by reflection, so renaming either
        // field breaks every feeding test.
        Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "cameraManager"), "camera");
        // The frame is drawn at the preview size the activity chose, so the byte count matches
        // what the callback expects.
        Camera.Size size = device.getParameters().getPreviewSize();
        byte[] frame = LabelFrames.nv21(LabelFrames.frame(card, size.width, size.height));
        Host.waitFor(() -> {
            // Each delivery gets a fresh copy, so a frame the activity keeps or changes cannot
            // alter later deliveries.
            shadowOf(device).invokePreviewCallback(frame.clone());
            return done.getAsBoolean();
        });
    }

    @Test
    public void registeredLabelUploadsAndOpensCrownEntry() throws Exception {
        host.logIn();
        CameraActivity camera = openCamera();
        // The same code for the QR and the fibres makes a registered label with a sharp gravure;
        // the test waits until any screen is started.
        feed(camera, LabelFrames.card("LT20260001", "LT20260001", true), () -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(InputCrownActivity.class.getName(), next.getComponent().getClassName());
        IdentifyResultModel model = (IdentifyResultModel) next.getBundleExtra("bundle").getSerializable("identifyResult");
        assertEquals("LT20260001", model.getQrCode());
        // Gravure "1" is the sharp case, and 0.3 is the score at which the tests separate a match
        // from a mismatch.
        assertEquals("1", model.getGravure());
        assertTrue(model.getScore() >= 0.3f);
        assertTrue(new File(next.getStringExtra("imgPath")).isFile());
        // time holds two decimal numbers joined by " , ", for example "1.2 , 3.4".
        assertTrue(next.getStringExtra("time").matches("[0-9.]+ , [0-9.]+"));
        // The camera screen closes once it hands over to crown entry.
        assertTrue(camera.isFinishing());
        // Image saving is on unless the saveImg preference is false, so the source frame and test
        // images are written under labelDir.
        assertTrue(new File(labelDir, "src.jpg").isFile());
        assertTrue(new File(labelDir, "test").list().length > 0);
    }

    @Test
    public void foreignFibresOrUnknownCodeOpenTheMismatchVerdict() throws Exception {
        host.logIn();
        // Case one pairs a registered code with another label's fibres; case two pairs an
        // unregistered code with registered fibres.
        String[][] cases = {{"LT20260001", "LT20260002"}, {"LT20269999", "LT20260001"}};
        for (String[] c : cases) {
            CameraActivity camera = openCamera();
            feed(camera, LabelFrames.card(c[0], c[1], true), () -> shadowOf(camera).peekNextStartedActivity() != null);
            Intent next = shadowOf(camera).getNextStartedActivity();
            assertEquals(IdentifyResultActivity.class.getName(), next.getComponent().getClassName());
            IdentifyResultModel model = (IdentifyResultModel) next.getBundleExtra("bundle").getSerializable("identifyResult");
            assertEquals(c[0], model.getQrCode());
            // A mismatch is either a non-zero status or a score under 0.3.
            assertTrue(model.getStatus() != 0 || model.getScore() < 0.3f);
        }
    }

    @Test
    @Config(shadows = WatchedCaffeMobile.class)
    public void failedFramesShowTheirTextAndRearmDetection() throws Exception {
        WatchedCaffeMobile.reset();
        host.logIn();
        CameraActivity camera = openCamera();
        // Cases run in turn on one screen, so each one reaching its text also shows that detection
        // resumed after the case before it. A null card gives a frame without a label.
        Object[][] cases = {
                {null, "图像错误，请重拍"},
                {LabelFrames.card("LT20260001", "LT20260001", false), "凹印验证不成功"},
                {LabelFrames.card("LT20260001", "none", true), "错误"},
        };
        for (Object[] c : cases) {
            // The condition compares the text in tvTest with the message expected for that case.
            feed(camera, (Bitmap) c[0], () -> c[1].equals(camera.tvTest.getText().toString()));
        }
        // an engine call that throws
        WatchedCaffeMobile.failNext = true;
        feed(camera, LabelFrames.card("LT20260001", "LT20260001", true), () -> shadowOf(camera).peekNextStartedActivity() != null);
    }

    @Test
    @Config(shadows = WatchedCaffeMobile.class)
    public void leavingWaitsForTheFrameInWork() throws Exception {
        WatchedCaffeMobile.reset();
        host.logIn();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        camera.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Waits until an alignment is in progress, so the teardown below starts while a frame is
        // still being worked on.
        feed(camera, LabelFrames.card("LT20260001", "LT20260001", true), () -> WatchedCaffeMobile.aligning.get() > 0);
        controller.pause().stop().destroy();
        // overlapped stays false only if the teardown did not run while an engine call was still
        // in progress.
        assertFalse(WatchedCaffeMobile.overlapped);
    }

    @Test
    public void networkFailureToastsAndRearmsAndSavingOffWritesNoImages() throws Exception {
        // commit writes at once, before the activity reads the setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("saveImg", false).commit();
        host.logIn();
        // Stopping the server after logIn keeps the token but makes the upload fail.
        host.server.stop();
        CameraActivity camera = openCamera();
        // a second failure shows that the first one re-armed detection
        feed(camera, LabelFrames.card("LT20260001", "LT20260001", true),
                () -> ShadowToast.shownToastCount() >= 2 && "网络请求出错！！".equals(ShadowToast.getTextOfLatestToast()));
        // With saving off the source frame is never written.
        assertFalse(new File(labelDir, "src.jpg").exists());
    }

    @Test
    public void withoutTokenTheUploadClosesTheScreen() throws Exception {
        // No logIn, so no token is stored; the screen finishes instead of starting another.
        CameraActivity camera = openCamera();
        feed(camera, LabelFrames.card("LT20260001", "LT20260001", true), camera::isFinishing);
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void focusesEveryTwoSecondsAndOnTapWhichHidesHelpAndFlashToggles() {
        CameraActivity camera = openCamera();
        Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "cameraManager"), "camera");
        // A completed focus does not trigger the next one at once.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        assertFalse(shadowOf(device).hasRequestedAutoFocus());
        // Moves the paused main looper's clock 2 seconds ahead, which runs the delayed focus
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(device).hasRequestedAutoFocus());

        shadowOf(device).invokeAutoFocusCallback(true, device);
        // A tap on the preview focuses at once and hides both help views.
        camera.textureView.performClick();
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        assertEquals(View.GONE, camera.rlHelp.getVisibility());
        assertEquals(View.GONE, camera.svHelp.getVisibility());

        Camera.Parameters parameters = device.getParameters();
        // The torch is set directly so the first tap is known to turn it off and the second to
        // turn it back on.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        device.setParameters(parameters);
        camera.tvLight.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getParameters().getFlashMode());
        camera.tvLight.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
    }

    @Test
    public void asksForTheCameraPermissionWhenNotGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // 273 is the request code the activity passes when asking for the camera.
        assertEquals(273, shadowOf(camera).getLastRequestedPermission().requestCode);
    }
}
