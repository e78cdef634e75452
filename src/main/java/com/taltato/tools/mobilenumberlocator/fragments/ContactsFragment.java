/*
 * Lists the contacts held in LocatorDatabase with multi-selection, search, copy, share and dial
 * actions. setupList loads a cursor into a SimpleCursorAdapter whose rows this class fills in
 * setViewValue, and it creates the ListSelectionManager whose callbacks rebuild the options menu
 * and redraw rows. Submitting a query swaps a search cursor into the adapter; closing the
 * SearchView reloads every contact. The cursor field tracks the cursor in use and is closed
 * whenever it is replaced and in onDestroy.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;
import com.taltato.tools.mobilenumberlocator.colorpicker.IntentHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.ListSelectionManager;
import com.taltato.tools.mobilenumberlocator.colorpicker.SelectionListener;
import com.taltato.tools.mobilenumberlocator.colorpicker.ThemeHelper;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.taltato.tools.mobilenumberlocator.dialogs.PhoneOptionsDialog;

import java.util.HashSet;

public class ContactsFragment extends Fragment implements SimpleCursorAdapter.ViewBinder, OnQueryTextListener, OnCloseListener, View.OnClickListener, AdapterView.OnItemClickListener, SelectionListener {
    Cursor cursor;
    private ListView listView;
    private TextView emptyView;
    FloatingActionButton searchButton;
    SimpleCursorAdapter adapter;
    ListSelectionManager selection;
    private SearchView searchView;
    /**
     * Both task fields are non-null while a task is held: onOptionsItemSelected and onClick start
     * a new task only when the matching field is null, and onDestroy cancels both.
     */
    ShareTextTask shareTask;
    ContactSyncTask searchTask;
    private AbsListView.OnScrollListener scrollListener = new ContactsScrollListener(this);
    /**
     * Read by onCreateOptionsMenu to show and expand the search item and to hide dial; resetSearch
     * sets it back to false.
     */
    boolean searchEnabled;

    /**
     * Closes the old cursor before querying, so the adapter briefly refers to a closed cursor
     * until bindAdapter swaps the new one in immediately after.
     */
    private void reloadCursor() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = LocatorDatabase.getInstance(getActivity()).getAllContacts();
    }

    private void bindAdapter() {
        reloadCursor();
        // "operator" is bound twice: once for the operator row, once for the location text
        String columns[] = {"_id", "lookup_uri", "display_name", "number", "operator", "operator", "number_type"};
        // Paired with columns by position, so setViewValue receives the index of _id for
        // fl_checked, lookup_uri for the badge, and so on. Both arrays must keep the same length
        // and order.
        int viewIds[] = {R.id.fl_checked, R.id.fl_contact_badge, R.id.tv_contact_name, R.id.tv_contact_number, R.id.ll_operator, R.id.tv_location, R.id.iv_type};
        // The first call creates the adapter with this class as its binder. Later calls, from
        // onClose, reuse it and swap in the reloaded cursor, whose predecessor reloadCursor
        // already closed.
        if (adapter == null) {
            adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_view, cursor, columns, viewIds, 0);
            adapter.setViewBinder(this);
        } else {
            adapter.swapCursor(cursor);
        }
    }

    private void setupList() {
        bindAdapter();
        // A fresh manager on each call means closing the search drops any earlier selection. Long
        // clicks go to the manager; plain clicks go to onItemClick.
        selection = new ListSelectionManager();
        selection.setSelectionListener(this);
        listView.setOnItemLongClickListener(selection);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * Only invalidates the options menu, so onCreateOptionsMenu reruns with the current selection
     * and searchEnabled. The call is skipped once the fragment has no activity.
     */
    final void finishActionMode() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Posts HideAdRunnable 100 ms later, on a Handler bound to the calling thread's looper.
     */
    private void scheduleShowSearch() {
        (new Handler()).postDelayed(new HideAdRunnable(this), 100L);
    }

    /**
     * The menu is rebuilt at once, so the search item hides before ContactsShowAdRunnable runs 100
     * ms later.
     */
    private void resetSearch() {
        searchEnabled = false;
        finishActionMode();
        (new Handler()).postDelayed(new ContactsShowAdRunnable(this), 100L);
    }

    /**
     * The search button's icon tracks whether a selection exists, matching the two branches of
     * onClick.
     */
    @Override
    public void onSelectionStarted() {
        searchButton.setImageResource(R.drawable.ic_action_done_all);
    }

    @Override
    public void onSelectionEnded() {
        searchButton.setImageResource(R.drawable.ic_action_search);
    }

    /**
     * Returns true only when a selection was cleared, so the caller can consume the back press;
     * rows are redrawn to hide their check marks.
     */
    public boolean handleBackPressed() {
        boolean flag = false;
        if (selection != null && selection.hasSelection()) {
            selection.clearSelection();
            flag = true;
            finishActionMode();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_listview, container, false);
    }

    /**
     * Requires selection to be set, which setupList does in onActivityCreated. Copy and share show
     * only when something is selected; dial shows only when nothing is selected and search is off.
     * Listeners are reattached on every rebuild because the SearchView comes from the newly
     * inflated item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact, menu);
        boolean flag = selection.hasSelection();
        menu.findItem(R.id.action_contact_copy).setVisible(flag);
        menu.findItem(R.id.action_contact_share).setVisible(flag);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(searchEnabled);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        if (searchEnabled) {
            searchView.setIconified(false);
        }
        menu.findItem(R.id.action_dial).setVisible(!flag && !searchEnabled);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        listView = (ListView) view.findViewById(R.id.lv_contacts);
        listView.setOnItemClickListener(this);
        searchButton = (FloatingActionButton) view.findViewById(R.id.fab_search);
        searchButton.setOnClickListener(this);
        emptyView = (TextView) view.findViewById(R.id.tv_no_logs);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Each selection callback does the same two steps: it rebuilds the menu so copy, share and
     * dial match the selection, and it redraws rows so the fl_checked overlays follow it.
     */
    @Override
    public void onItemSelected(Integer position, Long id) {
        finishActionMode();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionChanged(HashSet selectedIds, HashSet changedIds) {
        finishActionMode();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copy and share both run a ShareTextTask and differ only in the callback it reports to. While
     * shareTask is set, a further click is ignored but still reported as handled. Dial passes a
     * null number, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        int itemId = item.getItemId();
        TaskCallback callback;
        if (itemId == R.id.action_contact_copy) {
            callback = new CopyHandler(this);
        } else if (itemId == R.id.action_contact_share) {
            callback = new ShareHandler(this);
        } else {
            callback = null;
        }

        if (callback != null) {
            if (shareTask == null) {
                shareTask = new ShareTextTask(this);
                shareTask.setListener(callback);
                shareTask.execute(new Void[0]);
            }
        } else if (itemId == R.id.action_dial) {
            IntentHelper.dialNumber(getActivity(), null);
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Returns true for each view id it binds, so SimpleCursorAdapter skips its default binding; i
     * is the column paired with the view in bindAdapter. Rows are recycled, so branches that hide
     * a view also show it again.
     */
    @Override
    public boolean setViewValue(View view, Cursor rowCursor, int i) {
        boolean flag = false;
        int viewId = view.getId();

        if (viewId == R.id.fl_checked) {
            long rowId = rowCursor.getLong(i);
            // The _id column decides the check overlay; for example, a row with id 7 shows it only
            // while 7 is in the selection.
            if (selection.isSelected(rowId)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            flag = true;
        } else if (viewId == R.id.fl_contact_badge) {
            Uri uri = Uri.parse(rowCursor.getString(i));
            QuickContactBadge quickBadge = (QuickContactBadge) view.findViewById(R.id.quick_badge);
            quickBadge.assignContactUri(uri);
            // photo_uri is read by name rather than through the columns mapping, so the cursor
            // must carry that column. With a photo, the badge frame takes the theme's primary
            // color; without one, it is transparent.
            String photoUri = rowCursor.getString(rowCursor.getColumnIndex("photo_uri"));
            if (photoUri != null) {
                Uri photo = Uri.parse(photoUri);
                Picasso.with(getActivity()).load(photo).fit().centerInside().placeholder(R.drawable.ic_social_person).error(R.drawable.ic_social_person).into(quickBadge);
                view.setBackgroundColor(ThemeHelper.getPrimaryColor(getActivity()));
            } else {
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            flag = true;
        } else if (viewId == R.id.ll_operator) {
            String operator = rowCursor.getString(i);
            // A null or empty operator hides the whole operator row; otherwise its icon comes from
            // PhoneInfo.carrierIconFor, using the row's number_type.
            if (operator == null || operator.isEmpty()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_operator)).setText(operator);
                ImageView operatorIcon = (ImageView) view.findViewById(R.id.iv_operator);

                String numberType = rowCursor.getString(rowCursor.getColumnIndex("number_type"));

                Picasso.with(getActivity()).load(PhoneInfo.carrierIconFor(numberType, operator)).fit().centerInside().into(operatorIcon);
            }
            flag = true;
        } else if (viewId == R.id.tv_contact_name || viewId == R.id.tv_contact_number) {
            String text = rowCursor.getString(i);
            ((TextView) view).setText(text);
            flag = true;
        } else if (viewId == R.id.iv_type) {
            ImageView typeIcon = (ImageView) view;
            String type = rowCursor.getString(i);

            int iconRes = PhoneInfo.iconForType(type);
            // A negative resource from PhoneInfo.iconForType means this type has no icon, so the
            // view is hidden.
            if (iconRes < 0) {
                typeIcon.setVisibility(View.GONE);
            } else {
                Picasso.with(getActivity()).load(iconRes).fit().centerInside().into(typeIcon);
                typeIcon.setVisibility(View.VISIBLE);
            }
            flag = true;
        } else if (viewId == R.id.tv_location) {
            // Ignores column i, which is operator, and builds the text from four columns read by
            // name through PhoneInfo.formatLocation; null or empty output hides the view.
            TextView textView = (TextView) view;

            String mobileNumberType = rowCursor.getString(rowCursor.getColumnIndex("mobile_number_type"));
            String telecomCircle = rowCursor.getString(rowCursor.getColumnIndex("telecom_circle"));
            String capital = rowCursor.getString(rowCursor.getColumnIndex("capital"));
            String country = rowCursor.getString(rowCursor.getColumnIndex("country"));
            String location = PhoneInfo.formatLocation(mobileNumberType, telecomCircle, capital, country);
            if (location == null || location.isEmpty()) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(location);
                textView.setVisibility(View.VISIBLE);
            }
            flag = true;
        }
        return flag;
    }

    /**
     * A null or empty query returns false, leaving the SearchView to its default handling. The new
     * cursor is swapped into the adapter before the old one is closed. A null result leaves the
     * current list in place.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        boolean flag = false;
        if (s != null && !s.isEmpty()) {
            LocatorDatabase database = LocatorDatabase.getInstance(getActivity());
            Cursor results = database.searchContacts(s);
            if (results != null) {
                if (adapter != null) {
                    adapter.swapCursor(results);
                }
                if (cursor != null)
                    cursor.close();
                cursor = results;
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void onItemDeselected(Integer position, Long id) {
        finishActionMode();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionRemoved(HashSet selectedIds, HashSet removedIds) {
        finishActionMode();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone never searches; only a submitted query does.
        return false;
    }

    /**
     * Returns the list to all contacts with a fresh selection manager; returning false lets the
     * SearchView finish its own close.
     */
    @Override
    public boolean onClose() {
        resetSearch();
        setupList();
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // setupList waits until here because the database and adapter need the activity. The cast
        // below requires a HomeActivity host.
        setupList();
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.setTitle(getString(R.string.contacts));
        homeActivity.setupBannerAd();
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt a running task; the fields are nulled and the cursor is
        // closed before super.onDestroy.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab_search) {
            // With a selection, the button starts a ContactSyncTask that reports to
            // ClearTaskCallback, at most one while searchTask is set; with none, it calls
            // scheduleShowSearch.
            if (selection.hasSelection()) {
                if (searchTask == null) {
                    searchTask = new ContactSyncTask(this);
                    searchTask.setListener(new ClearTaskCallback(this));
                    searchTask.execute(new Void[0]);
                }
            } else {
                scheduleShowSearch();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Name and number come from the row's TextViews, meaning the text setViewValue bound, not
        // from the cursor. The dialog gets a title only when the name is non-empty.
        TextView nameView = (TextView) view.findViewById(R.id.tv_contact_name);
        TextView numberView = (TextView) view.findViewById(R.id.tv_contact_number);
        String name = nameView.getText().toString();
        String number = numberView.getText().toString();

        PhoneOptionsDialog dialog = new PhoneOptionsDialog(number);
        if (name != null && !name.isEmpty()) {
            dialog.withTitle(name);
        }
        dialog.show(getActivity());
    }
}
