/*
 * Tests the window that CallDetectorService shows during calls. The static helpers are also used
 * by other tests here: startService starts the service, ring sets the telephony call state, dial
 * broadcasts an outgoing call and overlay finds the attached window. ring and dial idle the looper
 * for 500 ms so the service can react. The tests cover the lookup text for incoming and outgoing
 * calls, dragging the window and storing its position, and the settings switches that turn each
 * part off.
 */
package com.taltato.tools.mobilenumberlocator.jobs;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.services.CallDetectorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the caller overlay of CallDetectorService. */
@RunWith(RobolectricTestRunner.class)
public class CallerOverlayJobTest {

    /**
     * Set by each test before text() is used, since text() reads the overlay of this service.
     */
    private CallDetectorService service;
    /**
     * Used to write settings before the service starts and to read the stored position of the
     * window.
     */
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        AppTestSupport.registerDevice();
        prefs = new PreferenceStore(AppTestSupport.context());
    }

    /** Starts the service as the system does, with the intent given or a plain one. */
    static CallDetectorService startService(Intent intent) {
        return Robolectric.buildService(CallDetectorService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * The shadow tells the phone-state listeners about the new state; the parameter is a Context
     * so that any service can be passed.
     */
    static void ring(Context service, int state, String number) {
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        AppTestSupport.idle(500);
    }

    static void dial(String number) {
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        // Without a number the extra is left out, so an outgoing call with no number can be
        // tested.
        if (number != null) {
            intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        }
        AppTestSupport.context().sendBroadcast(intent);
        AppTestSupport.idle(500);
    }

    /** The overlay window while it is on screen, else null. */
    static View overlay(Context service) {
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view.isAttachedToWindow() && view.findViewById(R.id.tv_operator) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * The overlay must be on screen, or this throws a NullPointerException.
     */
    private String text(int id) {
        return ((TextView) overlay(service).findViewById(id)).getText().toString();
    }

    @Test
    public void overlayShowsCallersNumberWhileCallIsActive() {
        prefs.putBoolean("prefShowCallNot", false);
        // The controller is kept so a second start command can be sent during the call.
        ServiceController<CallDetectorService> controller = Robolectric.buildService(CallDetectorService.class).create().startCommand(0, 1);
        service = controller.get();
        assertNull(overlay(service));

        ring(service, TelephonyManager.CALL_STATE_RINGING, "9810012345");
        assertEquals("Airtel", text(R.id.tv_operator));
        assertEquals("GSM, Delhi, India", text(R.id.tv_loc));
        // The app opened during the call starts the service again: idle still removes the overlay.
        controller.startCommand(0, 2);
        ring(service, TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(overlay(service));

        dial("02226123456");
        assertEquals("BSNL", text(R.id.tv_operator));
        // This number gives a location with no network-type prefix, unlike the mobile result
        // above.
        assertEquals("Mumbai, Maharashtra, India", text(R.id.tv_loc));
        // The cancel button closes the overlay without the call ending.
        overlay(service).findViewById(R.id.ib_cancel).performClick();
        AppTestSupport.idle(500);
        assertNull(overlay(service));
        dial("112"); // too short for a lookup
        // The location falls back to the system's unknown-name string.
        assertEquals(service.getString(android.R.string.unknownName), text(R.id.tv_loc));
        overlay(service).findViewById(R.id.ib_cancel).performClick();
        AppTestSupport.idle(500);

        // No number: nothing to show.
        dial(null);
        ring(service, TelephonyManager.CALL_STATE_RINGING, "");
        // Neither a missing extra nor an empty ringing number brings up an overlay.
        assertNull(overlay(service));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void draggingTheOverlayStoresItsPosition() {
        prefs.putBoolean("prefShowCallNot", false);
        service = startService(new Intent());
        ring(service, TelephonyManager.CALL_STATE_RINGING, "9820012345");
        View view = overlay(service);
        touch(view, MotionEvent.ACTION_DOWN, 300, 400);
        // The first move at the down point stores nothing, so the default -1 comes back.
        touch(view, MotionEvent.ACTION_MOVE, 300, 400);
        assertEquals(-1, prefs.getInt("PREF_VIEW_X", -1));
        touch(view, MotionEvent.ACTION_MOVE, 310, 420);
        int x = prefs.getInt("PREF_VIEW_X", -1), y = prefs.getInt("PREF_VIEW_Y", -1);
        touch(view, MotionEvent.ACTION_MOVE, 410, 470);
        // The window follows the finger: the move from (310, 420) to (410, 470) is +100, +50, and
        // the stored position and the layout x change by the same amount.
        assertEquals(x + 100, prefs.getInt("PREF_VIEW_X", -1));
        assertEquals(y + 50, prefs.getInt("PREF_VIEW_Y", -1));
        assertEquals(x + 100, ((WindowManager.LayoutParams) view.getLayoutParams()).x);

        // The next call's overlay opens where it was left.
        ring(service, TelephonyManager.CALL_STATE_IDLE, null);
        // A ringing state after idle opens a new window, placed at the stored x and y.
        ring(service, TelephonyManager.CALL_STATE_RINGING, "9840012345");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay(service).getLayoutParams();
        assertEquals(x + 100, params.x);
        assertEquals(y + 50, params.y);
    }

    /** Lets the looper and background threads run for the given real time. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > end, millis + 5000);
    }

    private static void flip(HomeActivity home, int... switches) {
        for (int id : switches) {
            home.findViewById(id).performClick();
        }
    }

    @Test
    public void eachSettingsSwitchTurnsItsPartOff() {
        AppTestSupport.addCall("9830012345", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis());
        HomeActivity home = AppTestSupport.startHome(new Intent());
        shadowOf((ListView) home.findViewById(R.id.lv_drawer_items)).performItemClick(6);
        AppTestSupport.idle(1000);
        flip(home, R.id.switch_incoming_call, R.id.switch_call_notification);
        // Runs the service start that Home asked for, using its recorded intent.
        service = startService(shadowOf(home.getApplication()).getNextStartedService());
        // The deadline is fixed before the first ring, so the pause at the end finishes 22 s after
        // this point however long the steps in between took.
        long end = System.currentTimeMillis() + 22000;

        ring(service, TelephonyManager.CALL_STATE_RINGING, "9810012345");
        assertNull(overlay(service));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(NotificationManager.class));
        // The notification is posted asynchronously, so the test polls for up to 10 s.
        AppTestSupport.waitFor(() -> notifications.size() == 1, 10000);
        ring(service, TelephonyManager.CALL_STATE_IDLE, null);
        dial("9820012345");
        // Only the incoming and notification switches are off, so the outgoing window still
        // appears and has to be closed.
        overlay(service).findViewById(R.id.ib_cancel).performClick();

        flip(home, R.id.switch_incoming_call, R.id.switch_outgoing_call, R.id.switch_add_to_contact_notification);
        AppTestSupport.idle(500);
        dial("9820012345");
        assertNull(overlay(service));
        ring(service, TelephonyManager.CALL_STATE_RINGING, "9840012345");
        assertNotNull(overlay(service));
        // No add-contact offer for the new number, and no missed-call notice after 20 s.
        pause(end - System.currentTimeMillis());
        // The only notification is still the one from the first ring, titled with its number.
        assertEquals(1, notifications.size());
        assertEquals("9810012345", NotificationJobsTest.title(notifications.getAllNotifications().get(0)));
    }
}
