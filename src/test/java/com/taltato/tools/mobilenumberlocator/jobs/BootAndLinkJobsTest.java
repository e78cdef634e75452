/*
 * Contains two tests. In the first, the boot broadcast starts CallDetectorService; the test starts
 * the service from the recorded intent, rings to show the overlay and destroys the service to
 * check that the overlay goes with it. It does this twice. In the second, the splash syncs calls
 * and SMS while there are no contacts, so every row is stored with contact id 0. Contacts are
 * added after that, Home is opened and closed, and the test waits until the database links each
 * row to its contact.
 */
package com.taltato.tools.mobilenumberlocator.jobs;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.taltato.tools.mobilenumberlocator.services.CallDetectorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 15 (boot starts the call detector) and job 16 (closing the app links logs to contacts). */
@RunWith(RobolectricTestRunner.class)
public class BootAndLinkJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.registerDevice();
    }

    @Test
    public void bootStartsTheCallDetector() {
        // Set the same way before the service starts in the overlay tests.
        new PreferenceStore(AppTestSupport.context()).putBoolean("prefShowCallNot", false);
        // The second boot checks that a new start works after the first service has been
        // destroyed.
        for (int boot = 0; boot < 2; boot++) {
            AppTestSupport.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            AppTestSupport.idle(100);
            // Robolectric records started services without running them; getNextStartedService
            // takes the oldest one from that record.
            Intent started = shadowOf((Application) AppTestSupport.context()).getNextStartedService();
            assertEquals(CallDetectorService.class.getName(), started.getComponent().getClassName());
            // Runs the lifecycle as the system would: onCreate, then onStartCommand with flags 0
            // and start id 1.
            ServiceController<CallDetectorService> running = Robolectric.buildService(CallDetectorService.class, started).create().startCommand(0, 1);
            CallerOverlayJobTest.ring(running.get(), TelephonyManager.CALL_STATE_RINGING, "9810012345");
            assertNotNull(CallerOverlayJobTest.overlay(running.get()));
            // Shut down during the call: the overlay goes with the service.
            running.destroy();
            AppTestSupport.idle(500);
            assertNull(CallerOverlayJobTest.overlay(running.get()));
        }
    }

    /**
     * Maps the first column to contact_id for every row of the table. Because the TreeMap is keyed
     * by number, a number that appears twice keeps the last row read, and comparing maps ignores
     * row order.
     */
    private static Map<String, Long> contactIds(LocatorDatabase db, String table, String column) {
        Map<String, Long> ids = new TreeMap<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("select " + column + ", contact_id from " + table, null)) {
            while (c.moveToNext()) {
                ids.put(c.getString(0), c.getLong(1));
            }
        }
        return ids;
    }

    @Test
    public void closingHomeLinksCallsAndSmsToContacts() {
        long now = System.currentTimeMillis();
        AppTestSupport.addCall("9810012345", CallLog.Calls.INCOMING_TYPE, now - 60000);
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - 50000);
        AppTestSupport.addCall("9830012345", CallLog.Calls.OUTGOING_TYPE, now - 40000);
        AppTestSupport.addSms("9810012345", "Call me", 1, now - 30000);
        AppTestSupport.addSms("9849012345", "On my way", 1, now - 20000);
        AppTestSupport.acceptTerms();
        Intent home = AppTestSupport.runSplash(new Intent(Intent.ACTION_MAIN));
        LocatorDatabase db = LocatorDatabase.getInstance(AppTestSupport.context());
        // At the sync there was no contact, so the call row was stored with 0.
        assertEquals(Long.valueOf(0), contactIds(db, "call", "number").get("9810012345"));

        // These match the synced numbers despite the +91 prefix and spaces, or the leading 0.
        // 9830012345 has no contact and stays at 0. The expected ids 1, 2 and 3 follow the order
        // in which the contacts are added.
        AppTestSupport.addContact("Asha Rao", "+91 98100 12345");
        AppTestSupport.addContact("Ravi Kumar", "9820012345");
        AppTestSupport.addContact("Devi Iyer", "09849012345");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        AppTestSupport.idle(1000);
        // Linking starts when Home closes and runs in the background, so the check below polls for
        // up to 20 s.
        controller.pause().stop().destroy();

        Map<String, Long> calls = new TreeMap<>();
        calls.put("9810012345", 1L);
        calls.put("9820012345", 2L);
        calls.put("9830012345", 0L);
        Map<String, Long> sms = new TreeMap<>();
        sms.put("9810012345", 1L);
        sms.put("9849012345", 3L);
        AppTestSupport.waitFor(() -> calls.equals(contactIds(db, "call", "number"))
                && sms.equals(contactIds(db, "sms", "address")), 20000);
    }
}
