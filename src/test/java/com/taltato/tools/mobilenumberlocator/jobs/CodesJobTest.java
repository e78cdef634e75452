/*
 * Drives the Codes screen, drawer row 4: a ViewPager with an STD tab and an ISD tab. Rows are
 * selected by long-pressing one row and tapping others. The menu copies or shares the selection,
 * and the floating button selects the remaining rows or, when nothing is selected, opens search.
 * The ISD tab and the dial item are checked last. A cursor opened on the shared database at the
 * start is read only at the end, after the screen's own queries. The static helpers are written
 * for reuse.
 */
package com.taltato.tools.mobilenumberlocator.jobs;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: drawer Codes; STD and ISD tabs with list, selection, copy, share, select-the-rest, search, dial. */
@RunWith(RobolectricTestRunner.class)
public class CodesJobTest {

    @Test
    public void codesListSelectCopyShareSearchDial() {
        AppTestSupport.registerDevice();
        HomeActivity home = ScreenRulesTest.openRow(4);
        // a cursor another part of the app holds on the shared database, read only later
        Cursor held = LocatorDatabase.getInstance(home).getAllStdCodes();
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        // The tab strip is the first child of the tab layout, and it holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("STD codes ISD codes", ((TextView) tabs.getChildAt(0)).getText() + " " + ((TextView) tabs.getChildAt(1)).getText());
        ListView std = list(pager, 0);
        // The STD list shows 15 codes.
        assertEquals(15, std.getAdapter().getCount());

        // Row 0 is long-pressed to start selecting, and row 1 is tapped to add it.
        select(std, 0, 1);
        ScreenRulesTest.menuTapAndWait(home, R.id.action_contact_copy);
        // Each code gives four labelled lines, and the codes are separated by a blank line, with
        // no newline at the end.
        String text = "STD code: 11\nDistrict: New Delhi\nCity: Delhi\nState: Delhi\n\n"
                + "STD code: 20\nDistrict: Pune\nCity: Pune\nState: Maharashtra";
        assertEquals(text, ScreenRulesTest.clipboard());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        ScreenRulesTest.menuTapAndWait(home, R.id.action_contact_share);
        // Share starts a chooser, and the SEND intent it wraps carries the same text as the
        // clipboard.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

        // the button with a selection selects the rest: Copy then holds all fifteen codes
        fab(pager, 0).performClick();
        ScreenRulesTest.waitForTask();
        ScreenRulesTest.menuTapAndWait(home, R.id.action_contact_copy);
        // Splitting on the label gives one more piece than there are labels, because the text
        // starts with the label: 15 labels give 16 pieces.
        assertEquals(15, ScreenRulesTest.clipboard().split("STD code: ").length - 1);
        // The cursor still reads all 15 rows, so the screen's work did not close the database
        // under it.
        assertEquals(15, held.getCount());
        held.close();

        home.onBackPressed(); // clears the selection, then the button opens search
        AppTestSupport.idle(300);
        // The copy item is hidden again, which shows that the selection ended.
        assertFalse(ScreenRulesTest.menu(home).findItem(R.id.action_contact_copy).isVisible());
        SearchView search = openSearch(home, pager, 0);
        search.setQuery("Maharashtra", true);
        // The search also matches the state, so it returns the three codes in Maharashtra.
        assertEquals("[20, 22, 712]", column(std, R.id.tv_code).toString());
        search.setQuery("Atlantis", true); // no such code: an empty list
        assertEquals(0, std.getAdapter().getCount());

        pager.setCurrentItem(1);
        // Lets the ISD page load its list.
        AppTestSupport.idle(1000);
        ListView isd = list(pager, 1);
        assertEquals(18, isd.getAdapter().getCount());
        assertEquals("91", column(isd, R.id.tv_code).get(10));
        assertEquals("India", column(isd, R.id.tv_country).get(10));
        ScreenRulesTest.menuTap(home, R.id.action_dial);
        Intent dial = shadowOf(home).getNextStartedActivity();
        // With nothing entered, dial opens the dialer with an empty tel: URI.
        assertEquals(Intent.ACTION_DIAL + " tel:", dial.getAction() + " " + dial.getData());
    }

    static ListView list(ViewPager pager, int page) {
        // Each page reuses the same list id.
        return (ListView) pager.getChildAt(page).findViewById(R.id.lv_contacts);
    }

    static View fab(ViewPager pager, int page) {
        return pager.getChildAt(page).findViewById(R.id.fab_search);
    }

    /** Long-presses the first row, then taps the others. */
    static void select(ListView list, int... rows) {
        list.getChildAt(rows[0]).showContextMenu();
        for (int i = 1; i < rows.length; i++) {
            list.performItemClick(list.getChildAt(rows[i]), rows[i], list.getAdapter().getItemId(rows[i]));
        }
        AppTestSupport.idle(300);
    }

    /** Taps the button without a selection and returns the search field it brings. */
    static SearchView openSearch(HomeActivity home, ViewPager pager, int page) {
        fab(pager, page).performClick();
        AppTestSupport.idle(1500);
        assertTrue(ScreenRulesTest.menu(home).findItem(R.id.action_search).isVisible());
        return (SearchView) MenuItemCompat.getActionView(ScreenRulesTest.menu(home).findItem(R.id.action_search));
    }

    /**
     * Builds every row from the adapter with no convertView, so rows outside the visible part of
     * the list are read too.
     */
    static List<String> column(ListView list, int id) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return values;
    }
}
