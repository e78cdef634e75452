package com.taltato.tools.mobilenumberlocator;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.activities.SplashActivity;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.taltato.tools.mobilenumberlocator.device.DeviceProviders;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests and the start example: the device stand-in's rows, the terms, and
 * running the app's screens in the host until they are done.
 */
public final class AppTestSupport {

    public static final Uri SMS_URI = Uri.parse("content://sms");

    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * LocatorDatabase keeps the first context it is given in a static, which outlives a test in
     * this JVM; start without it, as a new app process does, so the database file is this test's.
     */
    public static void newProcess() {
        try {
            Field instance = LocatorDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers the phone's contacts, call log and SMS stand-ins with the host. */
    public static void registerDevice() {
        for (String authority : DeviceProviders.AUTHORITIES) {
            Robolectric.setupContentProvider(DeviceProviders.class, authority);
        }
    }

    public static Uri addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        return context().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    public static Uri addCall(String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 30);
        return context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    public static Uri addSms(String address, String body, int type, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("type", type);
        values.put("date", date);
        return context().getContentResolver().insert(SMS_URI, values);
    }

    public static void acceptTerms() {
        new PreferenceStore(context()).putBoolean("PREF_HAS_ACCEPTED_TERMS", true);
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the main looper run posted and delayed work for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Starts SplashActivity with the intent (terms already accepted) and waits until it has
     * loaded and started the next activity; returns that activity's intent.
     */
    public static Intent runSplash(Intent intent) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        return waitForStarted(splash.get());
    }

    public static Intent waitForStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 60000);
        return started[0];
    }

    /** Syncs the device rows as the splash does (terms accepted), opens Home and taps the drawer row. */
    public static HomeActivity openDrawerRow(int row) {
        newProcess();
        acceptTerms();
        return tapDrawerRow(startHome(runSplash(new Intent(Intent.ACTION_MAIN))), row);
    }

    public static HomeActivity tapDrawerRow(HomeActivity home, int row) {
        ListView drawer = (ListView) home.findViewById(R.id.lv_drawer_items);
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        idle(1000);
        return home;
    }

    /** Opens HomeActivity the way the splash hands over to it. */
    public static HomeActivity startHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle(1000);
        return home;
    }
}
