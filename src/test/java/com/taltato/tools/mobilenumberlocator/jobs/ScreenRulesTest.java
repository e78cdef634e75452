/*
 * Tests the rules beneath several drawer screens and holds static helpers that the other job tests
 * call. The screens covered are number search, code lists with search and selection, the analyze
 * pie drill-down with its apply controls, the settings switches and the theme mapping. Each test
 * registers the device, opens HomeActivity on a drawer row through openRow and drives the views.
 * It waits with AppTestSupport.idle or waitFor, because clicks post their work and background
 * tasks show a progress dialog that waitForTask watches. frames draws the window repeatedly so
 * drawer and ripple animations finish before their state is read.
 */
package com.taltato.tools.mobilenumberlocator.jobs;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.PieChart;
import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.colorpicker.MaterialColor;
import com.taltato.tools.mobilenumberlocator.colorpicker.ThemeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules that jobs 8 to 11 rest on, related cases grouped; also the steps the job tests share. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

    /**
     * Parallel to SWITCHES: index i pairs a preference key with the switch that stores it, so both
     * arrays must keep the same order and length.
     */
    private static final String[] SWITCH_KEYS = {"prefShowOutgoingCall", "prefShowIncomingCall", "prefShowCallNot", "prefShowAddToContact"};
    private static final int[] SWITCHES = {R.id.switch_outgoing_call, R.id.switch_incoming_call,
            R.id.switch_call_notification, R.id.switch_add_to_contact_notification};

    @Test
    public void fewerThanFourDigitsToastFourLookUpAndBackShowsTheInterstitialOnce() {
        AppTestSupport.registerDevice();
        AppTestSupport.acceptTerms();
        // The tel: intent carries 984 as a preset number, and at three digits it raises the length
        // toast straight away.
        HomeActivity home = AppTestSupport.startHome(AppTestSupport.runSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:984"))));
        AppTestSupport.idle(300);
        assertEquals("Please enter at least 4 digits", ShadowToast.getTextOfLatestToast());
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // The toast count and latest dialog are recorded so each short input can be shown to add
        // one toast and open no dialog.
        int toasts = ShadowToast.shownToastCount();
        for (String tooShort : new String[] {"", "982"}) { // fewer than four characters
            SearchNumberJobTest.search(home, tooShort);
        }
        // The empty string and "982" each add one toast, and the unchanged dialog object shows no
        // lookup dialog opened.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertSame(before, ShadowDialog.getLatestDialog());
        // four characters that give no prefix: the number is shown without a lookup
        AlertDialog noPrefix = SearchNumberJobTest.dialogFor(home, "0000");
        assertEquals("0000", SearchNumberJobTest.text(noPrefix, R.id.alertTitle));
        noPrefix.dismiss();

        // Four digits with a known prefix are enough for a full operator, circle and country
        // lookup.
        AlertDialog dialog = SearchNumberJobTest.dialogFor(home, "9849");
        assertEquals("9849", SearchNumberJobTest.text(dialog, R.id.alertTitle));
        assertEquals("Airtel, GSM, Andhra Pradesh, India", SearchNumberJobTest.text(dialog, R.id.tv_operator));
        dialog.dismiss();

        // the preset number loaded an interstitial: the first Back shows it, the next opens the drawer
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        View panel = home.findViewById(R.id.left_drawer);
        // frames after each Back lets the drawer animation settle before isDrawerOpen is read. The
        // "Ads" log entry shows that the first press went to the interstitial.
        home.onBackPressed();
        frames(panel.getRootView());
        assertFalse(drawer.isDrawerOpen(panel));
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.contains("interstitial")));
        home.onBackPressed();
        frames(panel.getRootView());
        assertTrue(drawer.isDrawerOpen(panel));
    }

    @Test
    public void codeSearchesMatchEveryColumnAndClosingRestoresTheList() {
        AppTestSupport.registerDevice();
        HomeActivity home = openRow(4);
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        ListView std = CodesJobTest.list(pager, 0);
        SearchView search = CodesJobTest.openSearch(home, pager, 0);
        // Each case pairs a query with the expected code column, so a query can match a state, a
        // city or code digits. The state gives three codes, each city one, and the digits "14"
        // only 141.
        String[][] stdCases = {{"Maharashtra", "[20, 22, 712]"}, {"Noida", "[120]"}, {"Ernakulam", "[484]"}, {"14", "[141]"}};
        for (String[] c : stdCases) {
            search.setQuery(c[0], true);
            assertEquals(c[0], c[1], CodesJobTest.column(std, R.id.tv_code).toString());
        }
        search.findViewById(R.id.search_close_btn).performClick(); // clears the text
        search.findViewById(R.id.search_close_btn).performClick(); // closes search
        AppTestSupport.idle(500);
        // Closing the search restores the full STD list of 15 rows.
        assertEquals(15, std.getAdapter().getCount());

        pager.setCurrentItem(1);
        // Idling 1 s after paging lets the ISD fragment lay out before list() reads it.
        AppTestSupport.idle(1000);
        ListView isd = CodesJobTest.list(pager, 1);
        search = CodesJobTest.openSearch(home, pager, 1);
        // The digits "97" match three codes, while a country name and a city each match one.
        String[][] isdCases = {{"97", "[971, 974, 977]"}, {"Nepal", "[977]"}, {"Tokyo", "[81]"}};
        for (String[] c : isdCases) {
            search.setQuery(c[0], true);
            assertEquals(c[0], c[1], CodesJobTest.column(isd, R.id.tv_code).toString());
        }
    }

    @Test
    public void copyAndShareTextOfSelectedIsdCodesAndSelectTheRest() {
        AppTestSupport.registerDevice();
        HomeActivity home = openRow(4);
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        AppTestSupport.idle(1000);
        ListView isd = CodesJobTest.list(pager, 1);
        // Rows 0 to 2 are selected, then row 2 is tapped again, leaving codes 1 and 7.
        CodesJobTest.select(isd, 0, 1, 2);
        isd.performItemClick(isd.getChildAt(2), 2, isd.getAdapter().getItemId(2)); // deselects the third
        menuTapAndWait(home, R.id.action_contact_copy);
        // Each selected code becomes three lines, entries are separated by a blank line, and list
        // order is kept.
        String text = "ISD code: 1\nCapital: Washington, D.C.\nCountry: United States\n\n"
                + "ISD code: 7\nCapital: Moscow\nCountry: Russia";
        assertEquals(text, clipboard());
        menuTapAndWait(home, R.id.action_contact_share);
        // Share goes through an ACTION_CHOOSER intent whose EXTRA_INTENT carries the same text as
        // the copy.
        Intent chooser = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        CodesJobTest.fab(pager, 1).performClick(); // selects the other sixteen
        waitForTask();
        menuTapAndWait(home, R.id.action_contact_copy);
        // Splitting on the entry prefix yields one more piece than there are entries, so length
        // minus 1 counts 18 codes: the 2 kept plus 16 from the fab.
        assertEquals(18, clipboard().split("ISD code: ").length - 1);
        // Back leaves selection mode, hiding the copy item and showing dial again.
        home.onBackPressed();
        AppTestSupport.idle(300);
        assertFalse(menu(home).findItem(R.id.action_contact_copy).isVisible());
        assertTrue(menu(home).findItem(R.id.action_dial).isVisible());
    }

    @Test
    public void analyzeSmsLevelsAndBackItemGoUpOneLevel() {
        AppTestSupport.registerDevice();
        long now = System.currentTimeMillis();
        AppTestSupport.addContact("Asha Rao", "9810012345");
        // One call and four messages form the root split. Message types 1 and 2 are the inbox and
        // sent types, which gives 3 incoming and 1 outgoing below the SMS slice.
        AppTestSupport.addCall("9820012345", CallLog.Calls.OUTGOING_TYPE, now - 9000);
        AppTestSupport.addSms("9849012345", "a", 1, now - 1000);
        AppTestSupport.addSms("9849012345", "b", 1, now - 2000);
        AppTestSupport.addSms("9820012345", "c", 1, now - 3000);
        AppTestSupport.addSms("9810012345", "d", 2, now - 4000);
        HomeActivity home = openRow(5);
        PieChart pie = (PieChart) home.findViewById(R.id.pie_chart);
        View controls = ((View) pie.getParent()).findViewById(R.id.ll_bottom);
        assertEquals("[Call, SMS] [1, 4]", AnalyzeJobTest.slices(pie));
        assertFalse(menu(home).findItem(R.id.action_back).isVisible());

        // Tapping slice 1 (SMS) drills down one level, and action_back appears whenever the chart
        // is below the root.
        AnalyzeJobTest.tap(pie, 0.8f, 1);
        assertEquals("[Incoming, Outgoing] [3, 1]", AnalyzeJobTest.slices(pie));
        assertTrue(menu(home).findItem(R.id.action_back).isVisible());
        AnalyzeJobTest.tap(pie, 0.8f, 0);
        // At number level, slices count per number with the largest first, and the bottom controls
        // (ll_bottom) become visible.
        assertEquals("[9849012345, 9820012345] [2, 1]", AnalyzeJobTest.slices(pie));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // action_back goes up one level. Slice 1 there is Outgoing, whose only number belongs to
        // the contact and is shown by name.
        menuTap(home, R.id.action_back);
        AnalyzeJobTest.tap(pie, 0.8f, 1);
        assertEquals("[Asha Rao] [1]", AnalyzeJobTest.slices(pie));
        menuTap(home, R.id.action_back);
        assertEquals("[Incoming, Outgoing] [3, 1]", AnalyzeJobTest.slices(pie));
        // Leaving number level hides the controls again.
        assertEquals(View.GONE, controls.getVisibility());
        menuTap(home, R.id.action_back);
        assertEquals("[Call, SMS] [1, 4]", AnalyzeJobTest.slices(pie));
        assertFalse(menu(home).findItem(R.id.action_back).isVisible());
    }

    @Test
    public void analyzeLimitAndGroupByApplyOnlyWithApply() {
        AppTestSupport.registerDevice();
        long now = System.currentTimeMillis();
        AppTestSupport.addContact("Asha Rao", "9810012345");
        // Six missed calls: three from one number, two from the contact and one from a number with
        // no known prefix.
        String[] numbers = {"9820012345", "9820012345", "9820012345", "9810012345", "9810012345", "5551234567"};
        for (int i = 0; i < numbers.length; i++) {
            AppTestSupport.addCall(numbers[i], CallLog.Calls.MISSED_TYPE, now - 1000 * (i + 1));
        }
        HomeActivity home = openRow(5);
        PieChart pie = (PieChart) home.findViewById(R.id.pie_chart);
        View controls = (View) pie.getParent();
        EditText limit = (EditText) controls.findViewById(R.id.et_limit);
        // Two taps on slice 0 drill from the root to number level.
        AnalyzeJobTest.tap(pie, 0.8f, 0);
        AnalyzeJobTest.tap(pie, 0.8f, 0);
        assertEquals("[9820012345, Asha Rao, 5551234567] [3, 2, 1]", AnalyzeJobTest.slices(pie));
        // The limit field starts at 5.
        assertEquals("5", limit.getText().toString());

        controls.findViewById(R.id.cb_limit).performClick();
        limit.setText("2");
        ((Spinner) controls.findViewById(R.id.spinner_group)).setSelection(1);
        // Checking the limit box, typing 2 and choosing grouping index 1 leave the chart unchanged
        // until Apply is pressed.
        assertEquals("[9820012345, Asha Rao, 5551234567] [3, 2, 1]", AnalyzeJobTest.slices(pie));
        apply(controls);
        // After Apply, operator grouping with a limit of 2 shows two slices of 3 and 2 calls, and
        // the limit is stored under PREF_DATA_LIMIT.
        assertEquals("[Vodafone, Airtel] [3, 2]", AnalyzeJobTest.slices(pie));
        PreferenceStore prefs = new PreferenceStore(home);
        assertEquals(2, prefs.getInt("PREF_DATA_LIMIT", 5));

        ((Spinner) controls.findViewById(R.id.spinner_group)).setSelection(0);
        limit.setText(""); // an empty limit keeps the stored one and shows every number
        apply(controls);
        // With number grouping and an empty field, all three numbers show and the stored limit
        // remains 2.
        assertEquals("[9820012345, Asha Rao, 5551234567] [3, 2, 1]", AnalyzeJobTest.slices(pie));
        assertEquals(2, prefs.getInt("PREF_DATA_LIMIT", 5));
        ((Spinner) controls.findViewById(R.id.spinner_group)).setSelection(1);
        apply(controls);
        // Operator grouping with no limit now includes the number without a known operator,
        // labelled with the platform's unknownName string.
        assertEquals("[Vodafone, Airtel, " + home.getString(android.R.string.unknownName) + "] [3, 2, 1]", AnalyzeJobTest.slices(pie));
    }

    @Test
    public void eachSwitchStoresAndReadsItsOwnKey() {
        AppTestSupport.registerDevice();
        AppTestSupport.acceptTerms();
        PreferenceStore prefs = new PreferenceStore(AppTestSupport.context());
        // Keys 1 and 3 are stored false and the others keep their true default, so only
        // even-indexed switches start checked.
        prefs.putBoolean("prefShowIncomingCall", false);
        prefs.putBoolean("prefShowAddToContact", false);
        HomeActivity home = openRow(6);
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(SWITCH_KEYS[i], i % 2 == 0, ((SwitchCompat) home.findViewById(SWITCHES[i])).isChecked());
        }
        for (int i = 0; i < SWITCHES.length; i++) {
            home.findViewById(SWITCHES[i]).performClick();
            for (int k = 0; k < SWITCH_KEYS.length; k++) {
                // Clicking switch i must flip only key i. Each key's expected value is its
                // starting value (k even) inverted when k == i, and the second click restores it
                // before the next switch.
                assertEquals(SWITCH_KEYS[k], (k % 2 == 0) != (k == i), prefs.getBoolean(SWITCH_KEYS[k], true));
            }
            home.findViewById(SWITCHES[i]).performClick();
        }
    }

    @Test
    public void themeIndexMapsToItsStyleColoursAndName() {
        Context context = AppTestSupport.context();
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.colors);
        PreferenceStore prefs = new PreferenceStore(context);
        // With no theme stored, the default index names Light Blue and the primary colour is
        // light_blue.
        assertEquals("Light Blue", names[ThemeHelper.defaultThemeIndex]);
        assertEquals(res.getColor(R.color.light_blue), ThemeHelper.getPrimaryColor(context));
        List<String> failures = new ArrayList<>();
        // Each MaterialColor's ordinal is stored as PREF_THEME and checked against colour
        // resources named after the lower-cased enum, plus the name array entry at that ordinal.
        // Mismatches are collected so one run reports every failing colour.
        for (MaterialColor colour : MaterialColor.values()) {
            prefs.putInt("PREF_THEME", colour.ordinal());
            String name = colour.name().toLowerCase();
            int primary = res.getColor(res.getIdentifier(name, "color", context.getPackageName()));
            int dark = res.getColor(res.getIdentifier(name + "_dark", "color", context.getPackageName()));
            Resources.Theme theme = res.newTheme();
            theme.applyStyle(ThemeHelper.getThemeStyleRes(context), true);
            // A passing entry reads like "LIGHT_BLUE truetruetruetrue". The name array entry,
            // upper-cased with spaces turned into underscores, must equal the enum name, and all
            // four colour checks must be true.
            String found = names[colour.ordinal()].toUpperCase().replace(' ', '_') + " "
                    + (attr(theme, R.attr.colorPrimary) == primary) + (ThemeHelper.getPrimaryColor(context) == primary)
                    + (attr(theme, R.attr.colorPrimaryDark) == dark) + (ThemeHelper.getDarkColor(context) == dark);
            if (!found.equals(colour.name() + " truetruetruetrue")) {
                failures.add(colour + ": " + found);
            }
        }
        assertEquals("[]", failures.toString());
    }

    private static int attr(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the final colour int
        // rather than a resource id.
        theme.resolveAttribute(attr, value, true);
        return value.data;
    }

    private static void apply(View controls) {
        controls.findViewById(R.id.btn_apply).performClick();
        // Idling 1.2 s gives the chart time to reload after Apply.
        AppTestSupport.idle(1200);
    }

    /** Accepts the terms, runs the splash (sync), opens HomeActivity and taps the drawer row. */
    static HomeActivity openRow(int row) {
        return AppTestSupport.openDrawerRow(row);
    }

    static HomeActivity tapRow(HomeActivity home, int row) {
        return AppTestSupport.tapDrawerRow(home, row);
    }

    /** Draws the window frame by frame for a second, as the screen would, so animations run to their end. */
    static void frames(View root) {
        // The bitmap takes the root's current size, so the root must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            root.draw(canvas);
            AppTestSupport.idle(20);
        }
    }

    static Menu menu(HomeActivity home) {
        // The menu is read from the toolbar, where the activity's items live, rather than from an
        // options menu.
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    static void menuTap(HomeActivity home, int id) {
        // performIdentifierAction with flags 0 runs the item's handler just as a tap would.
        menu(home).performIdentifierAction(id, 0);
        AppTestSupport.idle(300);
    }

    /** Taps the menu item and waits until the task it starts has closed its progress dialog. */
    static void menuTapAndWait(HomeActivity home, int id) {
        menuTap(home, id);
        waitForTask();
    }

    static void waitForTask() {
        // Must be called straight after the action starts, because whatever dialog is latest is
        // treated as the progress dialog. It waits up to 10 s for that dialog to hide, then idles
        // so posted results land.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> !progress.isShowing(), 10000);
        AppTestSupport.idle(300);
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) AppTestSupport.context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when nothing has been copied, otherwise the text of the first clip item.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }
}
