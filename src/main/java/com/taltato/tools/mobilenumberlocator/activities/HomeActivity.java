/*
 * Main screen. It fills the drawer with seven entries and swaps a matching fragment into
 * content_frame whenever the selection changes. The starting entry comes from getSelectedIndex,
 * which a launch intent can force to the number search; the phone number in that intent then goes
 * to the fragment as an argument. On creation it also starts CallDetectorService, and back presses
 * are offered to the visible fragment first. On destruction it tears down the banner ad and starts
 * two background refreshes of contact ids. The ad and the +1 button follow the activity's pause
 * and resume calls.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.taltato.common.util.AppPromoter;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.ads.BannerAd;
import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.taltato.tools.mobilenumberlocator.fragments.AnalyzeFragment;
import com.taltato.tools.mobilenumberlocator.fragments.SmsLogFragment;
import com.taltato.tools.mobilenumberlocator.fragments.CallLogTabsFragment;
import com.taltato.tools.mobilenumberlocator.fragments.CodesTabsFragment;
import com.taltato.tools.mobilenumberlocator.fragments.ContactsFragment;
import com.taltato.tools.mobilenumberlocator.fragments.SearchNumberFragment;
import com.taltato.tools.mobilenumberlocator.fragments.SettingsFragment;
import com.taltato.tools.mobilenumberlocator.services.CallDetectorService;
import com.taltato.tools.mobilenumberlocator.sync.CallLogContactIdRefresher;
import com.taltato.tools.mobilenumberlocator.sync.ContactIdRefresher;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeActivity extends DrawerActivity implements AdapterView.OnItemClickListener {

    /**
     * Number taken from the launch intent in getSelectedIndex and read in selectFragment; null
     * when the intent carries none.
     */
    private String searchPhone;
    private PlusOneButton plusOneButton;
    private BannerAd adManager;

    /**
     * replace drops whatever fragment was shown before, so content_frame holds one content
     * fragment at a time.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out);
        transaction.replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Picks the fragment by comparing the item's label with string resources, so these labels must
     * match those used in buildDrawerItems; an unknown label shows nothing. Each match also logs a
     * Fragments/Click analytics event carrying the label.
     */
    private void selectFragment(int position) {
        SearchResult result = getDrawerItem(position);
        if (result != null) {
            Fragment fragment = null;
            String item = result.getLabel();
            if (item.equals(getString(R.string.call))) {
                fragment = new CallLogTabsFragment();
                AnalyticsHelper.sendEventValues(this, "Fragments", "Click", getString(R.string.call));
            } else if (item.equals(getString(R.string.sms))) {
                fragment = new SmsLogFragment();
                AnalyticsHelper.sendEventValues(this, "Fragments", "Click", getString(R.string.sms));
            } else if (item.equals(getString(R.string.contact))) {
                fragment = new ContactsFragment();
                AnalyticsHelper.sendEventValues(this, "Fragments", "Click", getString(R.string.contact));
            } else if (item.equals(getString(R.string.search_number))) {
                fragment = new SearchNumberFragment();
                // The number is only attached when it is non-empty; otherwise the search fragment
                // opens without arguments.
                if (searchPhone != null && !searchPhone.isEmpty()) {
                    Bundle args = new Bundle();
                    args.putString("EXTRA_PHONE_NUMBER", searchPhone);
                    fragment.setArguments(args);
                }
                AnalyticsHelper.sendEventValues(this, "Fragments", "Click", getString(R.string.search_number));
            } else if (item.equals(getString(R.string.settings))) {
                fragment = new SettingsFragment();
                AnalyticsHelper.sendEventValues(this, "Fragments", "Click", getString(R.string.settings));
            } else if (item.equals(getString(R.string.codes))) {
                fragment = new CodesTabsFragment();
                AnalyticsHelper.sendEventValues(this, "Fragments", "Click", getString(R.string.codes));
            } else if (item.equals(getString(R.string.analyze))) {
                fragment = new AnalyzeFragment();
                AnalyticsHelper.sendEventValues(this, "Fragments", "Click", getString(R.string.analyze));
            }
            if (fragment != null) {
                showFragment(fragment);
            }
        }
    }

    /**
     * Order matters: getSelectedIndex hard-codes index 3 for the search entry, which is the fourth
     * item added here.
     */
    private void buildDrawerItems() {
        List<SearchResult> items = new ArrayList<>();
        items.add(new SearchResult(this, R.drawable.ic_communication_call, getString(R.string.call)));
        items.add(new SearchResult(this, R.drawable.ic_communication_textsms, getString(R.string.sms)));
        items.add(new SearchResult(this, R.drawable.ic_communication_contacts, getString(R.string.contact)));
        items.add(new SearchResult(this, R.drawable.ic_action_search_black, getString(R.string.search_number)));
        items.add(new SearchResult(this, R.drawable.ic_code, getString(R.string.codes)));
        items.add(new SearchResult(this, R.drawable.ic_chart, getString(R.string.analyze)));
        items.add(new SearchResult(this, R.drawable.ic_action_settings, getString(R.string.settings)));
        // Passing this makes onItemClick receive the taps that change the selection.
        setDrawerItems(items, this);
    }

    /**
     * Runs both refreshers at the same time on a throwaway pool; shutdown accepts no further tasks
     * and lets these two finish without blocking the caller.
     */
    private void runBackgroundTasks() {
        LocatorDatabase db = LocatorDatabase.getInstance(this);
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new CallLogContactIdRefresher(db, this));
        executorService.execute(new ContactIdRefresher(db, this));
        executorService.shutdown();
    }

    /**
     * Reads the intent on each call. An EXTRA_FRAGMENT equal to the search label picks index 3 and
     * captures EXTRA_PHONE_NUMBER; otherwise the stored or default selection is used. For example,
     * an intent with the search label and a number returns 3 and sets searchPhone.
     */
    @Override
    public int getSelectedIndex() {
        int position = 0;
        Intent intent = getIntent();
        String targetFragment = intent.getStringExtra("EXTRA_FRAGMENT");
        if (targetFragment != null && targetFragment.equals(getString(R.string.search_number))) {
            searchPhone = intent.getStringExtra("EXTRA_PHONE_NUMBER");
            position = 3;
        } else {
            position = super.getSelectedIndex();
        }
        return position;
    }

    // Creates the bottom banner ad on the first call.
    public void setupBannerAd() {
        if (adManager == null) {
            adManager = new BannerAd(this);
            adManager.setContainer(findViewById(R.id.ll_bottom))
                     .setAdUnitId("ca-app-pub-0000000000000000/0000000000")
                     .setAdSize(AdSize.SMART_BANNER)
                     .scheduleShow();
        }
    }

    /**
     * The visible fragment gets the first chance through its own handler. A false result falls
     * through to DrawerActivity, which opens a closed drawer or else does the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            if (fragment instanceof CallLogTabsFragment) {
                handled = ((CallLogTabsFragment) fragment).handleBackPressed();
            } else if (fragment instanceof SmsLogFragment) {
                handled = ((SmsLogFragment) fragment).clearSelection();
            } else if (fragment instanceof ContactsFragment) {
                handled = ((ContactsFragment) fragment).handleBackPressed();
            } else if (fragment instanceof SearchNumberFragment) {
                handled = ((SearchNumberFragment) fragment).showInterstitialIfLoaded();
            } else if (fragment instanceof CodesTabsFragment) {
                handled = ((CodesTabsFragment) fragment).handleBackPressed();
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        // Items must exist before getSelectedIndex, whose fallback reads the adapter, and
        // searchPhone must be captured before selectFragment builds the search fragment.
        buildDrawerItems();
        int position = getSelectedIndex();
        selectItem(position);
        selectFragment(position);
        // Started on every creation; if the service is already running, Android only delivers a
        // new start command to it.
        Intent detectorIntent = new Intent(this, CallDetectorService.class);
        startService(detectorIntent);
        AppPromoter.promoteApp(this, "Capture Screenshot", "com.tools.screenshot");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The ad is destroyed first; the contact id refreshers then keep running on their own threads
     * after this call returns.
     */
    @Override
    protected void onDestroy() {
        if (adManager != null) {
            adManager.destroy();
        }
        runBackgroundTasks();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only reached for taps that changed the selection, so tapping the current entry does not
        // recreate its fragment.
        selectFragment(position);
    }

    @Override
    protected void onPause() {
        // Ad pause and resume follow the activity so the ad does not keep refreshing while the
        // screen is hidden.
        if (adManager != null) {
            adManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The +1 button is set up with the app's store page address on each resume; 0 is the
        // request code for any activity the button starts.
        String appUrl = "https://play.google.com/store/apps/details?id=com.taltato.tools.mobilenumberlocator";
        plusOneButton.initialize(appUrl, 0);
        if (adManager != null) {
            adManager.resume();
        }
    }

}
