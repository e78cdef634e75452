/*
 * Shows one row per MaterialColor value in a RecyclerView, each with a circle in that colour and
 * its name from the colors string array. Each row's ripple view carries its position as a tag.
 * When the ripple animation finishes, onComplete reads the tag back and passes the position to the
 * registered ColorSelectListener.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.taltato.tools.mobilenumberlocator.R;

public class ColorAdapter extends RecyclerView.Adapter implements RippleView.OnRippleCompleteListener {

    /**
     * Indexed by adapter position, so the array needs at least one entry per MaterialColor value
     * or binding throws.
     */
    String[] colorNames;
    private Context context;
    /**
     * Last position reported to the listener; -1 until a row is tapped.
     */
    private int selectedIndex = -1;
    private ColorSelectListener listener;

    public ColorAdapter(final Context context) {
        this.context = context;
        Resources res = context.getResources();
        colorNames = res.getStringArray(R.array.colors);
    }

    @Override
    public int getItemCount() {
        return MaterialColor.values().length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorHolder = (ColorViewHolder) holder;
        colorHolder.rippleView.setRippleColor(ThemeHelper.getPrimaryColorRes(context));
        colorHolder.rippleView.setOnRippleCompleteListener(this);
        // Rows are recycled, so the tag is set again on every bind; onComplete relies on it
        // matching this position.
        colorHolder.rippleView.setTag(position);
        // The position is the enum ordinal, so position 0 gets BLUE's colour.
        int resId = ThemeHelper.getColorRes(MaterialColor.values()[position]);
        int colorRes = context.getResources().getColor(resId);
        ViewUtils.setCircleColor(colorHolder.circleView, colorRes);
        colorHolder.colorNameView.setText(colorNames[position]);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        this.selectedIndex = Integer.parseInt(rippleView.getTag().toString());
        if (listener != null) {
            listener.onColorSelected(selectedIndex);
        }
    }

    public void setOnColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }
}
