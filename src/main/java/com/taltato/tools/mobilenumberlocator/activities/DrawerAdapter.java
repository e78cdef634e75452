/*
 * List adapter for the drawer that shows each SearchResult as an icon and label row and highlights
 * one selected position. The selection is kept here and changed through setSelected, which redraws
 * the list; DrawerActivity and DrawerItemClickListener read and set it.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltato.tools.mobilenumberlocator.R;

import java.util.List;

class DrawerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list of SearchResult items; getView casts each element.
     */
    private List items;
    private int selected;

    public DrawerAdapter(Context context, List items, int selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    /**
     * Empties the list the adapter was given and drops the reference; DrawerActivity calls it
     * before swapping in a new adapter.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows, so the old highlight clears and the new
     * one shows.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every property bound below is reset on each call.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_drawer_list, parent, false);
        }
        SearchResult item = (SearchResult) items.get(position);
        LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
        if (position == selected) {
            llItem.setBackgroundColor(context.getResources().getColor(R.color.highlight));
        } else {
            // Without this reset, a recycled row that was once selected would keep its highlight.
            llItem.setBackgroundColor(llItem.getSolidColor());
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        // The item's getPosition() value is used directly as the drawable resource id for the
        // icon.
        ivIcon.setImageResource(item.getPosition());
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        tvTitle.setText(item.getLabel());
        return convertView;
    }

}
