/*
 * Checks the notifications the call-detector service posts and what tapping them opens. setUp runs
 * before each test: it registers the device, adds one contact numbered +91 98100 12345 and keeps
 * the shadow notification manager in `notifications`, which every test reads. The first test rings
 * the service with unknown and known numbers and checks that one add-to-contacts offer remains. It
 * then follows that offer's content intent into NotificationHandlerActivity and its dialog. The
 * second test drives that activity directly with edge-case intents, and the third seeds the call
 * log and waits for missed-call notifications that take at least 20 s to appear.
 */
package com.taltato.tools.mobilenumberlocator.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.activities.NotificationHandlerActivity;
import com.taltato.tools.mobilenumberlocator.activities.SplashActivity;
import com.taltato.tools.mobilenumberlocator.services.CallDetectorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static com.taltato.tools.mobilenumberlocator.jobs.CallerOverlayJobTest.ring;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: the service's notifications and the add-contact dialog they open. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Shadow of the system NotificationManager, reassigned in setUp. Its getAllNotifications and
     * getNotification(id) calls expose what the service posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        AppTestSupport.registerDevice();
        // Stored in spaced international form, while later rings use 9810012345 and the tests
        // expect that number to count as this contact.
        AppTestSupport.addContact("Asha Rao", "+91 98100 12345");
        notifications = shadowOf((NotificationManager) AppTestSupport.context().getSystemService(NotificationManager.class));
    }

    static String title(Notification n) {
        // String.valueOf turns a missing title into the text "null" rather than null, so the
        // equals call in waitForNotification never meets a null.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void waitForNotification(String title) {
        // Polls for up to 10 s until any posted notification carries this title, because posting
        // can happen after ring returns.
        AppTestSupport.waitFor(() -> notifications.getAllNotifications().stream().anyMatch(n -> title(n).equals(title)), 10000);
    }

    @Test
    public void unknownCallerGetsAddContactNotificationThatOpensAddContact() {
        // With the call notification switched off, only the add-to-contacts offer can be posted,
        // so get(0) below is that offer.
        new PreferenceStore(AppTestSupport.context()).putBoolean("prefShowCallNot", false);
        CallDetectorService service = CallerOverlayJobTest.startService(new Intent());

        // An unknown ringing number gets a notification titled with the number itself and the text
        // "Add to contacts?".
        ring(service, TelephonyManager.CALL_STATE_RINGING, "9820012345");
        waitForNotification("9820012345");
        assertEquals("Add to contacts?", text(notifications.getAllNotifications().get(0)));
        ring(service, TelephonyManager.CALL_STATE_IDLE, null);
        // A contact's number is not offered; the next unknown number replaces the offer.
        ring(service, TelephonyManager.CALL_STATE_RINGING, "9810012345");
        ring(service, TelephonyManager.CALL_STATE_IDLE, null);
        // The contact's number rang in between, yet the first notification still names the earlier
        // unknown number, so the known call posted nothing.
        assertEquals("9820012345", title(notifications.getAllNotifications().get(0)));
        ring(service, TelephonyManager.CALL_STATE_RINGING, "+919830012345");
        waitForNotification("+919830012345");
        // A second unknown number replaces the offer instead of adding one, leaving a single
        // notification.
        assertEquals(1, notifications.size());

        // getSavedIntent returns the Intent wrapped in the PendingIntent, so building the activity
        // with it matches a user tap.
        Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity activity = Robolectric.buildActivity(NotificationHandlerActivity.class, open).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the number exactly as posted, +91 prefix included.
        assertEquals("+919830012345", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted work run before the next started activity is read.
        AppTestSupport.idle(100);
        Intent add = shadowOf(activity).getNextStartedActivity();
        // The positive button hands a tel: URI to the contacts app's show-or-create action, and
        // the handler then finishes itself.
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, add.getAction());
        assertEquals(Uri.parse("tel:+919830012345"), add.getData());
        assertTrue(activity.isFinishing());
    }

    /**
     * setup() runs create, start and resume, so any dialog the handler shows already exists when
     * this returns. Passing null leaves the EXTRA_PHONE_NUMBER extra out entirely.
     */
    private Activity openHandler(String action, String number) {
        Intent intent = new Intent(AppTestSupport.context(), NotificationHandlerActivity.class).setAction(action);
        if (number != null) {
            intent.putExtra("EXTRA_PHONE_NUMBER", number);
        }
        return Robolectric.buildActivity(NotificationHandlerActivity.class, intent).setup().get();
    }

    @Test
    public void addContactDialogFinishesWhenDismissedOrWithoutNumber() {
        Activity activity = openHandler("ACTION_ADD_CONTACT", "9820012345");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle(100);
        // The negative button just closes: the activity finishes and starts nothing.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clearing the latest-dialog record lets the final null check prove that neither of the
        // next two intents showed a dialog.
        ShadowDialog.reset();
        // A missing number, or any action other than ACTION_ADD_CONTACT, makes the handler finish
        // at once.
        assertTrue(openHandler("ACTION_ADD_CONTACT", null).isFinishing());
        assertTrue(openHandler(Intent.ACTION_MAIN, "9820012345").isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newMissedCallsGetNotificationsThatOpenTheApp() {
        // Seeds five calls: a missed call from the contact, a missed unknown call, a missed call
        // marked seen by setting NEW to 0, an incoming call and a missed call with an empty
        // number. Only the first two are expected to notify.
        long now = System.currentTimeMillis();
        Uri known = AppTestSupport.addCall("9810012345", CallLog.Calls.MISSED_TYPE, now - 60000);
        Uri unknown = AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - 50000);
        Uri seen = AppTestSupport.addCall("9830012345", CallLog.Calls.MISSED_TYPE, now - 40000);
        ContentValues old = new ContentValues();
        old.put(CallLog.Calls.NEW, 0);
        AppTestSupport.context().getContentResolver().update(seen, old, null, null);
        AppTestSupport.addCall("9840012345", CallLog.Calls.INCOMING_TYPE, now - 30000);
        AppTestSupport.addCall("", CallLog.Calls.MISSED_TYPE, now - 20000);
        // With the add-to-contacts offer off, the ring below posts nothing of its own, so the
        // count can reach exactly 2 from missed calls alone.
        new PreferenceStore(AppTestSupport.context()).putBoolean("prefShowAddToContact", false);

        long start = System.currentTimeMillis();
        // Snapshot of the live threads, so threads the service creates later can be told apart
        // from existing ones.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        CallDetectorService service = CallerOverlayJobTest.startService(new Intent());
        ring(service, TelephonyManager.CALL_STATE_RINGING, "9850012345");
        // Nothing is posted right after the ring; the missed-call notifications only arrive after
        // the delayed query.
        assertEquals(0, notifications.size());
        AppTestSupport.waitFor(() -> notifications.size() == 2, 30000);
        // Both notifications must take at least 20 s from start, the delay the test expects before
        // the missed-call query runs.
        assertTrue(System.currentTimeMillis() - start >= 20000);
        // The 1 s pause gives the finished worker time to exit before the thread scan.
        CallerOverlayJobTest.pause(1000);
        // the worker that ran the 20 s query has ended with it
        assertTrue(Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> !earlier.contains(t.getKey())
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().contains("ScheduledThreadPoolExecutor"))));

        Map<Integer, String> shown = new TreeMap<>();
        // Ids 0 to 9 are probed because the expected map keys each notification by its call-log
        // row id, the URI's last path segment. A fresh log keeps those ids small.
        for (int id = 0; id < 10; id++) {
            Notification n = notifications.getNotification(id);
            if (n != null) {
                assertEquals("Missed call", title(n));
                shown.put(id, text(n));
                Intent open = shadowOf(n.contentIntent).getSavedIntent();
                // Tapping any missed-call notification opens SplashActivity.
                assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
            }
        }
        Map<Integer, String> expected = new TreeMap<>();
        // The contact's call is shown by contact name and the unknown call by its number. The
        // seen, incoming and empty-number rows produce nothing.
        expected.put(Integer.parseInt(known.getLastPathSegment()), "Asha Rao");
        expected.put(Integer.parseInt(unknown.getLastPathSegment()), "9820012345");
        assertEquals(expected, shown);
    }
}
