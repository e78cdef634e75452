/*
 * Callbacks fired by ListSelectionManager as rows are toggled and as a selection starts, ends or
 * changes in bulk. The manager passes null as selectedIds.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import java.util.HashSet;

public interface SelectionListener {
    void onItemDeselected(Integer index, Long itemId);

    void onItemSelected(Integer index, Long itemId);

    void onSelectionStarted();

    void onSelectionEnded();

    void onSelectionChanged(HashSet<Long> selectedIds, HashSet<Long> changedIds);

    void onSelectionRemoved(HashSet<Long> selectedIds, HashSet<Long> removedIds);
}
