/*
 * Checks that analytics calls end up as hits on the application's app tracker. Each hit is a map
 * of parameter keys: &t is the hit type, &ec the category, &ea the action, &el the label, &ev the
 * value, &exd the exception description and &exf the fatal flag. One test sends hits through
 * drawer taps and a failing overlay drag. The other calls AnalyticsHelper directly, with valid and
 * invalid input. Hits collect in send order, so the assertions index them by position.
 */
package com.taltato.tools.mobilenumberlocator.jobs;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.CallerInfoApplication;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.TrackerType;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;
import com.taltato.tools.mobilenumberlocator.services.CallDetectorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: what AnalyticsHelper is given reaches the application's tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    private Tracker tracker;

    @Before
    public void setUp() {
        AppTestSupport.registerDevice();
        // Fetched from the application object, so hits from an activity, a service or the helper
        // all end up in this one list.
        tracker = ((CallerInfoApplication) AppTestSupport.context()).getTracker(TrackerType.APP_TRACKER);
    }

    /**
     * Collects one key from every hit in send order, adding null where a hit lacks it, and checks
     * that each hit carries the expected tracking id.
     */
    private List<String> hits(String key) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> hit : tracker.getHits()) {
            assertEquals("UA-00000000-0", hit.get("&tid"));
            values.add(hit.get(key));
        }
        return values;
    }

    private static void touch(View view, int action) {
        // downTime and eventTime are 0 and the point is always (200, 300), so successive moves do
        // not change position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 200, 300, 0));
    }

    @Test
    public void screenEventsAndServiceErrorsReachTheTracker() {
        HomeActivity home = AppTestSupport.startHome(new Intent());
        ListView drawer = (ListView) home.findViewById(R.id.lv_drawer_items);
        // Two taps produce three hits, and the Call hit is first, so it is sent before these taps,
        // while Home shows its first screen.
        shadowOf(drawer).performItemClick(2);
        shadowOf(drawer).performItemClick(4);
        AppTestSupport.idle(1000);
        assertEquals(List.of("Call", "Contact", "Codes"), hits("&el"));
        assertEquals(List.of("Fragments", "Fragments", "Fragments"), hits("&ec"));
        // Index 2 is the hit from the second tap.
        assertEquals("Click", tracker.getHits().get(2).get("&ea"));

        // Dragging an overlay that is not on screen reports the failure as an error.
        new PreferenceStore(home).putBoolean("prefShowCallNot", false);
        CallDetectorService service = CallerOverlayJobTest.startService(new Intent());
        CallerOverlayJobTest.ring(service, TelephonyManager.CALL_STATE_RINGING, "9810012345");
        View overlay = CallerOverlayJobTest.overlay(service);
        // Going idle takes the window away, but the view reference and its touch listener remain.
        // As the drag test shows, the first move after a down stores nothing; the second move
        // tries to update the window layout, that fails, and the failure is sent as hit 3.
        CallerOverlayJobTest.ring(service, TelephonyManager.CALL_STATE_IDLE, null);
        touch(overlay, MotionEvent.ACTION_DOWN);
        touch(overlay, MotionEvent.ACTION_MOVE);
        touch(overlay, MotionEvent.ACTION_MOVE);
        Map<String, String> error = tracker.getHits().get(3);
        assertEquals("exception", error.get("&t"));
        // The actual description is used as the assertion message, so a failure prints it.
        assertTrue(error.get("&exd"), error.get("&exd").startsWith("wm.updateViewLayout failed"));
        assertEquals("1", error.get("&exf"));
        assertEquals(4, tracker.getHits().size());
    }

    @Test
    public void helperSendsOnlyWhatItCanTrack() {
        // The activity is built but never created; it serves only as an activity-typed context.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        AnalyticsHelper.sendEvent(home, "Sync failed", false);
        AnalyticsHelper.sendEventValues(home, "Share", "Click", "Contacts", "3");
        AnalyticsHelper.sendEventValues(home, "Share", "Click");
        // The boolean argument becomes the fatal flag, so false is sent as "0".
        assertEquals("0", tracker.getHits().get(0).get("&exf"));
        assertEquals("3", tracker.getHits().get(1).get("&ev"));
        assertEquals("Contacts", tracker.getHits().get(1).get("&el"));
        // With only a category and an action, the hit has no label key at all.
        assertFalse(tracker.getHits().get(2).containsKey("&el"));

        // No action, or a context that is neither an activity nor a service: nothing is sent.
        AnalyticsHelper.sendEvent(home, null, true);
        AnalyticsHelper.sendEvent(AppTestSupport.context(), "Sync failed", true);
        AnalyticsHelper.sendEventValues(AppTestSupport.context(), "Share");
        AnalyticsHelper.sendEventValues(null, "Share", "Click");
        assertEquals(3, tracker.getHits().size());
        // With a tracker, too few values or a value that is no number throw.
        try {
            AnalyticsHelper.sendEventValues(home, "Share");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            // The value is parsed as a number before anything is sent, so the hit count stays at
            // 3.
            AnalyticsHelper.sendEventValues(home, "Share", "Click", "Contacts", "three");
            fail();
        } catch (NumberFormatException expected) {
        }
        assertEquals(3, tracker.getHits().size());
    }
}
