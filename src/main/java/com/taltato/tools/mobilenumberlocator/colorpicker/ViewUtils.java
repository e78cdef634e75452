package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

public final class ViewUtils {

    /**
     * Colours the round shape behind the view: a GradientDrawable background is mutated (so other
     * views sharing it keep their colour), any other background is replaced by a filled oval.
     */
    public static void setCircleColor(TextView view, int color) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable circle = (GradientDrawable) background.mutate();
            circle.setColor(color);
            view.setBackground(circle);
        } else {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            view.setBackground(circle);
        }
    }
}
