/*
 * Serves CodesTabsFragment's two code lists to a ViewPager, taking items and count from its pages
 * list. Position 0 is titled std codes and position 1 isd codes; any other position gets an empty
 * title.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltato.tools.mobilenumberlocator.R;

public class CodesPagerAdapter extends FragmentPagerAdapter {
    final CodesTabsFragment fragment;

    private String titleFor(int i) {
        String s;
        switch (i) {
            case 0:
                s = fragment.getString(R.string.std_codes);
                break;

            case 1:
                s = fragment.getString(R.string.isd_codes);
                break;

            default:
                s = "";
                break;
        }
        return s;
    }

    @Override
    public Fragment getItem(int i) {
        // Hands back the fragment already held in pages, so that list's order decides which tab
        // shows which list.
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

    public CodesPagerAdapter(CodesTabsFragment tabsFragment, FragmentManager manager) {
        super(manager);
        fragment = tabsFragment;
    }
}
