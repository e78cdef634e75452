/*
 * Runs the whole app under Robolectric as a user would. It puts one contact, two calls and one SMS
 * into the device providers, starts the splash, presses the positive button of the latest dialog,
 * waits for the splash to start its next activity and then builds HomeActivity from that intent.
 * It prints the toolbar title and the first text of each drawer row, which firstText finds.
 * Finally it draws the window's decor view into a bitmap and saves it as a PNG. The providers must
 * be registered before any add call, because the inserts go through the content resolver.
 */
package com.taltato.tools.mobilenumberlocator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host (Robolectric) as a user would. Device data comes from the
 * stand-in providers; the terms are accepted on the dialog; once loading ends HomeActivity is
 * shown, what the screen shows is printed and a screenshot is written to target/screenshot.png.
 * Run with: mvn -B test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.registerDevice();
        // Times are offsets back from now: 3600000 ms is one hour, so the missed call is one hour
        // old, the incoming call two hours old and the SMS ten minutes old.
        long now = System.currentTimeMillis();
        AppTestSupport.addContact("Asha Rao", "+91 98100 12345");
        // This number differs from the contact's number, while the next call has the contact's
        // digits written with the country code and no spaces.
        AppTestSupport.addCall("9820012345", CallLog.Calls.MISSED_TYPE, now - 3600000);
        AppTestSupport.addCall("+919810012345", CallLog.Calls.INCOMING_TYPE, now - 7200000);
        AppTestSupport.addSms("9849012345", "See you at 6", 1, now - 600000);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The terms have not been accepted in this run, so the newest dialog is taken to be the
        // terms dialog; the cast fails if it is of another type.
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("Terms dialog shown: " + terms.isShowing());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("Accepted the terms; loading...");

        // Drives the main looper for up to 60 s, which is the limit in waitForStarted, until the
        // splash has asked for its next activity.
        Intent home = AppTestSupport.waitForStarted(splash);
        // Robolectric records the start instead of running it, so Home is built here from the
        // recorded intent.
        HomeActivity activity = AppTestSupport.startHome(home);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + toolbar.getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer_items);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a new row for every position,
            // whether or not the ListView has laid that row out.
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("Drawer row " + i + ": " + firstText(row));
        }

        View root = activity.getWindow().getDecorView();
        // The size comes from the layout that setup() ran; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Searches depth-first in child order and returns the text of the first TextView it meets,
     * even when that text is empty; it returns null when the tree has none. For a row that holds
     * an image and then a layout with one label, it returns that label.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
