/*
 * Base activity that builds a toolbar and a navigation drawer holding a list of items and a row of
 * icon buttons for social pages, sharing, rating and feedback. onCreate sets the drawer layout and
 * wires the drawer views in initDrawer, so subclasses must call super.onCreate before
 * setDrawerItems, which needs drawerList. Items are shown through a DrawerAdapter whose selected
 * index starts from a stored preference. Taps go through DrawerItemClickListener, which updates
 * the selection, closes the drawer and then forwards to the subclass's listener. The drawer toggle
 * is kept in step with configuration changes and restored state.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taltato.common.util.CommonUtils;
import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.colorpicker.FeedbackDialogs;
import com.taltato.tools.mobilenumberlocator.colorpicker.ThemeHelper;

import java.util.List;

public class DrawerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These three are package-private so DrawerItemClickListener can check and close the drawer
     * and change the selection directly.
     */
    RelativeLayout drawerPanel;
    DrawerLayout drawerLayout;
    DrawerAdapter drawerAdapter;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView shareButton;
    private ImageView rateButton;
    private ImageView feedbackButton;

    /**
     * Needs the activity_drawer_toggle layout already set, since every lookup here assumes its
     * ids; the toolbar takes the theme's primary color before it becomes the action bar.
     */
    private void initDrawer() {
        Toolbar toolbarMain = (Toolbar) findViewById(R.id.toolbar);
        toolbarMain.setBackgroundColor(ThemeHelper.getPrimaryColor(this));
        setSupportActionBar(toolbarMain);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
            toolbarMain, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to drawer slides so the toolbar's home icon shows and animates the
        // open or closed state.
        drawerLayout.setDrawerListener(drawerToggle);

        ActionBar actionBar = getSupportActionBar();
        // Enables the home affordance that the toggle turns into the drawer indicator.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerList = (ListView) findViewById(R.id.lv_drawer_items);
        drawerPanel = (RelativeLayout) findViewById(R.id.left_drawer);

        // Each footer icon sends its clicks to onClick, which tells them apart by view id.
        facebookButton = (ImageView) findViewById(R.id.iv_facebook);
        facebookButton.setOnClickListener(this);

        twitterButton = (ImageView) findViewById(R.id.iv_twitter);
        twitterButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);

        rateButton = (ImageView) findViewById(R.id.iv_rate);
        rateButton.setOnClickListener(this);

        feedbackButton = (ImageView) findViewById(R.id.iv_feedback);
        feedbackButton.setOnClickListener(this);
    }

    /**
     * Returns null before setDrawerItems has run; the cast holds because setDrawerItems only
     * passes SearchResult lists to the adapter.
     */
    protected SearchResult getDrawerItem(int position) {
        return drawerAdapter != null ? (SearchResult) drawerAdapter.getItem(position) : null;
    }

    /**
     * Any previous adapter is emptied first, and its list is the very list passed on the earlier
     * call, so that list is cleared as well.
     */
    public void setDrawerItems(List<SearchResult> items, AdapterView.OnItemClickListener listener) {
        if (drawerAdapter != null) {
            drawerAdapter.clear();
        }
        PreferenceStore prefs = new PreferenceStore(this);
        // The initial highlight comes from the stored PREF_SELECTED_DRAWER_LIST_ITEM and defaults
        // to index 0, the first item.
        int selected = prefs.getInt("PREF_SELECTED_DRAWER_LIST_ITEM", 0);
        drawerAdapter = new DrawerAdapter(this, items, selected);
        drawerList.setAdapter(drawerAdapter);
        // Clicks pass through DrawerItemClickListener first, which ignores taps on the row that is
        // already selected.
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this, listener));
    }

    /**
     * Only moves the highlight; showing the matching content is up to the subclass. It does
     * nothing before any items are set.
     */
    public void selectItem(int position) {
        if (drawerAdapter != null) {
            drawerAdapter.setSelected(position);
        }
    }

    /**
     * Falls back to 0 when no items are set; HomeActivity overrides this so a launch intent can
     * choose the entry.
     */
    public int getSelectedIndex() {
        return drawerAdapter != null ? drawerAdapter.getSelected() : 0;
    }

    // Back opens a closed drawer; with the drawer open it goes on to the default handling.
    @Override
    public void onBackPressed() {
        if (!drawerLayout.isDrawerOpen(drawerPanel)) {
            drawerLayout.openDrawer(drawerPanel);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches the five footer icons by id; clicks from any other view do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_facebook) {
            CommonUtils.openFacebookPage(this);
        } else if (id == R.id.iv_twitter) {
            CommonUtils.openTwitterPage(this);
        } else if (id == R.id.iv_share) {
            CommonUtils.shareApp(this);
        } else if (id == R.id.iv_rate) {
            FeedbackDialogs.showRateDialog(this);
        } else if (id == R.id.iv_feedback) {
            FeedbackDialogs.showFeedbackDialog(this);
        }
    }

    /**
     * The toggle must see configuration changes to refresh its indicator, for example after a
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initDrawer looks up its views.
        setContentView(R.layout.activity_drawer_toggle);
        initDrawer();
    }

    /**
     * syncState runs after state restore so the indicator matches whether the drawer came back
     * open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

}
