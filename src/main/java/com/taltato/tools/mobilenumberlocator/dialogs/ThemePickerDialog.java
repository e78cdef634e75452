/*
 * Shows a two-column grid of colour choices in an alert. Picking one closes the dialog, saves the
 * choice as the PREF_THEME preference and notifies an optional listener. The grid's ColorAdapter
 * reports the selection back to this object, which is why it implements ColorSelectListener
 * itself.
 */
package com.taltato.tools.mobilenumberlocator.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.colorpicker.ColorAdapter;
import com.taltato.tools.mobilenumberlocator.colorpicker.ColorSelectListener;
import com.taltato.tools.mobilenumberlocator.colorpicker.ToastUtils;

public class ThemePickerDialog implements ColorSelectListener {
    private AlertDialog dialog;
    private Context context;
    private ColorAdapter adapter;
    private ColorSelectListener listener;

    public ThemePickerDialog(Context context) {
        this.context = context;
        RecyclerView view = new RecyclerView(context);
        // Full width, with height fitting the grid.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setPadding takes raw pixels, not density-independent units.
        view.setPadding(10, 10, 10, 10);
        // Two spans per row, laid out vertically, so items fill each row left to right and then
        // wrap down.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        view.setLayoutManager(layoutManager);
        adapter = new ColorAdapter(context);
        // Selection in the grid calls onColorSelected on this instance.
        adapter.setOnColorSelectListener(this);
        view.setAdapter(adapter);
        dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.select))
                .setView(view)
                .create();
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    @Override
    public void onColorSelected(int theme) {
        // The dialog is dropped after the first selection, so later show calls do nothing; picking
        // again needs a new instance.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context);
        // The toast appears only when putInt reports success, but the listener is told either way.
        if (preferenceStore.putInt("PREF_THEME", theme))
            ToastUtils.showToast(context, context.getString(R.string.saved_successfully) + "\n" + context.getString(R.string.plz_restart_app));
        if (listener != null)
            listener.onColorSelected(theme);
    }

    /**
     * Must be set before the user picks; otherwise the choice is only saved.
     */
    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }
}
