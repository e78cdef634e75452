/*
 * Color-picker listener that ignores the picked color and has SettingsFragment redraw its theme
 * row from the stored preference.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.colorpicker.ColorSelectListener;

class ThemeUpdater implements ColorSelectListener {
    final SettingsFragment fragment;

    ThemeUpdater(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onColorSelected(int color) {
        fragment.updateTheme();
    }
}
