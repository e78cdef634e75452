/*
 * Robolectric tests that launch SplashActivity and check the terms dialog, the start-up copy of
 * contacts, calls and SMS into LocatorDatabase, the version check, and the handling of a dialled
 * tel: link. Each test seeds the device providers and preferences through AppTestSupport and
 * PreferenceStore, then runs the splash. It then reads back the started intent, the stored
 * preferences and the database cursors, which rows turns into sorted strings so row order does not
 * matter. Preferences written by one launch, such as the accepted flag, the version and the sync
 * watermarks, decide what the next launch in the same test does.
 */
package com.taltato.tools.mobilenumberlocator.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.activities.SplashActivity;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.taltato.tools.mobilenumberlocator.fragments.SearchNumberFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: the terms, the start-up load and a dialled number, from SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * Read with a default of false, so a key that was never written counts as terms not accepted.
     */
    private static final String ACCEPTED = "PREF_HAS_ACCEPTED_TERMS";
    /**
     * Taken once per test instance, so every seeded timestamp is an offset from the same moment
     * and the watermarks can be compared exactly.
     */
    private final long now = System.currentTimeMillis();
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        AppTestSupport.registerDevice();
        prefs = new PreferenceStore(AppTestSupport.context());
    }

    @Test
    public void termsAreAskedOnceAndAcceptStartsUp() {
        // setup() takes the activity through create, start and resume, so the terms dialog must
        // already be showing when it returns.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms of use", shadowOf(terms).getTitle().toString());
        // Back on the dialog does not dismiss it: the user must choose.
        terms.onBackPressed();
        assertTrue(terms.isShowing());
        assertFalse(prefs.getBoolean(ACCEPTED, false));

        // Only after the positive button is pressed does the splash start HomeActivity and store
        // the accepted flag.
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), AppTestSupport.waitForStarted(first).getComponent().getClassName());
        assertTrue(prefs.getBoolean(ACCEPTED, false));

        // Clearing the dialog record first means a null afterwards proves that the second launch
        // showed no dialog of any kind.
        ShadowDialog.reset();
        Intent next = AppTestSupport.runSplash(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rejectingTheTermsFinishesWithoutStartingUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle(2000);
        assertTrue(splash.isFinishing());
        assertFalse(prefs.getBoolean(ACCEPTED, false));
        // A result of -1 means the version key was never written, so a rejected launch stores no
        // version.
        assertEquals(-1, prefs.getInt("PREV_APP_VERSION", -1));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startUpLoadsDeviceDataWithLookups() {
        // The empty call number and the empty SMS address are seeded so the assertions below can
        // show that those rows are left out.
        AppTestSupport.addContact("Asha Rao", "+91 98100 12345");
        AppTestSupport.addContact("Office", "022 6123 4567");
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - 3000);
        AppTestSupport.addCall("+919810012345", CallLog.Calls.INCOMING_TYPE, now - 2000);
        AppTestSupport.addCall("", CallLog.Calls.MISSED_TYPE, now - 1000);
        AppTestSupport.addSms("9849012345", "See you at 6", 1, now - 3000);
        AppTestSupport.addSms("+971501234567", "Landed", 1, now - 2000);
        AppTestSupport.addSms("", "No sender", 1, now - 1000);
        AppTestSupport.acceptTerms();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent home = AppTestSupport.waitForStarted(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(home.getStringExtra("EXTRA_FRAGMENT"));
        assertTrue(splash.isFinishing());
        // The current version in these tests is 1, the value the versionCheck table expects after
        // a copy.
        assertEquals(1, prefs.getInt("PREV_APP_VERSION", -1));
        AppTestSupport.idle(3000);
        assertEquals("Mobile Number Locator", ((TextView) splash.findViewById(R.id.tv_app_name)).getText().toString());

        LocatorDatabase db = LocatorDatabase.getInstance(AppTestSupport.context());
        // Each row joins the lookups of the stored number, for example +91 98100 12345 giving
        // country India, prefix 9810, Airtel, Delhi and MOBILE.
        assertEquals(Arrays.asList(
                "Asha Rao|+91 98100 12345|Airtel|Delhi|MOBILE|India",
                "Office|022 6123 4567|MTNL|Mumbai, Maharashtra|LANDLINE|India"),
                rows(db.getAllContacts(), "display_name", "number", "operator", "telecom_circle", "number_type", "country"));
        // The call from Asha's number is linked to her contact; the call without a number is left out.
        assertEquals(Arrays.asList(
                "+919810012345|Airtel|Delhi|MOBILE|Asha Rao",
                "9820012345|Vodafone|Mumbai|MOBILE|null"),
                rows(db.getCallLogsByType(0), "number", "operator", "telecom_circle", "number_type", "display_name"));
        // The +971 number has no Indian series, so it gets a country and capital and an empty
        // operator; an SMS with an empty address gives no row.
        assertEquals(Arrays.asList(
                "+971501234567|United Arab Emirates|Abu Dhabi|",
                "9849012345|India|New Delhi|Airtel"),
                rows(db.getSmsByType(0), "address", "country", "capital", "operator"));
    }

    @Test
    public void versionCheckCopiesTheBundledDatabaseOnlyForANewerVersion() {
        AppTestSupport.acceptTerms();
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - 2000);
        AppTestSupport.addCall("9849012345", CallLog.Calls.OUTGOING_TYPE, now - 1000);
        // Stored, current, and expected after the launch; an app-side deletion survives only
        // launches without a copy.
        int[][] launches = {{-1, 2, 1}, {1, 1, 1}, {5, 1, 5}, {0, 2, 1}};
        for (int[] launch : launches) {
            prefs.putInt("PREV_APP_VERSION", launch[0]);
            AppTestSupport.runSplash(new Intent(Intent.ACTION_MAIN));
            LocatorDatabase db = LocatorDatabase.getInstance(AppTestSupport.context());
            assertEquals("stored " + launch[0], launch[1], rows(db.getCallLogsByType(0), "number").size());
            assertEquals(launch[2], prefs.getInt("PREV_APP_VERSION", -1));
            // Deleting row 1 after each launch lets the next launch show whether a copy brought it
            // back.
            db.deleteCallLogs(new HashSet<>(Collections.singleton(1L)));
        }
    }

    @Test
    public void secondSyncAddsOnlyRowsNewerThanTheWatermarks() {
        AppTestSupport.acceptTerms();
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - 5000);
        AppTestSupport.addSms("9849012345", "First", 1, now - 4000);
        AppTestSupport.runSplash(new Intent(Intent.ACTION_MAIN));
        // The first sync moves each watermark to the newest timestamp it read: now-5000 for calls
        // and now-4000 for SMS.
        assertEquals(now - 5000, prefs.getLong("PREF_SYNCED_CALL_TILL", 0));
        assertEquals(now - 4000, prefs.getLong("PREF_SYNCED_SMS_TILL", 0));

        AppTestSupport.addCall("9810012345", CallLog.Calls.INCOMING_TYPE, now - 1000);
        AppTestSupport.addCall("9811012345", CallLog.Calls.INCOMING_TYPE, now - 6000);
        AppTestSupport.addSms("9830012345", "Newer", 1, now - 2000);
        AppTestSupport.addSms("9831012345", "Older", 1, now - 7000);
        // Of the rows added since, only those newer than the watermarks are taken: the call at
        // now-1000 and the SMS at now-2000. The call at now-6000 and the SMS at now-7000 are new
        // to the provider but older, so they are skipped.
        AppTestSupport.runSplash(new Intent(Intent.ACTION_MAIN));

        LocatorDatabase db = LocatorDatabase.getInstance(AppTestSupport.context());
        // The call rows sort as plain strings: a + comes before any digit, and a null display name
        // is appended as the text null.
        assertEquals(Arrays.asList("9810012345", "9820012345"), rows(db.getCallLogsByType(0), "number"));
        assertEquals(Arrays.asList("9830012345", "9849012345"), rows(db.getSmsByType(0), "address"));
        assertEquals(now - 1000, prefs.getLong("PREF_SYNCED_CALL_TILL", 0));
        assertEquals(now - 2000, prefs.getLong("PREF_SYNCED_SMS_TILL", 0));
    }

    @Test
    public void dialledNumberOpensSearchNumberLookedUp() {
        AppTestSupport.acceptTerms();
        String[][] dialled = {
                {"tel:9810012345", "9810012345", "Airtel, GSM, Delhi, India"},
                {"tel:+91 98200 12345", "+91 98200 12345", "Vodafone, GSM, Mumbai, India"}};
        for (String[] number : dialled) {
            // The intent the splash started is passed to startHome, so the search screen, its
            // number field and the details dialog are checked as a real launch would produce them.
            Intent started = AppTestSupport.runSplash(new Intent(Intent.ACTION_VIEW, Uri.parse(number[0])));
            HomeActivity home = AppTestSupport.startHome(started);
            Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(screen instanceof SearchNumberFragment);
            assertEquals(number[1], ((TextView) home.findViewById(R.id.et_number)).getText().toString());
            Dialog details = ShadowDialog.getLatestDialog();
            assertTrue(details.isShowing());
            // The details dialog shows operator, technology, circle and country, joined by commas.
            assertEquals(number[2], ((TextView) details.findViewById(R.id.tv_operator)).getText().toString());
        }
        // tel: without a number opens the home screen as a plain launch does.
        Intent started = AppTestSupport.runSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:")));
        // A null from getExtras means no extras at all, not merely empty ones.
        assertNull(started.getExtras());
    }

    @Test
    public void telDataNeedsExactlyOneColonAndIsTrimmed() {
        AppTestSupport.acceptTerms();
        // Leading and trailing spaces are trimmed, a second colon gives no number, %2B and %20
        // decode to a plus and a space, a tel: URI holding only spaces gives no number, and an
        // sms: URI gives none.
        String[][] cases = {{"tel:  98100 12345  ", "98100 12345"}, {"tel:9810:012345", null},
                {"tel:%2B91%2098100%2012345", "+91 98100 12345"},
                {"tel:   ", null}, {"sms:9810012345", null}};
        for (String[] c : cases) {
            Intent started = AppTestSupport.runSplash(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            assertEquals(c[0], c[1], started.getStringExtra("EXTRA_PHONE_NUMBER"));
            // EXTRA_FRAGMENT is Search number exactly when a number was passed, and absent
            // otherwise.
            assertEquals(c[0], c[1] == null ? null : "Search number", started.getStringExtra("EXTRA_FRAGMENT"));
        }
    }

    /** The cursor's rows as "a|b|c" of the given columns, sorted. */
    private static List<String> rows(Cursor cursor, String... columns) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String column : columns) {
                // getColumnIndexOrThrow makes a misspelt column name fail the test instead of
                // reading index -1.
                row.append(row.length() == 0 ? "" : "|").append(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
            rows.add(row.toString());
        }
        // The cursor is closed here, so callers must not use it after rows returns.
        cursor.close();
        // Sorting makes the comparison independent of the order in which the database returns
        // rows.
        Collections.sort(rows);
        return rows;
    }
}
