/*
 * Opens the Search number screen from drawer row 3, checks that three digits give the length
 * toast, and checks the dialogs for a mobile and a landline number. Each dialog shows operator,
 * location and number type, and its buttons start a call or an SMS. The static helpers here are
 * shared with ScreenRulesTest. dialogFor only returns the new lookup dialog when search actually
 * opened one; otherwise it returns whichever dialog was shown last.
 */
package com.taltato.tools.mobilenumberlocator.jobs;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: drawer Search number; a typed number is looked up into a dialog, a short one gets a toast. */
@RunWith(RobolectricTestRunner.class)
public class SearchNumberJobTest {

    @Test
    public void typedNumbersShowOperatorAndLocationDialog() {
        AppTestSupport.registerDevice();
        HomeActivity home = ScreenRulesTest.openRow(3);

        assertEquals("Please enter at least 4 digits", search(home, "987"));

        AlertDialog dialog = dialogFor(home, "9820012345");
        assertEquals("9820012345", text(dialog, R.id.alertTitle));
        assertEquals("Vodafone, GSM, Mumbai, India", text(dialog, R.id.tv_operator));
        assertEquals("MOBILE", text(dialog, R.id.tv_number_type));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(home).getNextStartedActivity();
        // The positive button starts ACTION_CALL on a tel: URI holding the typed number unchanged.
        assertEquals(Intent.ACTION_CALL + " tel:9820012345", call.getAction() + " " + call.getData());

        dialog = dialogFor(home, "01123456789");
        assertEquals("BSNL, Delhi, New Delhi, Delhi, India", text(dialog, R.id.tv_operator));
        assertEquals("LANDLINE", text(dialog, R.id.tv_number_type));
        // The neutral button starts an sms: URI for the same number.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("sms:01123456789", shadowOf(home).getNextStartedActivity().getData().toString());
    }

    /** Types the number, taps the search button and returns the latest toast. */
    static String search(HomeActivity home, String number) {
        ((EditText) home.findViewById(R.id.et_number)).setText(number);
        home.findViewById(R.id.fab_search).performClick();
        // Idling lets the click post its toast or dialog before the latest toast is read.
        AppTestSupport.idle(300);
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialogFor(HomeActivity home, String number) {
        search(home, number);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppTestSupport.idle(300);
    }
}
