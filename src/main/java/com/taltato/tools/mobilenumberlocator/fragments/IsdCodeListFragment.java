/*
 * Shows the ISD codes returned by getAllIsdCodes in a ListView through a SimpleCursorAdapter, with
 * this fragment binding each row. Long-clicks go to a ListSelectionManager whose listener
 * callbacks land here and refresh the options menu and rows. The fab either runs LoadSelectionTask
 * while a selection exists or slides away to open the search view; submitting a query swaps in a
 * filtered cursor and closing search rebuilds the full list. Copy and share menu items run
 * CopyCodesTask with a matching callback. The fields fab, adapter, cursor, searchEnabled, copyTask
 * and loadTask are shared with the helper classes in this package.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.SearchView.OnCloseListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;
import com.taltato.tools.mobilenumberlocator.colorpicker.IntentHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.ListSelectionManager;
import com.taltato.tools.mobilenumberlocator.colorpicker.SelectionListener;
import com.taltato.tools.mobilenumberlocator.colorpicker.ThemeHelper;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashSet;

public class IsdCodeListFragment extends Fragment implements SimpleCursorAdapter.ViewBinder, OnQueryTextListener, OnCloseListener,
        View.OnClickListener, SelectionListener {

    /**
     * Theme primary color, read in onActivityCreated before the list is built; setViewValue paints
     * it behind each code cell.
     */
    private int primaryColor;

    private ListView listView;
    /**
     * Attached to the list in setupList; it hides and shows the fab as the list scrolls.
     */
    private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    /**
     * Created once in setupAdapter; later reloads only swap its cursor, so the ListView keeps the
     * same adapter.
     */
    SimpleCursorAdapter adapter;

    /**
     * Cursor currently shown by the adapter; the fragment closes it when replacing it and in
     * onDestroy.
     */
    Cursor cursor;

    FloatingActionButton fab;
    private SearchView searchView;
    private TextView noLogsView;

    /**
     * True while the search view is open: set by HideFabAnimationListener and cleared by showFab.
     * It decides which menu items show and pauses ScrollListener.
     */
    boolean searchEnabled = false;

    /**
     * Non-null while a copy or share runs; both callbacks and onDestroy() reset it to null, and no second
     * task starts until then.
     */
    CopyCodesTask copyTask;
    /**
     * Non-null while a LoadSelectionTask runs; ClearLoadTaskCallback and onDestroy reset it, and
     * onClick starts no second task meanwhile.
     */
    LoadSelectionTask loadTask;

    /**
     * Replaced by a fresh manager on every setupList, so closing search also drops any selection.
     */
    ListSelectionManager selectionManager;

    /**
     * Closes the previous cursor before querying all codes; setupAdapter then points the adapter
     * at the new cursor.
     */
    private void reloadCursor() {
        if (cursor != null) {
            cursor.close();
        }

        cursor = LocatorDatabase.getInstance(getActivity()).getAllIsdCodes();
    }

    private void setupAdapter() {
        reloadCursor();

        // Parallel to viewIds: column i fills view i, so _id reaches fl_checked and setViewValue
        // can test the row id against the selection.
        String[] dataColumns = new String[] {
                "capital",
                "country",
                "isdcode",
                "_id"};

        int[] viewIds = new int[]  {
                R.id.tv_capital,
                R.id.tv_country,
                R.id.tv_code,
                R.id.fl_checked};

        // The first call builds the adapter with flags 0, so no content observer is registered.
        // Later calls swap in the reloaded cursor; swapCursor does not close the old one, which
        // reloadCursor has already closed.
        if (adapter == null) {
            adapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.item_isd_code_details, cursor, dataColumns, viewIds, 0);

            adapter.setViewBinder(this);
        } else {
            adapter.swapCursor(cursor);
        }
    }

    private void setupList() {
        setupAdapter();
        selectionManager = new ListSelectionManager();
        selectionManager.setSelectionListener(this);

        // Long-clicks are handled by the manager, which reports back through the SelectionListener
        // methods below.
        listView.setOnItemLongClickListener(selectionManager);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * Invalidating the menu makes the activity call onCreateOptionsMenu again, which is how every
     * selection or search change reaches the toolbar. The null check covers calls made while the
     * fragment is not attached.
     */
    final void updateActionBar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    private void hideFab() {
        // new Handler() binds to the calling thread's looper; the fab hides 100 ms later and
        // search opens only when its animation ends.
        new Handler().postDelayed(new HideFabRunnable(this), 100);
    }

    private void showFab() {
        // Search is switched off and the menu refreshed at once; the fab itself returns 100 ms
        // later through ShowFabRunnable.
        searchEnabled = false;
        updateActionBar();
        new Handler().postDelayed(new ShowFabRunnable(this), 100);
    }

    @Override
    public void onSelectionStarted() {
        // The fab icon follows the selection state, matching the two branches of onClick.
        fab.setImageResource(R.drawable.ic_action_done_all);
    }

    @Override
    public void onSelectionEnded() {
        fab.setImageResource(R.drawable.ic_action_search);
    }

    /**
     * Clear current list selection mode
     *
     * @return true if active selection mode was cleared
     */
    public boolean clearSelectionMode() {
        // Does nothing and returns false when setupList has not yet created the manager or when
        // nothing is selected.
        if (selectionManager != null && selectionManager.hasSelection()) {
            selectionManager.clearSelection();
            updateActionBar();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listview, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt on each invalidation: copy and share show only with a selection,
        // search only while searchEnabled, and dial only when neither applies.
        inflater.inflate(R.menu.contact, menu);

        // Relies on setupList having created selectionManager before the menu is built.
        boolean hasSelection = selectionManager.hasSelection();

        menu.findItem(R.id.action_contact_copy).setVisible(hasSelection);
        menu.findItem(R.id.action_contact_share).setVisible(hasSelection);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(searchEnabled);

        // The action view is fetched again and its listeners are re-attached on every rebuild.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);

        if (searchEnabled) {
            // Expands the field at once so search is ready as soon as the fab has slid out.
            searchView.setIconified(false);
        }

        menu.findItem(R.id.action_dial).setVisible(!hasSelection && !searchEnabled);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.lv_contacts);
        fab = (FloatingActionButton) view.findViewById(R.id.fab_search);
        fab.setOnClickListener(this);

        noLogsView = (TextView) view.findViewById(R.id.tv_no_logs);
        noLogsView.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(Integer integer, Long id) {
        // Each selection callback refreshes the menu for copy and share visibility and redraws
        // rows so the fl_checked markers follow the selection.
        updateActionBar();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionChanged(HashSet selectedIds, HashSet changedIds) {
        updateActionBar();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Copy and share both build the same text with CopyCodesTask and differ only in the
        // callback that receives it.
        boolean handled = true;

        TaskCallback callback = null;
        int itemId = item.getItemId();

        if (itemId == R.id.action_contact_copy) {
            callback = new CopyCodesCallback(this);
        } else if (itemId == R.id.action_contact_share) {
            callback = new ShareCodesCallback(this);
        }

        if (callback == null) {
            if (itemId == R.id.action_dial) {
                // The dial item opens the dialer through IntentHelper with no number.
                IntentHelper.dialNumber(getActivity(), null);
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        } else if (copyTask == null) {
            copyTask = new CopyCodesTask(this);
            copyTask.setListener(callback);
            copyTask.execute(new Void[0]);
        }

        return handled;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int index) {
        boolean handled = true;

        int id = view.getId();

        // fl_checked receives the _id column; it is visible only when that id is in the current
        // selection.
        if (id == R.id.fl_checked) {
            Long itemId = cursor.getLong(index);
            boolean selected = selectionManager != null &&
                    selectionManager.hasSelection() && selectionManager.isSelected(itemId);

            view.setVisibility(selected?View.VISIBLE:View.GONE);
        } else {
            TextView textView = (TextView) view;
            String textValue = cursor.getString(index);

            textView.setText(textValue);
            if (id == R.id.tv_code) {
                textView.setBackgroundColor(primaryColor);
            }
            else if (id != R.id.tv_capital && id != R.id.tv_code) {
                handled = false;
            }
        }

        return handled;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Empty queries and a null cursor return false so SearchView keeps its default handling.
        // Results appear only on submit, since onQueryTextChange ignores typing.
        if (query != null && !query.isEmpty()) {
            Cursor newCursor = LocatorDatabase.getInstance(getActivity()).searchIsdCodes(query);
            if (newCursor != null) {
                if (adapter != null) {
                    // The new cursor is swapped in before the old one is closed, so the adapter
                    // never holds a closed cursor.
                    adapter.swapCursor(newCursor);
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                cursor = newCursor;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemDeselected(Integer integer, Long id) {
        updateActionBar();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionRemoved(HashSet selectedIds, HashSet removedIds) {
        updateActionBar();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onClose() {
        // Brings back the fab and rebuilds the full list with a fresh selection manager; returning
        // false lets SearchView collapse as usual.
        showFab();
        setupList();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the options menu callbacks are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so listView and fab already exist when setupList uses them.
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();

        primaryColor = ThemeHelper.getPrimaryColor(activity);
        setupList();
        // The cast requires the host activity to be HomeActivity.
        HomeActivity homeActivity = (HomeActivity) activity;
        homeActivity.setTitle(getString(R.string.codes));
        homeActivity.setupBannerAd();
    }

    @Override
    public void onDestroy() {
        // Running tasks are cancelled and their fields cleared before the cursor is closed and the
        // fragment finishes destroying.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (copyTask != null) {
            copyTask.cancel(true);
            copyTask = null;
        }

        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // With a selection the fab starts LoadSelectionTask, one at a time; without one it slides
        // away to open search.
        if (v.getId() == R.id.fab_search) {
            boolean hasSelection = selectionManager.hasSelection();
            if (hasSelection) {
                if (loadTask == null) {
                    loadTask = new LoadSelectionTask(this);
                    loadTask.setListener(new ClearLoadTaskCallback(this));
                    loadTask.execute(new Void[0]);
                }
            } else {
                hideFab();
            }
        }
    }
}
