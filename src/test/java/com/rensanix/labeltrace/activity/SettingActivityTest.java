/*
 * Tests the settings screen. Logout must clear the stored token and phone, start LoginActivity and
 * finish. The two agreement links must open AgreementActivity with index 0 or 1. Camera thresholds
 * edited here must reach CameraActivity. The threshold tests read the preferences only after
 * driving the controller through pause, stop and destroy, and then build a fresh CameraActivity to
 * check what it read.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsVersionAndLogoutClearsTokenAndPhone() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        // These are stored before the activity is built, so logout has a non-empty token and phone
        // to clear.
        store.setAccessToken("token");
        store.setPhone("13800138000");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.0", setting.tv_version.getText().toString());
        assertEquals(View.GONE, setting.cl_setting.getVisibility());

        setting.findViewById(R.id.tv_logout).performClick();
        assertEquals("", store.getToken());
        assertEquals("", store.getPhoneNumber());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirText() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // links and titles are parallel arrays: link i must start an Intent whose agreement extra
        // is i, and that Intent must open the screen titled titles[i].
        int[] links = {R.id.tv_agreement_user, R.id.tv_agreement};
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < links.length; i++) {
            setting.findViewById(links[i]).performClick();
            Intent intent = shadowOf(setting).getNextStartedActivity();
            // The default of -1 makes a missing extra fail here, rather than being mistaken for
            // index 0.
            assertEquals(i, intent.getIntExtra("agreement", -1));
            // The captured Intent is replayed into a real AgreementActivity, so the extra is
            // checked by what that screen shows and not only by being carried.
            AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
            assertEquals(titles[i], ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
            assertTrue(((TextView) agreement.findViewById(R.id.tv_agreement_info)).getText().length() > 0);
            agreement.findViewById(R.id.ib_title_left).performClick();
            assertTrue(agreement.isFinishing());
        }
    }

    @Test
    public void valuesSavedOnDestroyAreWhatTheCameraReads() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();
        // 30 and 0.3 are the values shown before anything is saved. The last test expects the
        // camera to read these same values when the edits do not parse.
        assertEquals("30", setting.et_blurryThreshold.getText().toString());
        assertEquals("0.3", setting.et_xwsThreshold.getText().toString());
        setting.et_blurryThreshold.setText("45");
        setting.et_xwsThreshold.setText("0.6");
        setting.et_alignScore2.setText("7");
        setting.switch_saveImg.setChecked(false);
        // Nothing is asserted before this full teardown, so the edits only have to be saved by the
        // time the activity is destroyed.
        controller.pause().stop().destroy();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Each key keeps its own type: blurryThreshold as a string, xwsThreshold as a float,
        // alignScore2 as an int and saveImg as a boolean. Reading a key with a getter of another
        // type would throw ClassCastException.
        assertEquals("45", preferences.getString("blurryThreshold", null));
        assertEquals(0.6f, preferences.getFloat("xwsThreshold", 0), 0);
        assertEquals(7, preferences.getInt("alignScore2", 0));
        assertEquals(false, preferences.getBoolean("saveImg", true));

        // A fresh CameraActivity reads these keys during setup, and its private fields are read by
        // reflection. The stored string "45" comes back as the double 45.0.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(45.0, ReflectionHelpers.<Double>getField(camera, "blurryThreshold"), 0);
        assertEquals(0.6f, ReflectionHelpers.<Float>getField(camera, "xwsThreshold"), 0);
        assertEquals(7, (int) ReflectionHelpers.<Integer>getField(camera, "alignScore2"));
        assertFalse(ReflectionHelpers.<Boolean>getField(camera, "saveSwitch"));
    }

    @Test
    public void numbersThatDoNotParseKeepTheirSavedValues() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();
        // Empty or non-numeric text must not overwrite stored values: blurry and xws stay at 30
        // and 0.3 and alignScore2 keeps 9. The parseable alignScore3 is still saved as 6, so one
        // bad field does not block the others.
        setting.et_blurryThreshold.setText("");
        setting.et_xwsThreshold.setText("");
        setting.et_alignScore2.setText("abc");
        setting.et_alignScore3.setText("6");
        controller.pause().stop().destroy();

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(30.0, ReflectionHelpers.<Double>getField(camera, "blurryThreshold"), 0);
        assertEquals(0.3f, ReflectionHelpers.<Float>getField(camera, "xwsThreshold"), 0);
        assertEquals(9, (int) ReflectionHelpers.<Integer>getField(camera, "alignScore2"));
        assertEquals(6, (int) ReflectionHelpers.<Integer>getField(camera, "alignScore3"));
    }
}
