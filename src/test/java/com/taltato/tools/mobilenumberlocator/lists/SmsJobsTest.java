/*
 * Runs the SMS screen end to end: it seeds messages and one device contact, opens the second
 * drawer row, then checks grouping by address, the options dialog, initials, Dial, search,
 * selection, delete and Back. The shared steps come from ListRulesTest, and appDb from
 * CallLogJobsTest reads the app's sms table after the delete. The steps must run in order, since
 * each relies on the list and selection state the previous one left.
 */
package com.taltato.tools.mobilenumberlocator.lists;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.taltato.tools.mobilenumberlocator.lists.CallLogJobsTest.appDb;
import static com.taltato.tools.mobilenumberlocator.lists.ListRulesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: drawer SMS, messages grouped by address; options, initials, dial, search, selection and delete. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {

    @Test
    public void smsGroupedByAddressSelectDeleteSearchAndDial() throws Exception {
        AppTestSupport.registerDevice();
        long now = System.currentTimeMillis();
        AppTestSupport.addContact("Asha Rao", "+91 98100 12345");
        // Two messages at one address form a single row counted "(2)", dated by the newer message.
        AppTestSupport.addSms("9849012345", "See you at 6", 1, now - 10 * MIN);
        AppTestSupport.addSms("9849012345", "ok", 2, now - 9 * MIN);
        AppTestSupport.addSms("+919810012345", "hi", 1, now - 26 * HOUR);
        AppTestSupport.addSms("9820012345", "yo", 1, now - 3 * HOUR);
        // A message with an empty address is left out of the list.
        AppTestSupport.addSms("", "no address", 1, now - HOUR); // not listed
        HomeActivity home = open(1);

        // Rows are ordered by each address's newest message: 9 minutes, then 3 hours, then 26
        // hours for the saved contact, who is listed by name.
        assertEquals(Arrays.asList("9849012345", "9820012345", "Asha Rao"), names(home));
        assertEquals("(2)", text(row(home, "9849012345"), R.id.tv_number_of_times));
        View row = row(home, "9820012345");
        assertEquals("(1) 3 hours ago Vodafone GSM, Mumbai, India", text(row, R.id.tv_number_of_times) + " "
                + text(row, R.id.tv_date_time) + " " + text(row, R.id.tv_operator) + " " + text(row, R.id.tv_location));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_type).getVisibility());
        assertEquals(View.VISIBLE, row(home, "Asha Rao").findViewById(R.id.quick_badge).getVisibility());

        tap(home, "Asha Rao");
        // The neutral button is SMS, which starts ACTION_VIEW with an sms: URI; only the
        // scheme-specific part is compared, so the number's format is checked exactly.
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent sms = started(home);
        assertEquals(Intent.ACTION_VIEW + " sms:+919810012345", sms.getAction() + " sms:" + sms.getData().getSchemeSpecificPart());

        initialsAddOrRefreshContact(home);

        menu(home, R.id.action_dial);
        assertEquals(Intent.ACTION_DIAL, started(home).getAction());

        // search: a query filters, closing restores
        fab(home);
        assertTrue(item(home, R.id.action_search).isVisible());
        search(home).setQuery("Vodafone", true);
        assertEquals(Arrays.asList("9820012345"), names(home));
        closeSearch(home);
        assertEquals(Arrays.asList("9849012345", "9820012345", "Asha Rao"), names(home));

        longPress(home, "9849012345");
        assertEquals(Arrays.asList("9849012345"), names(home, true));
        fab(home);
        // The button adds the other two addresses to the selection in the background, so this
        // polls until all three are checked.
        eventually(Arrays.asList("9849012345", "9820012345", "Asha Rao"), () -> names(home, true));
        tap(home, "Asha Rao");
        assertEquals(Arrays.asList("9849012345", "9820012345"), names(home, true));
        menu(home, R.id.action_delete);
        // The delete runs with the dialog's default boxes, after which only the contact's message
        // is left in the app's sms table.
        press(DialogInterface.BUTTON_POSITIVE);
        eventually(Arrays.asList("Asha Rao"), () -> names(home));
        assertEquals(home.getString(R.string.deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("+919810012345"), appDb("select address from sms"));

        // Back clears the selection, and a tap then opens the options again
        longPress(home, "Asha Rao");
        // Back clears the selection, so the next tap opens the options dialog instead of toggling
        // a row.
        home.onBackPressed();
        assertEquals(Arrays.asList(), names(home, true));
        assertEquals("Asha Rao", tapMessage(home, "Asha Rao"));
    }
}
