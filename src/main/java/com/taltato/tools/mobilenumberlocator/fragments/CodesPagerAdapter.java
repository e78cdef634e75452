package com.taltato.tools.mobilenumberlocator.fragments;

import android.support.v4.app.Fragment;

import com.taltato.tools.mobilenumberlocator.R;

/**
 * Titles follow positions 0 and 1 of the tab fragment's pages list.
 */
public class CodesPagerAdapter extends android.support.v4.app.ab {
    final CodesTabsFragment fragment;

    private String titleFor(int i) {
        String s;
        switch (i) {
            case 0:
                s = fragment.a(R.string.std_codes);
                break;

            case 1:
                s = fragment.a(R.string.isd_codes);
                break;

            // Positions past the two titled pages get an empty title.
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
        return fragment.pages.size();
    }

    public CharSequence b(int i) {
        return titleFor(i);
    }

    public CodesPagerAdapter(CodesTabsFragment codestabsfragment, android.support.v4.app.t manager) {
        super(manager);
        fragment = codestabsfragment;
    }
}
