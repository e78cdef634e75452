/*
 * Settings screen that shows four boolean preferences as switches and displays the chosen theme
 * color. onCreateView binds the views and listeners, onActivityCreated creates the PreferenceStore
 * and loads the saved states, and each later toggle writes its own key straight back. Tapping the
 * theme row opens ThemePickerDialog, whose ThemeUpdater callback calls updateTheme to redraw the
 * theme name, ripple color and color circle from the stored preference.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.colorpicker.ThemeHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.ViewUtils;
import com.taltato.tools.mobilenumberlocator.dialogs.ThemePickerDialog;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, RippleView.OnRippleCompleteListener {

    private SwitchCompat outgoingCallSwitch;
    private SwitchCompat incomingCallSwitch;
    private SwitchCompat callNotificationSwitch;
    private SwitchCompat addToContactSwitch;
    private PreferenceStore preferences;
    private RippleView themeRippleView;
    private TextView themeNameView;
    private TextView themeDrawableView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views and listeners are set up here. The switch states are loaded in onActivityCreated(), because
        // preferences is created there.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        this.outgoingCallSwitch = (SwitchCompat) view.findViewById(R.id.switch_outgoing_call);
        this.outgoingCallSwitch.setOnCheckedChangeListener(this);
        this.incomingCallSwitch = (SwitchCompat) view.findViewById(R.id.switch_incoming_call);
        this.incomingCallSwitch.setOnCheckedChangeListener(this);
        this.callNotificationSwitch = (SwitchCompat) view.findViewById(R.id.switch_call_notification);
        this.callNotificationSwitch.setOnCheckedChangeListener(this);
        this.addToContactSwitch = (SwitchCompat) view.findViewById(R.id.switch_add_to_contact_notification);
        this.addToContactSwitch.setOnCheckedChangeListener(this);
        this.themeRippleView = (RippleView) view.findViewById(R.id.rv_theme);
        this.themeRippleView.setOnRippleCompleteListener(this);
        this.themeNameView = (TextView) view.findViewById(R.id.tv_theme);
        this.themeDrawableView = (TextView) view.findViewById(R.id.tv_theme_drawable);

        return view;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        int id = rippleView.getId();
        // Only the theme row reacts; a ripple on any other view does nothing.
        if (id == R.id.rv_theme) {
            ThemePickerDialog pickerDialog = new ThemePickerDialog(getActivity());
            // ThemeUpdater only redraws this fragment, and updateTheme reads the index back from
            // PREF_THEME.
            pickerDialog.setListener(new ThemeUpdater(this));
            pickerDialog.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The store must exist before loadSwitchStates runs, because that method and every later
        // onCheckedChanged read or write through it.
        this.preferences = new PreferenceStore(getActivity());
        loadSwitchStates();
        // The cast requires HomeActivity as host; any other activity would throw
        // ClassCastException here.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.setTitle(getString(R.string.settings));
        homeActivity.setupBannerAd();
    }

    final void updateTheme() {
        String[] colorNames = getResources().getStringArray(R.array.colors);
        // The stored index selects a name from the colors array, e.g. index 2 shows the third
        // entry, so it must lie within that array.
        int selectedIndex = preferences.getInt("PREF_THEME", ThemeHelper.defaultThemeIndex);
        this.themeNameView.setText(colorNames[selectedIndex]);

        // The primary color resource id is passed as-is for the ripple, and resolved to an actual
        // color value for the circle.
        int primaryColorRes = ThemeHelper.getPrimaryColorRes(getActivity());
        this.themeRippleView.setRippleColor(primaryColorRes);
        ViewUtils.setCircleColor(this.themeDrawableView, getResources().getColor(primaryColorRes));
    }

    private void loadSwitchStates() {
        // Each switch defaults to on when its key was never stored. Listeners are already
        // attached, so setChecked fires onCheckedChanged whenever the state changes and writes the
        // loaded value back to the same key.
        this.outgoingCallSwitch.setChecked(preferences.getBoolean("prefShowOutgoingCall", true));
        this.incomingCallSwitch.setChecked(preferences.getBoolean("prefShowIncomingCall", true));
        this.callNotificationSwitch.setChecked(preferences.getBoolean("prefShowCallNot", true));
        this.addToContactSwitch.setChecked(preferences.getBoolean("prefShowAddToContact", true));

        // The theme row is refreshed in the same pass, so the screen is fully loaded once
        // preferences exist.
        updateTheme();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch id picks the key, and each key matches the one loadSwitchStates reads, so a
        // toggle is what the next load shows.
        int id = buttonView.getId();
        if (id == R.id.switch_call_notification) {
            preferences.putBoolean("prefShowCallNot", isChecked);
        } else if (id == R.id.switch_incoming_call) {
            preferences.putBoolean("prefShowIncomingCall", isChecked);
        } else if (id == R.id.switch_outgoing_call) {
            preferences.putBoolean("prefShowOutgoingCall", isChecked);
        } else if (id == R.id.switch_add_to_contact_notification) {
            preferences.putBoolean("prefShowAddToContact", isChecked);
        }
    }
}
