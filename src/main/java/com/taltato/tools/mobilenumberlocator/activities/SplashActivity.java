/*
 * Launch screen that starts nothing until the usage terms are accepted, then prepares data while
 * an animated logo shows. startup detects a new app version, copies the database on the main
 * thread when the version changed, and hands a start task to a single background thread while the
 * views are set up. loadInBackground runs three database jobs in parallel, waits for them, and
 * then posts the status and launch steps back to the main thread through the shared Handler. A
 * tel: view intent can supply a number, which becomes searchNumber and picks the search label for
 * the launch step.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.colorpicker.PhoneTextUtils;
import com.taltato.tools.mobilenumberlocator.colorpicker.ThemeHelper;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.taltato.tools.mobilenumberlocator.sync.DisableRunnable;
import com.taltato.tools.mobilenumberlocator.sync.EnableRunnable;
import com.taltato.tools.mobilenumberlocator.sync.PhoneNumberSyncStarter;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {

    /**
     * Set once in startup and read later by the database jobs; true on the first run or after an
     * upgrade.
     */
    private boolean versionChanged;
    /**
     * Runs on the single background thread that startup starts.
     */
    private Runnable startupTask = new SplashStartTask(this);
    /**
     * Created on the main thread in startup, so everything posted to it runs on the UI thread.
     */
    private Handler handler;
    private ImageView locationIcon;
    private ImageView callIcon;

    /**
     * These three are package-private so same-package task classes that hold this activity can
     * read them; searchNumber stays null unless a tel: intent supplied one.
     */
    String searchNumber;
    TextView appNameView;
    TextView settingUpView;

    /**
     * Both icons are loaded through Picasso, scaled to fit their views. The proceed step is posted
     * 100 ms later on the handler, which startup has already created.
     */
    private void initViews() {
        LinearLayout root = (LinearLayout) findViewById(R.id.root);
        root.setBackgroundColor(ThemeHelper.getPrimaryColor(this));

        locationIcon = (ImageView) findViewById(R.id.iv_loc);
        Picasso.with(this)
          .load(R.drawable.loc)
          .fit()
          .centerInside()
          .into(locationIcon);

        callIcon = (ImageView) findViewById(R.id.iv_call);
        Picasso.with(this)
          .load(R.drawable.call)
          .fit()
          .centerInside()
          .into(callIcon);

        appNameView = (TextView) findViewById(R.id.tv_app_name);
        settingUpView = (TextView) findViewById(R.id.tv_setting_up);

        handler.postDelayed(new SplashProceedTask(this), 100);
    }

    /**
     * Posts the launch step with the target fragment label, which is null when no dial intent
     * matched.
     */
    private void showStatus(String status) {
        SplashHomeLauncher task = new SplashHomeLauncher(this, status);
        handler.post(task);
    }

    /**
     * Posted before showStatus, so on the main thread this status update always runs before the
     * launch step.
     */
    private void setLoadingDone(boolean isLoadingDone) {
        SplashStatusUpdater task = new SplashStatusUpdater(this, isLoadingDone);
        handler.post(task);
    }

    /**
     * Both icons slide in over one second and keep their end position. Only the call icon's
     * animation carries SplashFadeInListener, attached on the UI thread before any frame of it
     * runs.
     */
    final void animateLogoIn() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_top);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(1000);
        locationIcon.setVisibility(View.VISIBLE);
        locationIcon.clearAnimation();
        locationIcon.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(1000);
        callIcon.setVisibility(View.VISIBLE);
        callIcon.clearAnimation();
        callIcon.startAnimation(animation);
        animation.setAnimationListener(new SplashFadeInListener(this));
    }

    // Stores the current version code and reports whether it is newer than the stored one.
    private boolean checkVersionChanged() {
        boolean isChanged = false;
        PreferenceStore prefs = new PreferenceStore(this);
        // The -1 default makes the first launch count as a change, since the fallback 0 or any
        // real version code exceeds it.
        int prevVersionCode = prefs.getInt("PREV_APP_VERSION", -1);
        int appVersion;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // With a failed lookup the first run stores 0, and later launches then report no
            // change.
            appVersion = 0;
        }
        // Only an increase counts. Stored 7 and installed 8 stores 8 and returns true; a relaunch
        // with 8 returns false; a downgrade to 6 also returns false and keeps 8.
        if (appVersion > prevVersionCode) {
            prefs.putInt("PREV_APP_VERSION", appVersion);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Runs on the main thread and only after a version change; a failed copy does not stop
     * start-up.
     */
    private void copyDatabase() {
        if (versionChanged) {
            try {
                LocatorDatabase.getInstance(this).copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                // Forgets the stored version, so the next launch counts as a change and copies
                // again.
                new PreferenceStore(this).putInt("PREV_APP_VERSION", -1);
            }
        }
    }

    /**
     * Accepts only a VIEW intent with the tel scheme whose decoded data splits on ':' into exactly
     * two parts. For example "tel:%2012345%20" decodes to "tel: 12345 ", splits into "tel" and "
     * 12345 ", and yields searchNumber "12345"; "tel:1:2" splits into three parts and returns
     * null.
     */
    private String parseDialIntent() {
        String targetFragment = null;
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            String scheme = intent.getScheme();
            if (scheme != null && scheme.equals("tel")) {
                String data = Uri.decode(intent.getDataString());
                if (data != null) {
                    String[] split = data.split(":");
                    if (split.length == 2) {
                        String number = PhoneTextUtils.trimLeading(split[1], ' ');
                        if ((number = PhoneTextUtils.trimTrailing(number, ' ')) != null && !number.isEmpty()) {
                            searchNumber = number;
                            // Returns the same search label that HomeActivity compares against
                            // EXTRA_FRAGMENT; a blank number falls through to null.
                            return getString(R.string.search_number);
                        }
                    }
                }
            }
        }
        return targetFragment;
    }

    /**
     * Blocks for up to 30 minutes, so it must run off the main thread. The finally block posts the
     * follow-up steps even after a timeout or interrupt, and the intent is only parsed at that
     * point.
     */
    final void loadInBackground() {
        LocatorDatabase db = LocatorDatabase.getInstance(this);
        ExecutorService executor = Executors.newCachedThreadPool();
        // The three jobs run in parallel on a cached pool; shutdown lets awaitTermination return
        // once all of them have finished.
        executor.execute(new DisableRunnable(db, versionChanged));
        executor.execute(new EnableRunnable(db, versionChanged));
        executor.execute(new PhoneNumberSyncStarter(this, db, versionChanged));
        executor.shutdown();
        try {
            executor.awaitTermination(30, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            setLoadingDone(false);
            String targetFragment = parseDialIntent();
            showStatus(targetFragment);
        }
    }

    /**
     * Order matters here. The handler must exist before anything posts to it, versionChanged must
     * be known before copyDatabase and later readers use it, and the copy finishes on this thread
     * before the start task begins.
     */
    final void startup() {
        handler = new Handler();
        versionChanged = checkVersionChanged();
        copyDatabase();
        Executors.newSingleThreadExecutor().execute(startupTask);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        PreferenceStore prefs = new PreferenceStore(this);
        // Nothing starts until the terms are accepted. The dialog cannot be cancelled, so the user
        // must choose accept or reject; both listeners receive this activity, and the accept
        // listener also gets the prefs.
        boolean hasAcceptedTerms = prefs.getBoolean("PREF_HAS_ACCEPTED_TERMS", false);
        if (hasAcceptedTerms) {
            startup();
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.terms_of_use))
                                         .setMessage(getString(R.string.usage_terms))
                                         .setPositiveButton(getString(R.string.accept), new SplashTermsListener(this, prefs))
                                         .setNegativeButton(getString(R.string.reject), new SplashExitListener(this))
                                         .setCancelable(false)
                                         .create()
                                         .show();
        }
    }

}
