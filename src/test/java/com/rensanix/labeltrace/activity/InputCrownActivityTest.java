/*
 * Checks InputCrownActivity, where the user types two rows of ten crown characters seen on the
 * label. Each test stores a token first, opens the screen with a matching result, and then checks
 * the typed rows, the focus and what the stub server answers: a verdict screen for the label's
 * numbers, and a status toast for wrong or short ones. A screen opened with no result must refuse
 * before any request is made.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.model.IdentifyResultModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InputCrownActivityTest {

    /**
     * The stub server must be running, since verifying the numbers sends a request.
     */
    @Rule
    public final Host.Server host = new Host.Server();

    @Before
    public void start() throws Exception {
        // A stored token must be present, or the verify request would be sent without the bearer
        // header.
        host.logIn();
    }

    /**
     * Reuses the verdict extras and replaces only the image path.
     */
    private InputCrownActivity open(String imgPath) {
        Intent intent = IdentifyResultActivityTest.resultIntent(InputCrownActivity.class, 0, 0.9f, "1").putExtra("imgPath", imgPath);
        return Robolectric.buildActivity(InputCrownActivity.class, intent).setup().get();
    }

    /**
     * Joins the cell texts in order; empty cells add nothing, so a partly typed row gives a
     * shorter string.
     */
    private static String cells(TextView... views) {
        StringBuilder text = new StringBuilder();
        for (TextView view : views) {
            text.append(view.getText());
        }
        return text.toString();
    }

    /**
     * true reads the ten cells of the first row, false the ten cells of the second.
     */
    private static String row(InputCrownActivity a, boolean one) {
        return one ? cells(a.tv_input1, a.tv_input2, a.tv_input3, a.tv_input4, a.tv_input5, a.tv_input6, a.tv_input7, a.tv_input8, a.tv_input9, a.tv_input10)
                : cells(a.tv_input1_two, a.tv_input2_two, a.tv_input3_two, a.tv_input4_two, a.tv_input5_two, a.tv_input6_two, a.tv_input7_two, a.tv_input8_two, a.tv_input9_two, a.tv_input10_two);
    }

    @Test
    public void typedRowsFillTheCellsAndTheLabelsNumbersOpenTheVerdict() throws Exception {
        // A real 60x40 JPEG on disk, so the screen can decode it and show the label image.
        File image = File.createTempFile("label", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        InputCrownActivity crown = open(image.getPath());
        assertNotNull(crown.iv_crown_label.getDrawable());

        // Typed letters show in upper case and fill the cells from the left: "ab123" gives "AB123"
        // with five cells left empty.
        crown.et_crown_one.setText("ab123");
        assertEquals("AB123", row(crown, true));
        // Ten characters fill the whole row.
        crown.et_crown_one.setText("ab12345678");
        crown.et_crown_two.setText("cd87654321");
        assertEquals("AB12345678", row(crown, true));
        assertEquals("CD87654321", row(crown, false));

        // Sends the two typed rows; once the server's answer comes back on the main looper, the
        // verdict screen starts.
        crown.btn_identify_again.performClick();
        Host.waitFor(() -> shadowOf(crown).peekNextStartedActivity() != null);
        Intent next = shadowOf(crown).getNextStartedActivity();
        assertEquals(IdentifyResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LT20260001", ((IdentifyResultModel) next.getBundleExtra("bundle").getSerializable("identifyResult")).getQrCode());
        // The image path and the time string pass through the crown screen unchanged.
        assertEquals(image.getPath(), next.getStringExtra("imgPath"));
        assertEquals("1.2 , 3.4", next.getStringExtra("time"));
    }

    @Test
    public void tappingTheEmptySecondRowTypesIntoIt() {
        InputCrownActivity crown = open("/nowhere.jpg");
        // A tap on the second row's container moves the focus into its hidden input field.
        crown.findViewById(R.id.cl_input_two).performClick();
        assertTrue(crown.et_crown_two.hasFocus());
        crown.et_crown_two.append("c");
        // Typing must not take the focus away from the field being typed into.
        assertTrue(crown.et_crown_two.hasFocus());
        assertEquals("C", row(crown, false));
    }

    @Test
    public void wrongOrMissingNumbersToastTheirStatus() throws Exception {
        InputCrownActivity crown = open("/nowhere.jpg");
        crown.et_crown_one.setText("AB12345678");
        // Only the last digit differs from the numbers accepted above, so the server rejects the
        // pair and its status is shown as a toast.
        crown.et_crown_two.setText("CD87654320");
        crown.btn_identify_again.performClick();
        Host.waitFor(() -> "输入的冠字号不能通过验证，请核对是否输入正确".equals(ShadowToast.getTextOfLatestToast()));

        // A second row of only six characters gives a different toast from a wrong pair.
        crown.et_crown_two.setText("CD8765");
        crown.btn_identify_again.performClick();
        Host.waitFor(() -> "输入的冠字号不能验证".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure opens a screen.
        assertNull(shadowOf(crown).getNextStartedActivity());
    }

    @Test
    public void noQrCodeIsRefusedBeforeAnyRequest() {
        // Started without extras, the screen has no QR code and shows its toast straight away,
        // without a network call, so no waiting is needed.
        InputCrownActivity crown = Robolectric.buildActivity(InputCrownActivity.class).setup().get();
        crown.btn_identify_again.performClick();
        assertEquals("二维码信息为空", ShadowToast.getTextOfLatestToast());
    }
}
