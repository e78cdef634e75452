/*
 * Drives the Analyze pie chart through its levels. It adds four calls and one SMS, opens the
 * Analyze drawer row, reads the chart with slices() and taps it with tap(), which works out a
 * touch point from the slice geometry. The levels are calls against SMS, then call types, then
 * numbers, where a contact's name is shown in place of its number. Tapping a number opens a dialog
 * whose positive button dials that number; the Back menu item goes up one level.
 */
package com.taltato.tools.mobilenumberlocator.jobs;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: drawer Analyze; calls vs SMS, a slice drills down to numbers, a number opens its options, Back goes up. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeJobTest {

    @Test
    public void pieDrillsDownToNumbersAndBackGoesUp() {
        AppTestSupport.registerDevice();
        long now = System.currentTimeMillis();
        AppTestSupport.addContact("Asha Rao", "9810012345");
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - 1000);
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - 2000);
        AppTestSupport.addCall("9810012345", CallLog.Calls.MISSED_TYPE, now - 3000);
        AppTestSupport.addCall("9849012345", CallLog.Calls.INCOMING_TYPE, now - 4000);
        AppTestSupport.addSms("9849012345", "hi", 1, now - 5000);
        HomeActivity home = ScreenRulesTest.openRow(5);
        PieChart pie = (PieChart) home.findViewById(R.id.pie_chart);
        // Four calls against one SMS.
        assertEquals("[Call, SMS] [4, 1]", slices(pie));

        tap(pie, 0.2f, 0); // the hole: a tap there changes nothing
        assertEquals("[Call, SMS] [4, 1]", slices(pie));
        // Tapping slice 0 (Call) splits it into 3 missed and 1 incoming; Outgoing stays in the
        // chart with a value of 0.
        tap(pie, 0.8f, 0);
        assertEquals("[Missed, Incoming, Outgoing] [3, 1, 0]", slices(pie));
        tap(pie, 0.8f, 0);
        // Tapping Missed lists one number with two missed calls and the contact with one. The
        // number that has only an incoming call is left out.
        assertEquals("[9820012345, Asha Rao] [2, 1]", slices(pie));

        tap(pie, 0.8f, 1);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The slice shows the contact's name, but the dialog shows the number.
        assertEquals("9810012345", SearchNumberJobTest.text(options, android.R.id.message));
        SearchNumberJobTest.click(options, DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:9810012345", shadowOf(home).getNextStartedActivity().getData().toString());

        // Back goes up one level, to the call types, not to the top level.
        ScreenRulesTest.menuTap(home, R.id.action_back);
        assertEquals("[Missed, Incoming, Outgoing] [3, 1, 0]", slices(pie));
    }

    /** Slice labels and values as the chart holds them. */
    static String slices(PieChart pie) {
        List<Integer> values = new ArrayList<>();
        for (Entry e : pie.getData().getDataSet().getYVals()) {
            // Values are cast to int, so the string compares whole counts.
            values.add((int) e.getVal());
        }
        // Both lists print as "[a, b]", which gives for example "[Call, SMS] [4, 1]".
        return pie.getData().getXVals() + " " + values;
    }

    /** Taps the middle of a slice at the given fraction of the radius, as a finger would. */
    static void tap(PieChart pie, float fraction, int slice) {
        // Finds the angle at the middle of the slice, measured from 270° (straight up on screen)
        // in proportion to its share of the total. For [4, 1], slice 1 gives 270 + 4.5/5·360 =
        // 594°, and slice 0 gives 270 + 2/5·360 = 414°. The total must be above 0.
        List<Entry> entries = pie.getData().getDataSet().getYVals();
        float sum = 0, before = 0;
        for (int i = 0; i < entries.size(); i++) {
            sum += entries.get(i).getVal();
            before += i < slice ? entries.get(i).getVal() : 0;
        }
        double angle = Math.toRadians(270 + (before + entries.get(slice).getVal() / 2) / sum * 360);
        PointF c = pie.getCenterCircleBox();
        // At 0.8 of the radius the point is on the ring; at 0.2 it is in the hole.
        float x = c.x + fraction * pie.getRadius() * (float) Math.cos(angle);
        float y = c.y + fraction * pie.getRadius() * (float) Math.sin(angle);
        long t = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the chart reads a tap and not a
        // drag; the idle time then lets the work the tap posted run.
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.idle(1200);
    }
}
