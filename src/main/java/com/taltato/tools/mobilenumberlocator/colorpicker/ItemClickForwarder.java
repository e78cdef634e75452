/*
 * Routes a list's plain item clicks to ListSelectionManager.onRowClick, so during a selection a
 * tap toggles a row just like a long press.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.view.View;
import android.widget.AdapterView;

class ItemClickForwarder implements AdapterView.OnItemClickListener {
    final ListSelectionManager manager;

    ItemClickForwarder(ListSelectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        manager.onRowClick(parent, view, position, id);
    }
}
