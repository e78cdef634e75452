/*
 * Shows three CallLogPageFragment pages in a ViewPager under a tab strip colored with the theme's
 * primary color. The constructor fills pages once, and CallLogPagerAdapter reads that list for
 * both items and count. onViewCreated looks up the pager and tab strip; onActivityCreated relies
 * on those lookups to attach the adapter and style the strip. Back presses are forwarded to
 * whichever page is visible.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.colorpicker.ThemeHelper;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Three call log tabs, each a CallLogPageFragment that gets its call type through a "type" argument.
 */
public class CallLogTabsFragment extends Fragment {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private CallLogPagerAdapter adapter;
    /**
     * Raw list of the page fragments, read by CallLogPagerAdapter; its order fixes each tab's
     * position.
     */
    final List pages;

    /**
     * Stores the call type under the "type" key; the constructor passes CallLog.Calls call type
     * constants.
     */
    private Bundle createArgs(int callType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", callType);
        return bundle;
    }

    public boolean handleBackPressed() {
        // Every page is a CallLogPageFragment, so the cast holds; viewPager must already be set by
        // onViewCreated.
        return ((CallLogPageFragment) pages.get(viewPager.getCurrentItem())).exitSelectionMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The child fragment manager is used because the pages are nested inside this fragment;
        // the constructor has already filled pages, which the adapter reads.
        adapter = new CallLogPagerAdapter(this, getChildFragmentManager());
        // setAdapter must come before setViewPager, since the tab strip builds its tabs from the
        // pager's adapter.
        viewPager.setAdapter(adapter);
        tabStrip.setBackgroundColor(ThemeHelper.getPrimaryColor(getActivity()));
        tabStrip.setViewPager(viewPager);
        int white = getResources().getColor(R.color.white);
        int whiteAlpha = getResources().getColor(R.color.white_alpha);
        // pressed and selected tabs use full white, the rest the translucent white
        ColorStateList tabTextColors = new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}, new int[0]}, new int[]{white, white, whiteAlpha});
        tabStrip.setTextColor(tabTextColors);
        tabStrip.setIndicatorColor(white);
        // Doubles the strip's current indicator height, so the result depends on the library's
        // default.
        tabStrip.setIndicatorHeight(tabStrip.getIndicatorHeight() * 2);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Page order must match CallLogPagerAdapter titles: missed, incoming, outgoing.
     */
    public CallLogTabsFragment() {
        pages = new ArrayList();
        CallLogPageFragment missedCalls = new CallLogPageFragment();
        missedCalls.setArguments(createArgs(CallLog.Calls.MISSED_TYPE));
        pages.add(missedCalls);
        CallLogPageFragment incomingCalls = new CallLogPageFragment();
        incomingCalls.setArguments(createArgs(CallLog.Calls.INCOMING_TYPE));
        pages.add(incomingCalls);
        CallLogPageFragment outgoingCalls = new CallLogPageFragment();
        outgoingCalls.setArguments(createArgs(CallLog.Calls.OUTGOING_TYPE));
        pages.add(outgoingCalls);
    }
}
