/*
 * Robolectric tests that start HomeActivity through AppTestSupport and check what it shows and
 * what its taps and Back presses start. Drawer taps go through tapRow, which clicks a row and
 * reads the fragment placed in content_frame. Footer icons are checked through the intents the
 * shadow records, which started reads in click order. Dialogs that ask first are answered by
 * answerYes, and back draws frames so the drawer's slide can finish before its state is asserted.
 */
package com.taltato.tools.mobilenumberlocator.startup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.taltato.tools.mobilenumberlocator.fragments.AnalyzeFragment;
import com.taltato.tools.mobilenumberlocator.fragments.SmsLogFragment;
import com.taltato.tools.mobilenumberlocator.fragments.CallLogTabsFragment;
import com.taltato.tools.mobilenumberlocator.fragments.CodesTabsFragment;
import com.taltato.tools.mobilenumberlocator.fragments.ContactsFragment;
import com.taltato.tools.mobilenumberlocator.fragments.SearchNumberFragment;
import com.taltato.tools.mobilenumberlocator.fragments.SettingsFragment;
import com.taltato.tools.mobilenumberlocator.services.CallDetectorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: HomeActivity with its toolbar, drawer, footer, banner, service and promotion. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The share checks append this link undecoded and compare it with Uri.decode of the started
     * intent's data, so any encoding the app applies is undone before the comparison.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.taltato.tools.mobilenumberlocator";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        AppTestSupport.registerDevice();
        AppTestSupport.acceptTerms();
    }

    @Test
    public void homeShowsDrawerFooterBannerAndStartsItsParts() {
        HomeActivity home = AppTestSupport.startHome(new Intent());
        // With a plain intent home opens on drawer row 0, the call log tabs, whose toolbar title
        // is Call logs.
        assertEquals("Call logs", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        ListView drawer = (ListView) home.findViewById(R.id.lv_drawer_items);
        List<String> labels = new ArrayList<>();
        // Reads the titles from the row views the ListView has laid out, so matching seven labels
        // also proves all seven rows are laid out at launch.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            labels.add(((TextView) drawer.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Call", "SMS", "Contact", "Search number", "Codes", "Analyze", "Settings"), labels);
        // getNextStartedService returns the earliest service start not yet read, so
        // CallDetectorService must be the first service the launch starts.
        assertEquals(CallDetectorService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        AlertDialog promotion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Capture Screenshot", shadowOf(promotion).getTitle().toString());
        assertTrue(promotion.isShowing());
        View banner = ((ViewGroup) home.findViewById(R.id.ll_bottom)).getChildAt(0);
        // A height above zero shows the banner was measured and laid out, not only added to
        // ll_bottom.
        assertTrue(banner instanceof AdView && banner.getVisibility() == View.VISIBLE && banner.getHeight() > 0);

        // Row 2 is labelled Contact in the drawer, but its screen sets the toolbar title to
        // Contacts.
        Fragment contacts = tapRow(home, 2);
        assertTrue(contacts instanceof ContactsFragment);
        assertEquals("Contacts", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(tapRow(home, 4) instanceof CodesTabsFragment);
        // Tapping the row already shown keeps its screen.
        Fragment codes = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // assertSame needs the very same object, so a second tap on the shown row must not replace
        // it, not even with a new CodesTabsFragment.
        assertSame(codes, tapRow(home, 4));

        home.findViewById(R.id.iv_facebook).performClick();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + STORE, Uri.decode(started(home).getDataString()));
        home.findViewById(R.id.iv_twitter).performClick();
        assertEquals("https://twitter.com/intent/tweet?text=" + STORE, Uri.decode(started(home).getDataString()));
        home.findViewById(R.id.iv_share).performClick();
        Intent share = started(home);
        assertEquals(Intent.ACTION_SEND + " " + STORE, share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.iv_rate).performClick();
        // Rate and feedback first show a confirming dialog, and their intent is read only after
        // its positive button is pressed.
        answerYes();
        assertEquals("market://details?id=com.taltato.tools.mobilenumberlocator", started(home).getData().toString());
        home.findViewById(R.id.iv_feedback).performClick();
        answerYes();
        Intent feedback = started(home);
        assertEquals(Intent.ACTION_SENDTO + " mailto:", feedback.getAction() + " " + feedback.getData());

        // The promotion is offered once only.
        ShadowAlertDialog.reset();
        // A second start in the same test, after the recorded alert dialogs are cleared, must show
        // none, so the promotion state outlives the first HomeActivity.
        AppTestSupport.startHome(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachDrawerLabelOpensItsScreenAndIsHighlighted() {
        HomeActivity home = AppTestSupport.startHome(new Intent());
        Class<?>[] screens = {CallLogTabsFragment.class, SmsLogFragment.class, ContactsFragment.class,
                SearchNumberFragment.class, CodesTabsFragment.class, AnalyzeFragment.class, SettingsFragment.class};
        // Home opens on row 0, so rows 1 to 6 are tapped first and row 0 last; each tap then
        // changes screen, and row 0 is checked after it has been left.
        for (int row : new int[] {1, 2, 3, 4, 5, 6, 0}) {
            assertEquals(screens[row], tapRow(home, row).getClass());
            ListView drawer = (ListView) home.findViewById(R.id.lv_drawer_items);
            for (int i = 0; i < drawer.getChildCount(); i++) {
                int color = ((ColorDrawable) drawer.getChildAt(i).findViewById(R.id.ll_item).getBackground()).getColor();
                // Only the tapped row may have the highlight colour: after tapping row 3, row 3
                // must match it and rows 0 to 2 and 4 to 6 must not. The cast expects every row
                // background to be a plain ColorDrawable.
                assertEquals("row " + i + " after tapping " + row, i == row, color == home.getResources().getColor(R.color.highlight));
            }
        }
    }

    @Test
    public void backClearsSelectionThenOpensDrawerThenLeaves() {
        HomeActivity home = AppTestSupport.startHome(new Intent());
        // Long-presses the first row of the Codes list by calling its listener directly, which
        // gives Back something to undo before it touches the drawer.
        tapRow(home, 4);
        ListView codes = (ListView) home.findViewById(R.id.lv_contacts);
        codes.getOnItemLongClickListener().onItemLongClick(codes, codes.getChildAt(0), 0, codes.getAdapter().getItemId(0));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        View panel = home.findViewById(R.id.left_drawer);
        // Three presses in turn: the first leaves the drawer closed, the second opens it, and only
        // the third finishes the activity.
        back(home);
        assertFalse(drawer.isDrawerOpen(panel));
        back(home);
        assertTrue(drawer.isDrawerOpen(panel));
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());

        // Search number opened for a number: Back first shows the loaded interstitial.
        Intent dialled = new Intent().putExtra("EXTRA_FRAGMENT", "Search number").putExtra("EXTRA_PHONE_NUMBER", "9810012345");
        home = AppTestSupport.startHome(dialled);
        drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Here the first Back leaves the drawer shut and writes exactly one entry under the Ads
        // tag; only the second Back opens the drawer.
        back(home);
        assertFalse(drawer.isDrawerOpen(home.findViewById(R.id.left_drawer)));
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        back(home);
        assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.left_drawer)));
    }

    private static Fragment tapRow(HomeActivity home, int row) {
        // The click goes through the ListView shadow, so the drawer's item listener runs as it
        // would for a tap; idle(1000) lets posted work run before content_frame is read.
        shadowOf((ListView) home.findViewById(R.id.lv_drawer_items)).performItemClick(row);
        AppTestSupport.idle(1000);
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Intent started(HomeActivity home) {
        // Each call takes the next recorded activity start off the shadow's queue, so there must
        // be one call per click, in click order.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void answerYes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
    }

    /** Presses Back and draws frames until the drawer has settled. */
    private static void back(HomeActivity home) {
        home.onBackPressed();
        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out:
        // Bitmap.createBitmap throws for a width or height of zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty frames of idle(20) give the drawer about 800 ms to settle, and each frame is drawn
        // so the slide moves on.
        for (int frame = 0; frame < 40; frame++) {
            AppTestSupport.idle(20);
            root.draw(canvas);
        }
    }
}
