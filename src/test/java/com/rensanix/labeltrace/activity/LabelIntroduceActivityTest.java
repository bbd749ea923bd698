/*
 * Checks that LabelIntroduceActivity chooses its title and body text from the int extra "flag" in
 * its starting Intent, where 0 gives the label introduction and 1 the platform introduction, and
 * that the left button in the title bar finishes the activity.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.rensanix.labeltrace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelIntroduceActivityTest {

    /**
     * Puts the flag into the Intent and runs the activity through setup (create, start, resume),
     * so the text views are already filled in when the test looks them up.
     */
    private LabelIntroduceActivity open(int flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelIntroduceActivity.class).putExtra("flag", flag);
        return Robolectric.buildActivity(LabelIntroduceActivity.class, intent).setup().get();
    }

    @Test
    public void flagPicksLabelOrPlatformTextAndTitleLeftCloses() {
        LabelIntroduceActivity label = open(0);
        assertEquals("标签介绍", ((TextView) label.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) label.findViewById(R.id.tv_introduce_info)).getText().toString().contains("标签"));

        LabelIntroduceActivity platform = open(1);
        assertEquals("平台介绍", ((TextView) platform.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) platform.findViewById(R.id.tv_introduce_info)).getText().toString().contains("纪念钞"));

        platform.findViewById(R.id.ib_title_left).performClick();
        assertTrue(platform.isFinishing());
    }
}
