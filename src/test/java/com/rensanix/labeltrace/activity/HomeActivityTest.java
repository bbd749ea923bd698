/*
 * Checks HomeActivity's two start paths and its buttons. A launcher-style start must copy the
 * bundled models and open the guide first, after which each button opens its own screen, with the
 * two introduction buttons passing different flags. A start with a bare intent must open nothing.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.rensanix.labeltrace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherShowsGuideCopiesModelsAndOpensEachEntry() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent carries ACTION_MAIN, which is what the copy and the guide
        // depend on.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        // Taking this intent off the queue leaves only the button clicks' intents for the loop
        // below.
        assertEquals(LaunchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        File model = new File(Environment.getExternalStorageDirectory(), "LabelTrace/model");
        // Both bundled model files must reach LabelTrace/model on external storage.
        assertTrue(new File(model, "xws_0305.mnn").isFile());
        assertTrue(new File(model, "qrcode.mnn").isFile());

        // entries and screens are parallel arrays: the button at index i must open screens[i].
        int[] entries = {R.id.btn_identify, R.id.btn_label_introduce, R.id.btn_platform_introduce, R.id.btn_setting, R.id.btn_login};
        Class<?>[] screens = {CameraActivity.class, LabelIntroduceActivity.class, LabelIntroduceActivity.class, SettingActivity.class, LoginActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == LabelIntroduceActivity.class) {
                // Index 1 is the label button and index 2 the platform button, which must pass
                // flag 0 and 1; -1 shows a missing extra.
                assertEquals(i == 1 ? 0 : 1, next.getIntExtra("flag", -1));
            }
        }
    }

    @Test
    public void homeStartedInsideTheAppShowsNoGuide() {
        // A bare intent has no action, so the launcher-only branch is skipped and nothing starts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
