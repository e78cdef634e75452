package com.taltato.tools.mobilenumberlocator.fragments;

import android.support.v4.app.Fragment;

import com.taltato.tools.mobilenumberlocator.R;

/**
 * Titles and page count come straight from the tab fragment's pages list, in list order.
 */
public class CallLogPagerAdapter extends android.support.v4.app.ab {
    final CallLogTabsFragment fragment;

    private String titleFor(int i) {
        String s;
        switch (i) {
            case 0:
                s = fragment.a(R.string.missed);
                break;

            case 1:
                s = fragment.a(R.string.incoming);
                break;

            case 2:
                s = fragment.a(R.string.outgoing);
                break;

            // Any position without a title, for example a fourth page, gets an empty title.
            default:
                s = new String();
                break;
        }
        return s;
    }

    public Fragment a(int i) {
        return (Fragment) fragment.pages.get(i);
    }

    public int b() {
        // Count follows the pages list, so adding a page there adds a tab.
        return fragment.pages.size();
    }

    public CharSequence b(int i) {
        return titleFor(i);
    }

    public CallLogPagerAdapter(CallLogTabsFragment tabsFragment, android.support.v4.app.t manager) {
        super(manager);
        fragment = tabsFragment;
    }
}
