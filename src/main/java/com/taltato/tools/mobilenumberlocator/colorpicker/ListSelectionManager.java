/*
 * Tracks selected row ids for a ListView and reports changes to an optional SelectionListener. A
 * long press toggles a row. When the first id is selected, the list's own click listener is saved
 * and replaced by an ItemClickForwarder, so taps also toggle; when the last id goes, the saved
 * listener is put back. addSelection, removeSelection and clearSelection change the set from code,
 * and addSelection leaves the click listener alone.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;

public class ListSelectionManager implements AdapterView.OnItemLongClickListener {

    /**
     * Row ids as a set, so adding an id that is already selected changes nothing.
     */
    private final HashSet<Long> selectedIds = new HashSet<>();

    private SelectionListener selectionListener;

    /**
     * Set only by the first toggle, so clearSelection and removeSelection restore clicks only if a
     * toggle has happened on this list.
     */
    private ListView listView;
    private AdapterView.OnItemClickListener originalClickListener;

    /**
     * On the path that removes the last id, the listener gets onSelectionEnded before
     * onItemDeselected.
     */
    private void toggleSelection(ListView parent, View view, Integer position, Long id) {
        // save selected list for unsubscribe later
        if (listView == null) {
            this.listView = parent;
        }

        if (selectedIds.contains(id)) {
            selectedIds.remove(id);

            // selection ended
            if (selectedIds.isEmpty()) {
                // unsubscribe click
                if (parent != null) {
                    parent.setOnItemClickListener(originalClickListener);
                }

                if (selectionListener != null)
                    selectionListener.onSelectionEnded();
            }

            if (selectionListener != null) {
                selectionListener.onItemDeselected(position, id);
            }
        } else {
            // For example, with an empty set, a long press on the row with id 7 saves the click
            // listener and installs the forwarder. It then calls onSelectionStarted, adds 7 and
            // calls onItemSelected(position, 7).
            boolean isSelectionStart = selectedIds.isEmpty();

            if (isSelectionStart) {
                // save original click for later
                originalClickListener = parent.getOnItemClickListener();

                // until the selection ends, clicks toggle the selection
                if (parent != null) {
                    parent.setOnItemClickListener(new ItemClickForwarder(this));
                }

                if (selectionListener != null)
                    selectionListener.onSelectionStarted();
            }
            selectedIds.add(id);

            if (selectionListener != null) {
                selectionListener.onItemSelected(position, id);
            }
        }
    }

    /**
     * Returns the live set, so caller edits change the selection without any callback or
     * click-listener swap.
     */
    public HashSet<Long> getSelectedIds() {
        return selectedIds;
    }

    public void onRowClick(AdapterView parent, View view, int position, long id) {
        // toggle selection
        toggleSelection((ListView) parent, view, position, id);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Adds ids to the selection without changing the list's click listener.
     */
    public void addSelection(HashSet<Long> stopIds) {
        boolean isSelectionStart = selectedIds.isEmpty();
        selectedIds.addAll(stopIds);

        if (selectionListener != null) {
            if (isSelectionStart)
                selectionListener.onSelectionStarted();

            // changedIds is the set that was passed in, including ids that were already selected;
            // selectedIds is passed as null.
            selectionListener.onSelectionChanged(null, stopIds);
        }
    }

    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    public void clearSelection() {
        // unsubscribe click
        if (listView != null) {
            listView.setOnItemClickListener(originalClickListener);
        }

        if (selectionListener != null) {
            selectionListener.onSelectionEnded();
            // Runs before clear, so onSelectionChanged receives the ids that were selected.
            selectionListener.onSelectionChanged(null, selectedIds);
        }

        selectedIds.clear();
    }

    public void removeSelection(HashSet<Long> stopIds) {
        // Example: with {1, 2} selected, removing {2} leaves {1}, keeps clicks forwarded and
        // reports onSelectionChanged(null, {2}). Removing {1, 2} restores the listener and calls
        // onSelectionEnded, then onSelectionChanged.
        selectedIds.removeAll(stopIds);

        // if no selection then unsubscribe click and end selection
        if (selectedIds.isEmpty() && listView != null) {
            listView.setOnItemClickListener(originalClickListener);
        }
        if (selectionListener != null) {
            if (selectedIds.isEmpty()) {
                if (selectionListener != null) {
                    selectionListener.onSelectionEnded();
                }
            }

            selectionListener.onSelectionChanged(null, stopIds);
        }
    }

    public boolean hasSelection() {
        return !selectedIds.isEmpty();
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        toggleSelection((ListView) parent, view, position, id);
        // Returning true consumes the long press, so the list does not also deliver a click for
        // it.
        return true;
    }

}
