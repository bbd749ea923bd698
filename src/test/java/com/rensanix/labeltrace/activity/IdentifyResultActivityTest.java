/*
 * Opens IdentifyResultActivity with a prepared result and checks both verdicts. A status of 0 with
 * a high score and gravure "1" is a match, which shows the trace button and opens tracing with the
 * QR code. A low score, a non-zero status or gravure "0" is a mismatch, which shows the cause
 * button and its dialog and offers to return to the camera. resultIntent is also used by
 * InputCrownActivityTest.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.model.IdentifyResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IdentifyResultActivityTest {

    /**
     * Builds the extras every verdict screen reads: a bundle holding the model as
     * "identifyResult", an image path and a time string. screen only sets the target class, so the
     * same extras suit InputCrownActivity.
     */
    static Intent resultIntent(Class<?> screen, int status, float score, String gravure) {
        IdentifyResultModel model = new IdentifyResultModel();
        model.setStatus(status);
        model.setScore(score);
        model.setGravure(gravure);
        // A fixed QR code, so tests can check it is passed on unchanged.
        model.setQrCode("LT20260001");
        Bundle bundle = new Bundle();
        bundle.putSerializable("identifyResult", model);
        // The image path points at no file, so these screens must cope with a missing image.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("bundle", bundle).putExtra("imgPath", "/nowhere.jpg").putExtra("time", "1.2 , 3.4");
    }

    private IdentifyResultActivity open(int status, float score, String gravure) {
        return Robolectric.buildActivity(IdentifyResultActivity.class, resultIntent(IdentifyResultActivity.class, status, score, gravure)).setup().get();
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void matchShowsTraceButtonThatOpensTraceWithTheQrCode() {
        // Status 0, a high score and gravure "1" together make a match.
        IdentifyResultActivity result = open(0, 0.9f, "1");
        assertEquals("标签鉴别信息匹配\n可继续查看溯源信息", text(result.tv_identify_result));
        assertEquals(View.VISIBLE, result.btn_trace_source.getVisibility());
        assertEquals(View.GONE, result.btn_cause.getVisibility());

        // The trace button passes the model's QR code on as the qrCode extra.
        result.btn_trace_source.performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(TraceSourceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LT20260001", next.getStringExtra("qrCode"));
    }

    @Test
    public void mismatchShowsCauseDialogAndContinueReopensCamera() {
        // Only the score differs from the match case, so a score of 0.1 alone makes this a
        // mismatch.
        IdentifyResultActivity result = open(0, 0.1f, "1");
        assertEquals("标签鉴别信息不匹配\n建议联系官方客服", text(result.tv_identify_result));
        assertEquals(View.GONE, result.btn_trace_source.getVisibility());
        // On a mismatch the contact button is relabelled as the way back to the camera.
        assertEquals("继续拍照确认", text(result.btn_contact_service));

        result.btn_cause.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's OK button closes it.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(!dialog.isShowing());

        // Going back to the camera also closes the verdict screen.
        result.btn_contact_service.performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void nonZeroStatusOrBlurredGravureIsAMismatch() {
        // Each call changes one field of an otherwise matching result: status 1, then gravure "0",
        // and each must still show the cause button.
        assertEquals(View.VISIBLE, open(1, 0.9f, "1").btn_cause.getVisibility());
        assertEquals(View.VISIBLE, open(0, 0.9f, "0").btn_cause.getVisibility());
    }
}
