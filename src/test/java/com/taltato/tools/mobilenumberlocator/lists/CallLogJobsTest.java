/*
 * Runs the call-log screen end to end under Robolectric, using the shared steps imported from
 * ListRulesTest. It seeds one device contact and several calls through AppTestSupport, opens the
 * first drawer row, then checks the tabs, row texts, the options dialog, initials, Dial, search,
 * selection and delete. The helpers read back both stores a delete touches: phoneCalls reads the
 * device call log through the content resolver, and appDb reads the app's own SQLite file. Both go
 * through column, which returns the first column of every row. The steps must run in order,
 * because each one leaves tab, search and selection state for the next.
 */
package com.taltato.tools.mobilenumberlocator.lists;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.taltato.tools.mobilenumberlocator.lists.ListRulesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 5: drawer Call logs, tabs of calls; options, initials, dial, search, selection and delete. */
@RunWith(RobolectricTestRunner.class)
public class CallLogJobsTest {

    /**
     * Reads column 0 of every row left in the cursor, then closes it, so callers must pass a fresh
     * cursor that has not been moved yet; an empty cursor gives an empty list.
     */
    static List<String> column(Cursor cursor) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /**
     * Lists device call-log numbers ordered by _ID, so the rows come out in the order the test
     * added them; a call stored with an empty number comes back as "" even though the screen never
     * lists it.
     */
    static List<String> phoneCalls() {
        return column(AppTestSupport.context().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER}, null, null, CallLog.Calls._ID));
    }

    /** A query on the app's database over a connection of its own. */
    static List<String> appDb(String sql) {
        // Opens its own read-only connection so the check cannot change the app's data; the
        // connection is closed in finally even when the query throws, after column has already
        // closed the cursor.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppTestSupport.context().getDatabasePath("statecode_database.db")
                .getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return column(db.rawQuery(sql, null));
        } finally {
            db.close();
        }
    }

    @Test
    public void callLogsShowSelectDeleteSearchAndDial() throws Exception {
        AppTestSupport.registerDevice();
        // Times are offsets from now, so labels such as "1 hours ago" match wherever the test
        // runs.
        long now = System.currentTimeMillis();
        AppTestSupport.addContact("Asha Rao", "+91 98100 12345");
        // Two missed calls from one number merge into a single row counted "(2)", and the newer
        // call, an hour old, sets its time label.
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - HOUR);
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - HOUR - 30 * MIN);
        // The saved contact's number is written in another format, yet this incoming call lists
        // under the contact's name, so numbers are matched across formats.
        AppTestSupport.addCall("+919810012345", CallLog.Calls.INCOMING_TYPE, now - 2 * HOUR);
        AppTestSupport.addCall("9849012345", CallLog.Calls.MISSED_TYPE, now - 5 * MIN);
        AppTestSupport.addCall("", CallLog.Calls.MISSED_TYPE, now - 3 * HOUR); // missing number: not listed
        HomeActivity home = open(0);

        // The tab strip's first child holds the tab views in order, so children 0, 1 and 2 are
        // Missed, Incoming and Outgoing.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Missed Incoming Outgoing", ((TextView) tabs.getChildAt(0)).getText() + " "
                + ((TextView) tabs.getChildAt(1)).getText() + " " + ((TextView) tabs.getChildAt(2)).getText());
        tabs.getChildAt(1).performClick();
        AppTestSupport.idle(500);
        assertEquals(Arrays.asList("Asha Rao"), names(home));
        assertEquals(View.VISIBLE, row(home, "Asha Rao").findViewById(R.id.quick_badge).getVisibility());
        tabs.getChildAt(0).performClick();
        AppTestSupport.idle(500);
        // The Missed tab lists newest first: the five-minute-old call comes before the number last
        // called an hour ago, and the call with no number is absent.
        assertEquals(Arrays.asList("9849012345", "9820012345"), names(home));
        View row = row(home, "9820012345");
        assertEquals("(2) 1 hours ago Vodafone GSM, Mumbai, India", text(row, R.id.tv_number_of_times) + " "
                + text(row, R.id.tv_date_time) + " " + text(row, R.id.tv_operator) + " " + text(row, R.id.tv_location));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_type).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_call_type).getVisibility());

        // tap: Call / SMS / Contact options for the number
        tap(home, "9820012345");
        assertEquals("Call SMS Contact", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText() + " "
                + dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText() + " "
                + dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The positive button is Call, which starts ACTION_CALL with the row's number as a tel
        // URI.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent call = started(home);
        assertEquals(Intent.ACTION_CALL + " tel:9820012345", call.getAction() + " " + call.getData());

        // initials: no such contact opens add-contact; a contact on the device is refreshed into the app
        initialsAddOrRefreshContact(home);

        menu(home, R.id.action_dial);
        Intent dial = started(home);
        // Dial from the toolbar opens the dialer with no number, which is a bare "tel:" URI.
        assertEquals(Intent.ACTION_DIAL + " tel:", dial.getAction() + " " + dial.getData());

        // the button without selection opens search
        fab(home);
        assertTrue(item(home, R.id.action_search).isVisible());
        assertFalse(item(home, R.id.action_dial).isVisible());
        // A query on operator text leaves only the row whose operator matches.
        search(home).setQuery("Vodafone", true);
        assertEquals(Arrays.asList("9820012345"), names(home));
        closeSearch(home);
        assertEquals(Arrays.asList("9849012345", "9820012345"), names(home));
        assertTrue(item(home, R.id.action_dial).isVisible());

        // selection: long press, the button adds every other call, a tap drops a row
        longPress(home, "9820012345");
        assertEquals(Arrays.asList("9820012345"), names(home, true));
        fab(home);
        // Adding every other row to the selection runs in the background, so this polls until both
        // rows are checked.
        eventually(Arrays.asList("9849012345", "9820012345"), () -> names(home, true));
        tap(home, "9849012345");
        assertEquals(Arrays.asList("9820012345"), names(home, true));

        // With the phone box checked too, the delete removes the selected number from the device
        // log as well as from the app.
        menu(home, R.id.action_delete);
        ((CheckBox) dialog().findViewById(R.id.cb_del_from_phone)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        eventually(Arrays.asList("9849012345"), () -> names(home));
        assertEquals(home.getString(R.string.deleted_successfully), ShadowToast.getTextOfLatestToast());
        // The device log keeps the five-minute-old call and the call with no number; the app table
        // has only the former, since the numberless call was never listed or stored.
        assertEquals(Arrays.asList("9849012345", ""), phoneCalls());
        assertEquals(Arrays.asList("9849012345"), appDb("select number from call"));
    }
}
