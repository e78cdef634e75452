/*
 * Shows StdCodeListFragment and IsdCodeListFragment as two tabs of a ViewPager under a tab strip
 * in the theme's primary color. The constructor fills pages once, and CodesPagerAdapter reads it
 * for items and count. Views are found in onViewCreated and wired in onActivityCreated, which
 * needs them already set. handleBackPressed also needs viewPager to be set.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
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

public class CodesTabsFragment extends Fragment {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private CodesPagerAdapter adapter;
    final List pages;

    /**
     * Asks the visible page to drop its selection, calling whichever method its type offers, and
     * returns that page's answer. It returns false for a null page or any other type, so the
     * caller can fall back to default back handling.
     */
    public boolean handleBackPressed() {
        Fragment page = (Fragment) pages.get(viewPager.getCurrentItem());
        boolean flag = false;
        if (page != null) {
            if (page instanceof IsdCodeListFragment)
                flag = ((IsdCodeListFragment) page).clearSelectionMode();
            else if (page instanceof StdCodeListFragment)
                flag = ((StdCodeListFragment) page).clearSelection();
        }
        return flag;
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
        // The child fragment manager is used because the code lists are nested in this fragment.
        adapter = new CodesPagerAdapter(this, getChildFragmentManager());
        // setAdapter must come before setViewPager so the strip can build its tabs from the
        // adapter's titles.
        viewPager.setAdapter(adapter);
        tabStrip.setBackgroundColor(ThemeHelper.getPrimaryColor(getActivity()));
        tabStrip.setViewPager(viewPager);
        int white = getResources().getColor(R.color.white);
        int whiteAlpha = getResources().getColor(R.color.white_alpha);
        // pressed and selected tabs use full white, the rest the translucent white
        ColorStateList tabTextColors = new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}, new int[0]}, new int[]{white, white, whiteAlpha});
        tabStrip.setTextColor(tabTextColors);
        tabStrip.setIndicatorColor(white);
        // Doubles the library's current indicator height rather than setting a fixed value.
        tabStrip.setIndicatorHeight(tabStrip.getIndicatorHeight() * 2);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Order must match CodesPagerAdapter titles: StdCodeListFragment is titled std codes,
     * IsdCodeListFragment isd codes.
     */
    public CodesTabsFragment() {
        pages = new ArrayList();
        pages.add(new StdCodeListFragment());
        pages.add(new IsdCodeListFragment());
    }
}
