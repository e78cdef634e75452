/*
 * Wraps a subclass's drawer listener so DrawerActivity can update the highlight and close the
 * drawer first; the wrapped listener only hears taps that change the selection.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    final DrawerActivity owner;
    final AdapterView.OnItemClickListener listener;

    DrawerItemClickListener(DrawerActivity owner, AdapterView.OnItemClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A tap on the row already selected does nothing, not even closing the drawer. For
        // example, with row 2 selected, tapping 2 is ignored, while tapping 4 selects it, closes
        // the drawer and forwards the tap.
        if (owner.drawerAdapter != null && owner.drawerAdapter.getSelected() != position) {
            owner.drawerAdapter.setSelected(position);
            if (owner.drawerLayout.isDrawerOpen(owner.drawerPanel)) {
                owner.drawerLayout.closeDrawer(owner.drawerPanel);
            }
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        }
    }

}
