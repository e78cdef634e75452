/*
 * Holds the steps that all three list test classes share, plus tests of the rules they rely on:
 * selection, relative time labels, delete boxes, search, and copy/share. The steps find the
 * fragment in content_frame and, on the call-log pager, the child fragment of the current page.
 * They build each row by calling the adapter's getView with no view to reuse, so names and checked
 * state come from freshly bound rows rather than from what is laid out on screen. Each action then
 * idles the main looper for a fixed time, and eventually polls for up to 15 s for work done in the
 * background.
 */
package com.taltato.tools.mobilenumberlocator.lists;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.colorpicker.ListSelectionManager;
import com.taltato.tools.mobilenumberlocator.colorpicker.SelectionListener;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the list jobs (5 call logs, 6 SMS, 7 contacts) rest on; also the steps their tests share. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    /**
     * These are milliseconds, so HOUR is 3,600,000.
     */
    static final long MIN = 60000, HOUR = 60 * MIN;

    /** Syncs the device rows as the splash does, opens Home and clicks the drawer row. */
    static HomeActivity open(int drawerRow) throws ReflectiveOperationException {
        return AppTestSupport.openDrawerRow(drawerRow);
    }

    /** The shown list screen; on the call log tabs, the page of the current tab. */
    static View screen(HomeActivity home) {
        // The fragment for the chosen drawer row sits in content_frame.
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ViewPager pager = (ViewPager) shown.getView().findViewById(R.id.view_pager);
        // Only the call-log screen has a view_pager; its page fragment is found by the tag the
        // support pager adapter gives each page, for example position 1 for Incoming.
        return pager == null ? shown.getView() : shown.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem()).getView();
    }

    static ListView list(HomeActivity home) {
        // Every list screen uses the same list id, so the same helpers work for calls, SMS and
        // contacts.
        return (ListView) screen(home).findViewById(R.id.lv_contacts);
    }

    /** Each row as the list's adapter binds it. */
    static List<View> rows(HomeActivity home) {
        ListView list = list(home);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // A list with no adapter yields no rows; passing null as the view to reuse makes getView
        // build and bind a new row.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> names(HomeActivity home, boolean checkedOnly) {
        List<String> names = new ArrayList<>();
        for (View row : rows(home)) {
            // A row counts as selected when its fl_checked overlay is visible.
            if (!checkedOnly || row.findViewById(R.id.fl_checked).getVisibility() == View.VISIBLE) {
                names.add(text(row, R.id.tv_contact_name));
            }
        }
        return names;
    }

    static List<String> names(HomeActivity home) {
        return names(home, false);
    }

    static View row(HomeActivity home, String name) {
        // A name not in the list gives indexOf -1, and get then throws; if names repeat, the first
        // match is used.
        return rows(home).get(names(home).indexOf(name));
    }

    static void tap(HomeActivity home, String name) {
        ListView list = list(home);
        int position = names(home).indexOf(name);
        // The click goes through the list's item-click listener with the adapter's id for that
        // position, as a real tap would.
        list.performItemClick(row(home, name), position, list.getItemIdAtPosition(position));
        AppTestSupport.idle(300);
    }

    static void longPress(HomeActivity home, String name) {
        ListView list = list(home);
        int position = names(home).indexOf(name);
        // Calls the long-click listener directly with the same arguments a real long press would
        // pass.
        list.getOnItemLongClickListener().onItemLongClick(list, row(home, name), position, list.getItemIdAtPosition(position));
        AppTestSupport.idle(300);
    }

    static void fab(HomeActivity home) {
        screen(home).findViewById(R.id.fab_search).performClick();
        // Waits longer here because the button may open search or start adding rows to the
        // selection in the background.
        AppTestSupport.idle(1000);
    }

    static MenuItem item(HomeActivity home, int id) {
        // A short idle lets menu changes run before anyone reads item visibility.
        AppTestSupport.idle(100);
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static void menu(HomeActivity home, int id) {
        // The visibility check comes first, so a hidden action fails the test instead of running
        // anyway.
        assertTrue(item(home, id).isVisible());
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        AppTestSupport.idle(300);
    }

    static SearchView search(HomeActivity home) {
        return (SearchView) MenuItemCompat.getActionView(item(home, R.id.action_search));
    }

    /** Clears the query, then taps the search view's close button as a user does. */
    static void closeSearch(HomeActivity home) {
        // The query is emptied first, so the close button then closes the search instead of only
        // clearing its text.
        search(home).setQuery("", false);
        search(home).findViewById(R.id.search_close_btn).performClick();
        AppTestSupport.idle(1000);
    }

    static AlertDialog dialog() {
        // Returns the most recent dialog shown in the test, cast to the support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        AppTestSupport.idle(300);
    }

    static Intent started(HomeActivity home) {
        // Removes the intent from the shadow's queue, so each call returns the next one, or null
        // when none is left.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Waits (background tasks) until actual equals expected, then asserts it. */
    static void eventually(Object expected, Supplier<Object> actual) {
        try {
            // waitFor throws AssertionError when 15 s pass; that error is dropped so the
            // assertEquals below reports both values.
            AppTestSupport.waitFor(() -> expected.equals(actual.get()), 15000);
        } catch (AssertionError timedOut) {
            // the assertion below reports the difference
        }
        assertEquals(expected, actual.get());
    }

    static void drawer(HomeActivity home, int row) {
        AppTestSupport.tapDrawerRow(home, row);
    }

    static String tapMessage(HomeActivity home, String name) {
        tap(home, name);
        AlertDialog options = dialog();
        // Closes the options dialog so later steps start clean; the message is still readable from
        // the dialog's views after dismiss.
        options.dismiss();
        return ((TextView) options.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Initials of 9849012345 (no contact) open add-contact; once Ravi Kumar is on the device with
     * 9820012345, its initials refresh the contact into the app next to Asha Rao.
     */
    static void initialsAddOrRefreshContact(HomeActivity home) {
        // Initials on a number with no contact open show-or-create-contact for that number.
        row(home, "9849012345").findViewById(R.id.tv_name_initials).performClick();
        Intent add = started(home);
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT + " tel:9849012345", add.getAction() + " " + add.getData());
        // After the contact is added on the device, tapping initials on its number copies it into
        // the app's contact table.
        AppTestSupport.addContact("Ravi Kumar", "9820012345");
        row(home, "9820012345").findViewById(R.id.tv_name_initials).performClick();
        // The contact table is read over a separate connection and sorted by name, so the list
        // order is fixed.
        eventually(Arrays.asList("Asha Rao", "Ravi Kumar"),
                () -> CallLogJobsTest.appDb("select display_name from contact order by display_name"));
    }

    @Test
    public void selectionStartsEndsAndTheButtonSelectsTheRest() throws Exception {
        AppTestSupport.registerDevice();
        long now = System.currentTimeMillis();
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - HOUR);
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - 2 * HOUR);
        AppTestSupport.addCall("9849012345", CallLog.Calls.MISSED_TYPE, now - 3 * HOUR);
        AppTestSupport.addSms("9820012345", "a", 1, now - HOUR);
        AppTestSupport.addSms("9849012345", "b", 1, now - 2 * HOUR);
        HomeActivity home = open(0);

        // calls: a long press starts the selection (both calls of the number), a tap on it ends it
        longPress(home, "9820012345");
        assertEquals(Arrays.asList("9820012345"), names(home, true));
        // While a selection is active, Delete replaces Dial in the toolbar.
        assertTrue(item(home, R.id.action_delete).isVisible() && !item(home, R.id.action_dial).isVisible());
        // Tapping the only selected row deselects it, which ends the selection and brings Dial
        // back.
        tap(home, "9820012345");
        assertEquals(Arrays.asList(), names(home, true));
        assertTrue(!item(home, R.id.action_delete).isVisible() && item(home, R.id.action_dial).isVisible());
        // Once the selection has ended, a tap opens the options dialog again, and its message is
        // the row's number.
        assertEquals("9820012345", tapMessage(home, "9820012345"));
        // the button adds the rest; with nothing left to add it ends the selection
        longPress(home, "9849012345");
        // The first press selects the remaining row; with every row selected, the second press
        // clears the selection.
        fab(home);
        eventually(Arrays.asList("9820012345", "9849012345"), () -> names(home, true));
        fab(home);
        eventually(Arrays.asList(), () -> names(home, true));
        assertTrue(item(home, R.id.action_dial).isVisible());
        assertEquals("9849012345", tapMessage(home, "9849012345"));

        // SMS: its own selection by address
        drawer(home, 1);
        longPress(home, "9849012345");
        assertEquals(Arrays.asList("9849012345"), names(home, true));
        fab(home);
        eventually(Arrays.asList("9820012345", "9849012345"), () -> names(home, true));
        tap(home, "9820012345");
        tap(home, "9849012345");
        // Deselecting rows one at a time ends the selection once none is left.
        assertEquals(Arrays.asList(), names(home, true));
        assertTrue(!item(home, R.id.action_delete).isVisible() && item(home, R.id.action_dial).isVisible());
        assertEquals("9820012345", tapMessage(home, "9820012345"));
    }

    @Test
    public void idsAddedToTheSelectionAreReportedAsChanged() {
        // Tests ListSelectionManager without any UI; the listener records only the start, end,
        // change and removal callbacks.
        List<String> told = new ArrayList<>();
        ListSelectionManager selection = new ListSelectionManager();
        selection.setSelectionListener(new SelectionListener() {
            public void onItemDeselected(Integer index, Long itemId) { }
            public void onItemSelected(Integer index, Long itemId) { }
            public void onSelectionStarted() { told.add("started"); }
            public void onSelectionEnded() { told.add("ended"); }
            public void onSelectionChanged(HashSet<Long> selectedIds, HashSet<Long> changedIds) { told.add("changed " + changedIds); }
            public void onSelectionRemoved(HashSet<Long> selectedIds, HashSet<Long> removedIds) { told.add("removed " + removedIds); }
        });
        selection.addSelection(new HashSet<>(Arrays.asList(7L)));
        // Adding an id to an empty selection reports the start first, then a change carrying that
        // id.
        assertEquals(Arrays.asList("started", "changed [7]"), told);
    }

    @Test
    public void relativeTimeText() throws Exception {
        AppTestSupport.registerDevice();
        long now = System.currentTimeMillis();
        // Each age falls in a different label range: 1 s gives seconds, 59 min gives minutes, 90
        // min gives "1 hours" because hours are truncated, 23 h 30 min gives "23 hours", 25 h
        // gives "Yesterday" plus the time, and 49 h gives the full date and time.
        long[] ages = {1000, 59 * MIN, 90 * MIN, 23 * HOUR + 30 * MIN, 25 * HOUR, 49 * HOUR};
        for (int i = 0; i < ages.length; i++) {
            // The number suffix i keeps the six numbers distinct. Calls and SMS share the same
            // ages, so the same expectations fit both lists, with rows newest first.
            AppTestSupport.addCall("982000000" + i, CallLog.Calls.MISSED_TYPE, now - ages[i]);
            AppTestSupport.addSms("982000000" + i, "hi", 1, now - ages[i]);
        }
        HomeActivity home = open(0);
        for (String title : new String[]{"Call logs", "SMS"}) {
            drawer(home, title.equals("SMS") ? 1 : 0);
            assertEquals(title, home.getTitle().toString());
            List<View> rows = rows(home);
            assertTrue(text(rows.get(0), R.id.tv_date_time).matches("\\d+ seconds ago"));
            assertEquals("59 minutes ago", text(rows.get(1), R.id.tv_date_time));
            assertEquals("1 hours ago", text(rows.get(2), R.id.tv_date_time));
            assertEquals("23 hours ago", text(rows.get(3), R.id.tv_date_time));
            // The expected strings come from DateFormat in the default locale, the same formatter
            // the labels must match.
            assertEquals("Yesterday " + DateFormat.getTimeInstance().format(new Date(now - ages[4])), text(rows.get(4), R.id.tv_date_time));
            assertEquals(DateFormat.getDateTimeInstance().format(new Date(now - ages[5])), text(rows.get(5), R.id.tv_date_time));
        }
    }

    @Test
    public void deleteFromAppAndPhonePerTheTwoBoxes() throws Exception {
        AppTestSupport.registerDevice();
        long now = System.currentTimeMillis();
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - HOUR);
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - 2 * HOUR);
        AppTestSupport.addCall("9849012345", CallLog.Calls.MISSED_TYPE, now - 3 * HOUR);
        AppTestSupport.addCall("9830012345", CallLog.Calls.MISSED_TYPE, now - 4 * HOUR);
        HomeActivity home = open(0);

        // app box alone (as the dialog opens): gone from the app, kept in the phone
        longPress(home, "9820012345");
        menu(home, R.id.action_delete);
        // The delete dialog opens with the app box checked and the phone box unchecked.
        assertTrue(box(R.id.cb_del_from_app).isChecked() && !box(R.id.cb_del_from_phone).isChecked());
        press(DialogInterface.BUTTON_POSITIVE);
        eventually(Arrays.asList("9849012345", "9830012345"), () -> names(home));
        // With only the app box checked, the device log still holds all four calls, including both
        // calls of the deleted number.
        assertEquals(Arrays.asList("9820012345", "9820012345", "9849012345", "9830012345"), CallLogJobsTest.phoneCalls());

        // phone box alone: gone from the phone, kept in the app
        longPress(home, "9849012345");
        menu(home, R.id.action_delete);
        box(R.id.cb_del_from_app).setChecked(false);
        box(R.id.cb_del_from_phone).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        // With only the phone box checked, the selected call leaves the device log but stays
        // listed in the app.
        eventually(Arrays.asList("9820012345", "9820012345", "9830012345"), CallLogJobsTest::phoneCalls);
        assertEquals(Arrays.asList("9849012345", "9830012345"), names(home));

        // a call no longer in the phone gets a plain yes/no, which deletes it from the app
        longPress(home, "9849012345");
        menu(home, R.id.action_delete);
        // Once the selected call is no longer in the device log, the dialog has no phone box, and
        // Yes deletes the call from the app only.
        assertNull(dialog().findViewById(R.id.cb_del_from_phone));
        press(DialogInterface.BUTTON_POSITIVE);
        eventually(Arrays.asList("9830012345"), () -> names(home));
        assertEquals(Arrays.asList("9820012345", "9820012345", "9830012345"), CallLogJobsTest.phoneCalls());
    }

    static CheckBox box(int id) {
        return (CheckBox) dialog().findViewById(id);
    }

    @Test
    public void searchFindsAcrossColumnsAndClosingRestores() throws Exception {
        AppTestSupport.registerDevice();
        long now = System.currentTimeMillis();
        AppTestSupport.addContact("Asha Rao", "+91 98100 12345");
        AppTestSupport.addContact("Ravi Kumar", "9820012345");
        AppTestSupport.addCall("+919810012345", CallLog.Calls.INCOMING_TYPE, now - HOUR);
        AppTestSupport.addCall("9849012345", CallLog.Calls.MISSED_TYPE, now - 2 * HOUR);
        AppTestSupport.addCall("9830012345", CallLog.Calls.MISSED_TYPE, now - 3 * HOUR);
        HomeActivity home = open(0);

        // calls: opening hides the button and Dial; a name finds that contact's calls of every type
        fab(home);
        // Opening search hides the floating button, expands the search view and hides Dial.
        assertEquals(View.GONE, screen(home).findViewById(R.id.fab_search).getVisibility());
        assertTrue(!search(home).isIconified() && !item(home, R.id.action_dial).isVisible());
        // A contact's name finds that contact's calls even though its only call is incoming, so
        // search covers more than the current tab.
        search(home).setQuery("Asha", true);
        assertEquals(Arrays.asList("Asha Rao"), names(home));
        search(home).setQuery("Kolkata", true);
        assertEquals(Arrays.asList("9830012345"), names(home));
        closeSearch(home);
        // Closing search restores the Missed tab's rows and brings back the button and Dial.
        assertEquals(Arrays.asList("9849012345", "9830012345"), names(home));
        assertEquals(View.VISIBLE, screen(home).findViewById(R.id.fab_search).getVisibility());
        assertTrue(!item(home, R.id.action_search).isVisible() && item(home, R.id.action_dial).isVisible());

        // contacts: a location matches; closing drops a selection made in the results
        drawer(home, 2);
        fab(home);
        search(home).setQuery("Mumbai", true);
        assertEquals(Arrays.asList("Ravi Kumar"), names(home));
        longPress(home, "Ravi Kumar");
        assertTrue(item(home, R.id.action_contact_copy).isVisible());
        closeSearch(home);
        // Closing search drops the selection made among the results and restores the full contact
        // list.
        assertEquals(Arrays.asList("Asha Rao", "Ravi Kumar"), names(home));
        assertEquals(Arrays.asList(), names(home, true));
        assertTrue(!item(home, R.id.action_contact_copy).isVisible() && item(home, R.id.action_dial).isVisible());
    }

    @Test
    public void copyAndShareTextOfSelectedContacts() throws Exception {
        AppTestSupport.registerDevice();
        AppTestSupport.addContact("Asha Rao", "+91 98100 12345");
        AppTestSupport.addContact("Ravi Kumar", "9820012345");
        AppTestSupport.addContact("Office", "02212345678");
        HomeActivity home = open(2);
        longPress(home, "Ravi Kumar");
        fab(home);
        // Polls on the count alone, because the button adds the other two contacts in the
        // background.
        eventually(3, () -> names(home, true).size());

        // one block a contact, name then number, blocks apart by one blank line, no trailing newline
        menu(home, R.id.action_contact_copy);
        eventually(home.getString(R.string.copied_successfully), ShadowToast::getTextOfLatestToast);
        String copied = ContactsJobsTest.clipboard(home);
        assertEquals(new HashSet<>(Arrays.asList("Asha Rao\n+91 98100 12345", "Ravi Kumar\n9820012345",
                "Office\n02212345678")), new HashSet<>(Arrays.asList(copied.split("\n\n"))));
        // Blocks are joined with one blank line between them and no newline after the last.
        assertFalse(copied.endsWith("\n"));

        menu(home, R.id.action_contact_share);
        AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 15000);
        // The chooser's title is the app's share string.
        assertEquals(home.getString(R.string.share), shadowOf(home).peekNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
        // Share sends exactly the same text that Copy put on the clipboard.
        assertEquals(copied, ContactsJobsTest.sharedText(home));
    }
}
