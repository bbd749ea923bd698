/*
 * Drives the four-page guide: the login button must start CameraActivity while the guide stays
 * open, and the skip button must finish the guide.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rensanix.labeltrace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void showsFourPagesSkipClosesAndLoginOpensCamera() {
        LaunchActivity guide = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(4, guide.bgaBanner.getItemCount());

        guide.findViewById(R.id.btn_login).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // This runs before the skip click, because skip finishes the guide anyway and would hide
        // whether login had already finished it.
        assertFalse(guide.isFinishing());

        guide.findViewById(R.id.tv_skip).performClick();
        assertTrue(guide.isFinishing());
    }
}
