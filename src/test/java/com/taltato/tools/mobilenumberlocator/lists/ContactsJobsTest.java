/*
 * Runs the contacts screen end to end: it seeds four device contacts, opens the third drawer row,
 * then checks the row texts, the options dialog, Dial, search, selection, Copy and Share. The
 * shared steps come from ListRulesTest. The two helpers read what the actions produce: clipboard
 * returns the copied text, and sharedText takes the chooser intent the activity started and
 * returns its plain-text payload.
 */
package com.taltato.tools.mobilenumberlocator.lists;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static com.taltato.tools.mobilenumberlocator.lists.ListRulesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: drawer Contacts; options, dial, search, selection, Copy and Share of the selected contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /**
     * Returns the text of the primary clip's first item; if nothing was copied, getPrimaryClip has
     * no clip to read and the call fails.
     */
    static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /**
     * Takes the next started intent off the activity's queue, so call it once per share. It
     * asserts that intent is a chooser wrapping an ACTION_SEND of text/plain, then returns the
     * wrapped intent's EXTRA_TEXT.
     */
    static String sharedText(HomeActivity home) {
        Intent chooser = started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void contactsShowSelectCopyShareSearchAndDial() throws Exception {
        AppTestSupport.registerDevice();
        AppTestSupport.addContact("Asha Rao", "+91 98100 12345");
        AppTestSupport.addContact("Ravi Kumar", "9820012345");
        AppTestSupport.addContact("Office", "02212345678");
        AppTestSupport.addContact("Nobody", ""); // no number: not listed
        HomeActivity home = open(2);

        // Contacts list in name order, and the contact with no number is left out.
        assertEquals(Arrays.asList("Asha Rao", "Office", "Ravi Kumar"), names(home));
        View row = row(home, "Ravi Kumar");
        assertEquals("9820012345 Vodafone GSM, Mumbai, India", text(row, R.id.tv_contact_number) + " "
                + text(row, R.id.tv_operator) + " " + text(row, R.id.tv_location));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_type).getVisibility());

        tap(home, "Office");
        // The negative button is Contact, which opens show-or-create-contact for the row's number.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent add = started(home);
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT + " tel:02212345678", add.getAction() + " " + add.getData());

        menu(home, R.id.action_dial);
        assertEquals(Intent.ACTION_DIAL, started(home).getAction());

        fab(home);
        search(home).setQuery("Vodafone", true);
        assertEquals(Arrays.asList("Ravi Kumar"), names(home));
        closeSearch(home);
        assertEquals(Arrays.asList("Asha Rao", "Office", "Ravi Kumar"), names(home));

        longPress(home, "Asha Rao");
        assertEquals(Arrays.asList("Asha Rao"), names(home, true));
        menu(home, R.id.action_contact_copy);
        // Copy finishes in the background, so this waits for the success toast before reading the
        // clipboard.
        eventually(home.getString(R.string.copied_successfully), ShadowToast::getTextOfLatestToast);
        assertEquals("Asha Rao\n+91 98100 12345", clipboard(home));

        fab(home);
        // During a selection, the floating button adds every contact not yet selected.
        eventually(Arrays.asList("Asha Rao", "Office", "Ravi Kumar"), () -> names(home, true));
        tap(home, "Office");
        assertEquals(Arrays.asList("Asha Rao", "Ravi Kumar"), names(home, true));
        menu(home, R.id.action_contact_share);
        // peekNextStartedActivity does not remove the intent, so sharedText can still take it
        // afterwards.
        AppTestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null, 15000);
        // Blocks are compared as a set because their order is not fixed; each block is one
        // contact's name line and number line, and blocks are split on the blank line between
        // them.
        assertEquals(new HashSet<>(Arrays.asList("Asha Rao\n+91 98100 12345", "Ravi Kumar\n9820012345")),
                new HashSet<>(Arrays.asList(sharedText(home).split("\n\n"))));
        // After sharing, the Share action is still shown, so the selection stays in place.
        assertTrue(item(home, R.id.action_contact_share).isVisible());
    }
}
