/*
 * Queries trace records by the qrCode extra against the server of the Host.Server rule, logging in
 * before every test. A known code must fill eight fixed rows, open a detail dialog for a row, and
 * return to HomeActivity. An unknown code must show a not-found toast and leave the list empty.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rensanix.labeltrace.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TraceSourceActivityTest {

    @Rule
    public final Host.Server host = new Host.Server();

    @Before
    public void start() throws Exception {
        // Runs before every test, so each trace query is made after login.
        host.logIn();
    }

    private TraceSourceActivity open(String qrCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraceSourceActivity.class).putExtra("qrCode", qrCode);
        return Robolectric.buildActivity(TraceSourceActivity.class, intent).setup().get();
    }

    private static String cell(RecyclerView list, int row, int id) {
        // Reads one TextView of a bound row. findViewHolderForAdapterPosition gives null for rows
        // that are not laid out, which is why the test measures and lays out the list before
        // calling this.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProductAndFixedRowsOpensRowDialogAndReturnsHome() throws Exception {
        // The same code is queried once before the activity that is checked, so the query-count
        // row of the second activity shows 2.
        TraceSourceActivity first = open("LT20260001");
        Host.waitFor(() -> first.recyclerView.getAdapter().getItemCount() == 8);
        TraceSourceActivity trace = open("LT20260001");
        RecyclerView list = trace.recyclerView;
        Host.waitFor(() -> list.getAdapter().getItemCount() == 8);
        // The list is laid out at 480 by 2000 pixels so that every row position used below has a
        // view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        assertEquals("产品名称", cell(list, 0, R.id.tv_trace_name));
        assertEquals("标签溯源样品酒", cell(list, 0, R.id.tv_trace_value));
        assertEquals("生产日期", cell(list, 1, R.id.tv_trace_name));
        assertEquals("证书编号", cell(list, 4, R.id.tv_trace_name));
        assertEquals("CERT-2026-0001", cell(list, 4, R.id.tv_trace_value));
        assertEquals("查询次数", cell(list, 7, R.id.tv_trace_name));
        assertEquals("2", cell(list, 7, R.id.tv_trace_value));

        // Tapping the value of row 5 must open a dialog whose text starts with that row's name, a
        // newline and then its value.
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tv_trace_value).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text_qrcode_info)).getText().toString().startsWith("存证上链哈希\n0x5f2c"));

        trace.tv_title_left.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(trace).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trace.isFinishing());
    }

    @Test
    public void unknownCodeFindsNoTrace() throws Exception {
        TraceSourceActivity trace = open("LT00000000");
        Host.waitFor(() -> "未查询到溯源信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, trace.recyclerView.getAdapter().getItemCount());
    }
}
