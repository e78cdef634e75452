/*
 * Opens Settings from drawer row 6 and checks that flipped switches are stored. It picks a theme
 * by touch from the colour dialog, then confirms that a newly started HomeActivity reads the theme
 * and switch states back from preferences. tapAndDraw sends real touch events and draws frames so
 * clicks delayed behind the ripple fire. recycler finds the first RecyclerView in a view tree,
 * depth first.
 */
package com.taltato.tools.mobilenumberlocator.jobs;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: drawer Settings; switches stored and read back, a theme picked, stored and used by the next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void switchesAndThemeArePersisted() {
        AppTestSupport.registerDevice();
        HomeActivity home = ScreenRulesTest.openRow(6);
        PreferenceStore prefs = new PreferenceStore(home);
        SwitchCompat outgoing = (SwitchCompat) home.findViewById(R.id.switch_outgoing_call);
        SwitchCompat notify = (SwitchCompat) home.findViewById(R.id.switch_call_notification);
        assertTrue(outgoing.isChecked() && notify.isChecked());
        outgoing.performClick();
        notify.performClick();
        // Both keys read false even with a true default, which shows they were written.
        assertFalse(prefs.getBoolean("prefShowOutgoingCall", true) || prefs.getBoolean("prefShowCallNot", true));
        assertEquals("Light Blue", themeRow(home));

        tapAndDraw(home.findViewById(R.id.rv_theme));
        RecyclerView colours = recycler(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog lists 13 colours. Child 11 is Red, and choosing it stores index 11 and
        // relabels the theme row; getChildAt expects that row to be laid out as a child.
        assertEquals(13, colours.getAdapter().getItemCount());
        assertEquals("Red", ((TextView) colours.getChildAt(11).findViewById(R.id.tv_color)).getText().toString());
        tapAndDraw(colours.getChildAt(11));
        assertEquals("Theme saved\nPlease restart the app to apply it", ShadowToast.getTextOfLatestToast());
        assertEquals(11, prefs.getInt("PREF_THEME", -1));
        assertEquals("Red", themeRow(home));

        // A fresh HomeActivity reads the stored theme at creation, so its colorPrimary resolves to
        // red.
        HomeActivity next = ScreenRulesTest.tapRow(AppTestSupport.startHome(new Intent(Intent.ACTION_MAIN)), 6);
        TypedValue primary = new TypedValue();
        next.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(next.getResources().getColor(R.color.red), primary.data);
        assertFalse(((SwitchCompat) next.findViewById(R.id.switch_outgoing_call)).isChecked());
        assertFalse(((SwitchCompat) next.findViewById(R.id.switch_call_notification)).isChecked());
        // The untouched incoming switch stays on.
        assertTrue(((SwitchCompat) next.findViewById(R.id.switch_incoming_call)).isChecked());
    }

    static String themeRow(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.tv_theme)).getText().toString();
    }

    /** Taps the view and draws its window frame by frame, so the ripple runs to its end. */
    static void tapAndDraw(View v) {
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at local point (5, 5), 50 ms apart, makes a short tap rather than a long
        // press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ScreenRulesTest.frames(v.getRootView());
    }

    static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        // A view that is not a ViewGroup ends the loop at once. Children are searched depth first,
        // and null means no RecyclerView exists below v.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = recycler(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
