/*
 * Holds the ripple wrapper, colour circle and name label of one colour row, looked up once when
 * the row is created so ColorAdapter can rebind them without searching again.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.taltato.tools.mobilenumberlocator.R;

public class ColorViewHolder extends RecyclerView.ViewHolder {

    public RippleView rippleView;
    public TextView circleView;
    public TextView colorNameView;

    public ColorViewHolder(final View itemView) {
        super(itemView);
        rippleView = (RippleView) itemView.findViewById(R.id.rv_color);
        circleView = (TextView) itemView.findViewById(R.id.tv_color_circle);
        colorNameView = (TextView) itemView.findViewById(R.id.tv_color);
    }
}
