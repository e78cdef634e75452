/*
 * Supplies the call log tabs to a ViewPager. Items and the page count both come from the owning
 * CallLogTabsFragment's pages list, and titles come from string resources by position.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltato.tools.mobilenumberlocator.R;

public class CallLogPagerAdapter extends FragmentPagerAdapter {
    final CallLogTabsFragment fragment;

    /**
     * Positions 0, 1 and 2 map to missed, incoming and outgoing; any other position gets an empty
     * title.
     */
    private String titleFor(int i) {
        String s;
        switch (i) {
            case 0:
                s = fragment.getString(R.string.missed);
                break;

            case 1:
                s = fragment.getString(R.string.incoming);
                break;

            case 2:
                s = fragment.getString(R.string.outgoing);
                break;

            default:
                s = "";
                break;
        }
        return s;
    }

    /**
     * Returns the instance already held in pages rather than creating one, so i must be below
     * pages.size().
     */
    @Override
    public Fragment getItem(int i) {
        return (Fragment) fragment.pages.get(i);
    }

    @Override
    public int getCount() {
        return fragment.pages.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return titleFor(i);
    }

    public CallLogPagerAdapter(CallLogTabsFragment tabsFragment, FragmentManager manager) {
        super(manager);
        fragment = tabsFragment;
    }
}
