/*
 * Runs as a sticky background service that watches call state and outgoing calls. It shows a
 * floating overlay with operator and location details for the number and posts add-contact and
 * missed-call notifications. PhoneCallListener and OutgoingCallReceiver pass numbers to
 * handleCallState and onOutgoingNumber, which fill the overlay views and attach them to the window
 * manager. Twenty seconds after a call-state change, QueryCallLogTask reads unseen missed calls on
 * a worker thread and posts CallerInfoRunnable to the main-thread handler, which shows the
 * notifications. The overlay can be dragged, and its position is saved in preferences and reused
 * the next time it appears.
 */
package com.taltato.tools.mobilenumberlocator.services;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;
import com.taltato.tools.mobilenumberlocator.contacts.ContactDetails;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.taltato.tools.mobilenumberlocator.receivers.OutgoingCallReceiver;
import com.taltato.tools.mobilenumberlocator.receivers.OutgoingNumberListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CallDetectorService extends IntentService implements View.OnClickListener, View.OnTouchListener, OutgoingNumberListener {

    /**
     * Created in onCreate, so its posts run on the main thread; queryRecentCalls uses it to leave
     * the worker thread.
     */
    private Handler handler;
    private OutgoingCallReceiver outgoingCallReceiver;
    private PreferenceStore prefs;
    private View overlayView;
    private ImageView operatorImage, numberTypeImage;
    private TextView operatorText, locationText;
    private PhoneStateListener phoneStateListener;
    /**
     * Shared with QueryCallLogTask: checked before scheduling a call-log query and cleared when
     * the task finishes, which lets a later call-state change schedule another.
     */
    Boolean callNotificationScheduled = false;
    /**
     * Counts move events since the last press so onTouch can skip the first one.
     */
    private int touchCount = 0;

    public CallDetectorService() {
        // IntentService uses this name for its worker thread.
        super("CallerInfoService");
    }

    /**
     * TYPE_SYSTEM_ALERT draws above other apps. NOT_FOCUSABLE keeps key input with the app below,
     * and NOT_TOUCH_MODAL passes touches outside the view through. TOP|LEFT gravity makes x and y
     * offsets from the screen's top-left corner.
     */
    private WindowManager.LayoutParams createLayoutParams(int x, int y) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                x,
                y,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.LEFT;

        return params;
    }

    private void addOverlay() {
        // Saved drag position, or 150,150 before the overlay has ever been moved.
        int x = prefs.getInt("PREF_VIEW_X", 150);
        int y = prefs.getInt("PREF_VIEW_Y", 150);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Adding a view that is already attached throws; this happens when a ringing call is
            // answered and showCallerInfo runs again, and the catch keeps the existing overlay.
            try {
                wm.addView(overlayView, createLayoutParams(x, y));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * IDLE hides the overlay; ringing and off-hook both show caller info, and showCallerInfo skips
     * a null or empty number.
     */
    void handleCallState(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            removeOverlay();
        } else {
            if (prefs.getBoolean("prefShowIncomingCall", true)) {
                showCallerInfo(incomingNumber);
            }
        }

        // Runs for every state, idle included; a missing or non-positive contact id means no
        // contact matched the number.
        if (prefs.getBoolean("prefShowAddToContact", true)) {
            ContactDetails cd = new ContactDetails();
            ContactDetails.loadDetails(this, incomingNumber, cd);
            Long cid = cd.getContactId();
            if (cid == null || cid <= 0) {
                showAddContactNotification(cid, incomingNumber);
            }
        }

        if (prefs.getBoolean("prefShowCallNot", true)) {
            synchronized (callNotificationScheduled) {
                if (!callNotificationScheduled) {
                    callNotificationScheduled = true;
                    // shutdown still lets the already scheduled task run after 20 seconds, then
                    // the thread ends, so no executor outlives the query.
                    ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
                    worker.schedule(new QueryCallLogTask(this), 20L, TimeUnit.SECONDS);
                    worker.shutdown();
                }
            }
        }
    }

    /**
     * The notification is posted from AddContactNotifier only after Picasso has delivered the
     * launcher icon bitmap.
     */
    private void showAddContactNotification(Long cid, String incomingNumber) {
        if (cid != null && cid >= 0 && incomingNumber != null && !incomingNumber.isEmpty()) {
            Picasso.with(this).load(R.drawable.ic_launcher)
                    .into(new AddContactNotifier(this, incomingNumber, cid));
        }
    }

    /**
     * Runs on the scheduler's worker thread. It selects missed calls still marked new and, for
     * each one with a number, looks up the contact name and posts a CallerInfoRunnable. The cursor
     * is closed in finally, and exceptions such as a SecurityException from the query are only
     * printed.
     */
    final void queryRecentCalls() {
        Cursor c = null;
        try {
            // New (unseen) missed calls
            c = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER}, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=1",
                    new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE)}, null);
            if (c != null) {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    ContactDetails cd = new ContactDetails();
                    do {
                        String phoneNumber = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                        if (phoneNumber != null && !phoneNumber.isEmpty()) {
                            Long callId = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
                            // One ContactDetails is reused, so it is reset first to keep a name
                            // from an earlier row from carrying over.
                            cd.reset();
                            ContactDetails.loadDetails(this, phoneNumber, cd);
                            String displayName = cd.getDisplayName();
                            // The display name is the preferred text and the raw number is the
                            // fallback when no contact matched.
                            handler.post(new CallerInfoRunnable(this, callId, displayName, phoneNumber));
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    final void showMissedCallNotification(Long callId, String phoneNumber) {
        // Calls without an id or number are dropped before any icon load starts.
        if (callId != null && callId >= 0 && phoneNumber != null && !phoneNumber.isEmpty()) {
            Picasso.with(this).load(R.drawable.ic_missed)
                    .into(new MissedCallNotifier(this, phoneNumber, callId));
        }
    }

    /**
     * Fills the overlay views from the number's prefix lookup and attaches the overlay; a null or
     * empty number leaves everything untouched.
     */
    private void showCallerInfo(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            final PhoneInfo pi = new PhoneInfo(phoneNumber);
            LocatorDatabase db = LocatorDatabase.getInstance(this);
            // A number too short for a prefix, such as 112, is shown without a lookup.
            if (!pi.getPrefix().isEmpty()) {
                db.fillNumberInfo(pi.getPrefix(), pi.getCountry().isEmpty(), pi);
            }
            Picasso.with(this)
                    .load(PhoneInfo.carrierIconFor(pi.getType(), pi.getOperator()))
                    .fit().centerInside().into(operatorImage);

            String operatorStr = pi.getOperator();
            if (operatorStr == null || operatorStr.isEmpty()) {
                // Missing operator and location both show the platform's unknown-name string.
                operatorStr = getString(android.R.string.unknownName);
            }
            operatorText.setText(operatorStr);

            String type = pi.getType();
            // A MOBILE type gets the mobile icon, LANDLINE the landline icon, and any other value
            // the generic location icon.
            int resId = 0;
            if (type.equals("MOBILE")) {
                resId = R.drawable.ic_mobile_white;
            } else if (type.equals("LANDLINE")) {
                resId = R.drawable.ic_landline_white;
            } else {
                resId = R.drawable.loc;
            }
            Picasso.with(this).load(resId).fit().centerInside().into(numberTypeImage);

            String locationStr = PhoneInfo.formatLocation(pi.getCity(), pi.getState(),
                    pi.getRegion(), pi.getCountry());
            if (locationStr == null || locationStr.isEmpty()) {
                locationStr = getString(android.R.string.unknownName);
            }
            locationText.setText(locationStr);

            addOverlay();
        }
    }

    /**
     * Reads back the position onTouch just stored and moves the attached overlay there. It returns
     * true only when the window manager accepted the update, and an IllegalArgumentException, such
     * as for a view that is no longer attached, is reported to analytics instead.
     */
    private boolean updateOverlayPosition() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            try {
                PreferenceStore prefs = new PreferenceStore(this);
                int x = prefs.getInt("PREF_VIEW_X", 150);
                int y = prefs.getInt("PREF_VIEW_Y", 150);
                wm.updateViewLayout(overlayView, createLayoutParams(x, y));
                return true;
            } catch (IllegalArgumentException e) {
                AnalyticsHelper.sendEvent(this, "wm.updateViewLayout failed " + e.toString(), true);
            }
        }
        return false;
    }

    /**
     * LISTEN_NONE stops callbacks; the field is cleared only once the telephony manager was
     * available to do that.
     */
    private void unregisterPhoneListener() {
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
        }
    }

    private void registerPhoneListener() {
        // Unregisters first so repeated calls never leave an older listener receiving events.
        unregisterPhoneListener();

        phoneStateListener = new PhoneCallListener(this);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void inflateOverlay() {
        // Inflated with no parent, so layout params are set here; the 0,0 position is replaced
        // with the saved one when addOverlay attaches it.
        overlayView = LayoutInflater.from(this).inflate(R.layout.view_caller_info, null);
        overlayView.setOnTouchListener(this);
        overlayView.setLayoutParams(createLayoutParams(0, 0));
        operatorImage = (ImageView) overlayView.findViewById(R.id.iv_operator);
        operatorText = (TextView) overlayView.findViewById(R.id.tv_operator);
        numberTypeImage = (ImageView) overlayView.findViewById(R.id.iv_number_type);
        locationText = (TextView) overlayView.findViewById(R.id.tv_loc);
        View cancelButton = overlayView.findViewById(R.id.ib_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * The handler, prefs and overlay views are set up before the receiver and phone listener
     * because their callbacks use them.
     */
    private void initialize() {
        handler = new Handler();
        prefs = new PreferenceStore(this);

        /* Register as outgoing call receiver */
        outgoingCallReceiver = new OutgoingCallReceiver(this, this);

        inflateOverlay();

        /* Register as Phone State Listener */
        registerPhoneListener();
    }

    /**
     * Undoes initialize: stops both call sources before the overlay is removed, so no callback can
     * re-add it afterwards.
     */
    private void release() {
        if (outgoingCallReceiver != null) {
            outgoingCallReceiver.unregister();
        }
        unregisterPhoneListener();
        removeOverlay();
    }

    private void removeOverlay() {
        // removeView throws for a view that is not attached, as on IDLE when no overlay was shown;
        // the catch makes that harmless.
        if (overlayView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                try {
                    wm.removeView(overlayView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onOutgoingNumber(String number) {
        if (number != null && !number.isEmpty()) {
            if (prefs.getBoolean("prefShowOutgoingCall", true)) {
                showCallerInfo(number);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button has this listener, so a click closes the overlay.
        removeOverlay();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * The intent never reaches here because onStartCommand does not call super, which would queue
     * it on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Skipping super also keeps IntentService from stopping itself after the intent, so the
     * service stays running; START_STICKY asks the system to restart it if killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    /**
     * Drags the overlay: a press resets the move counter, and each later move saves a new top-left
     * position and reapplies it. The return value tells the system whether the event was consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == null || event == null) {
            return false;
        }

        boolean updated = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            // The first move event after a press is skipped
            if (touchCount > 0) {
                // Offsets the finger so it sits inside the view: with left 0 and width 300, x is
                // 200, so a touch at raw x 500 stores 300; top 0 and height 150 give y 100, so raw
                // y 400 stores 300.
                int y = (int) ((v.getTop() + v.getHeight()) / 1.5);
                int x = (int) ((v.getLeft() + v.getWidth()) / 1.5);
                prefs.putInt("PREF_VIEW_X", (int) event.getRawX() - x);
                prefs.putInt("PREF_VIEW_Y", (int) event.getRawY() - y);
                if (overlayView == null) {
                    overlayView = v;
                }
                updated = updateOverlayPosition();
            }
            touchCount++;
        } else if (action == MotionEvent.ACTION_DOWN) {
            touchCount = 0;
        }
        return updated;
    }
}
