/*
 * Shows one type of stored call log in a list, binds each row's columns to views by hand, and lets
 * the user search, multi-select, delete and act on entries. Rows come from LocatorDatabase as a
 * cursor that refreshList reloads and hands to a SimpleCursorAdapter, with this fragment as its
 * ViewBinder. A ListSelectionManager, created afresh on each non-empty refresh, reports selection
 * changes back here; those callbacks rebuild the options menu and redraw the rows. The floating
 * button, the options menu and ListScrollListener all read the searchVisible flag. refreshList
 * needs the views found in onViewCreated, so the first load runs from onActivityCreated.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.contacts.ContactDetails;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.taltato.tools.mobilenumberlocator.dialogs.PhoneOptionsDialog;
import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.IntentHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.ListSelectionManager;
import com.taltato.tools.mobilenumberlocator.colorpicker.SelectionListener;
import com.taltato.tools.mobilenumberlocator.colorpicker.ThemeHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallLogPageFragment extends Fragment implements
        SimpleCursorAdapter.ViewBinder, OnQueryTextListener, OnCloseListener, View.OnClickListener, AdapterView.OnItemClickListener, SelectionListener {

    /**
     * Besides this fragment, ListScrollListener and FabHideRunnable also change this button's
     * visibility.
     */
    FloatingActionButton fab;
    private ListView listView;

    private TextView emptyView;
    private SearchView searchView;
    /**
     * Call log type taken from the "type" argument; it filters both the full load and searches.
     */
    private int type;
    /**
     * The cursor currently shown; reloadCursor and onQueryTextSubmit replace it and close the old
     * one.
     */
    Cursor cursor;
    SimpleCursorAdapter adapter;

    ListSelectionManager selectionManager;
    /**
     * Search-mode flag read by the options menu and ListScrollListener; refreshList and
     * resetSearchMode clear it.
     */
    boolean searchVisible = false;
    /**
     * DeleteCallback sets deleteTask back to null when the delete finishes; onDestroy cancels
     * searchTask.
     */
    DeleteCallLogsTask deleteTask;
    LoadContactsTask searchTask;
    /**
     * One listener is reused across refreshes, so the scroll position it remembers survives a
     * reload.
     */
    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);

    /**
     * Closes the previous cursor before querying, so each reload leaves only the new cursor open.
     */
    private void reloadCursor() {
        if (cursor != null) {
            cursor.close();
        }

        cursor = LocatorDatabase.getInstance(getActivity()).getCallLogsByType(type);
    }

    private void rebuildAdapter() {
        reloadCursor();
        // The two arrays pair by index: the column at from[i] is bound to the view at to[i].
        // "operator" appears twice so that tv_location gets a slot, though that view's binding
        // reads its own location columns.
        String[] from = new String[]{"lookup_uri", "_id", "display_name", "type", "number_of_times", "date", "number_type", "operator", "operator"};
        int[] to = new int[]{R.id.fl_contact_badge, R.id.fl_checked, R.id.tv_contact_name, R.id.iv_call_type, R.id.tv_number_of_times, R.id.tv_date_time, R.id.iv_type, R.id.ll_operator, R.id.tv_location};

        // The adapter is built only once; later reloads swap the new cursor into it, so the
        // ListView keeps the same adapter.
        if (adapter == null) {
            adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_call, cursor, from, to, 0);
            adapter.setViewBinder(this);
        } else {
            adapter.swapCursor(cursor);
        }
    }

    final void refreshList() {
        // Clears the old selection first, so no ids from the previous rows stay selected after the
        // reload.
        if (selectionManager != null) {
            selectionManager.clearSelection();
        }

        rebuildAdapter();

        // With no rows, the adapter is detached and the empty message shown, and any earlier
        // selection manager and listeners stay attached. Otherwise a fresh manager is created,
        // this fragment becomes its listener, and it becomes the long-click handler.
        if (cursor.getCount() == 0) {
            listView.setAdapter(null);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            selectionManager = new ListSelectionManager();
            selectionManager.setSelectionListener(this);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(selectionManager);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(scrollListener);
            emptyView.setVisibility(View.GONE);
        }

        // Every refresh leaves search mode and restores the search icon and click handler on the
        // button.
        searchVisible = false;

        fab.setImageResource(R.drawable.ic_search);
        fab.setOnClickListener(this);
    }

    /**
     * Tells whether any selected id still exists in the device call log; the delete dialog shows
     * its phone and app checkboxes only when this is true. An empty or absent selection yields
     * true, and a failed query yields false.
     */
    private boolean isAnySelectedInPhone() {
        HashSet<Long> ids = selectionManager != null ? selectionManager.getSelectedIds()
                : new HashSet<Long>();

        if (ids == null || ids.isEmpty()) {
            return true;
        }

        boolean doesExist = false;

        Uri callLogUri = CallLog.Calls.CONTENT_URI;
        String selected = "";

        // Joins the ids with commas: for example {3, 7} gives "3,7" and a selection of "_id in
        // (3,7)".
        for (Long id : ids) {
            selected = selected.isEmpty() ? String.valueOf(id) : selected + "," + id;
        }

        String[] projection = {CallLog.Calls._ID};
        String selection = String.format("%s in (%s)", CallLog.Calls._ID, selected);

        Cursor cursor = null;
        try {
            // The sort argument carries LIMIT 1, so at most one row comes back, which is enough to
            // test existence.
            cursor = getActivity().getContentResolver()
                    .query(callLogUri,
                            projection,
                            selection,
                            null, CallLog.Calls.DATE + " LIMIT 1");
            if (cursor != null) {
                doesExist = cursor.getCount() > 0;
            }
        } catch (Exception e) {
            // Any failure is reported through AnalyticsHelper and leaves the result false.
            e.printStackTrace();
            AnalyticsHelper.sendEvent(getActivity(), "isAnySelectedPresentInPhone failed, error = " + e.toString(), false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return doesExist;
    }

    /**
     * Rebuilds the options menu so that item visibility follows the current selection and search
     * state; does nothing once the fragment has no activity.
     */
    final void invalidateActivityMenu() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Posts the hide to a Handler on the calling thread's looper, so FabHideRunnable runs after
     * 100 ms.
     */
    private void hideFabDelayed() {
        new Handler().postDelayed(new FabHideRunnable(this), 100);
    }

    /**
     * Leaves search mode and rebuilds the menu without the search item, then runs ShowAdRunnable
     * after 100 ms.
     */
    private void resetSearchMode() {
        searchVisible = false;
        invalidateActivityMenu();
        new Handler().postDelayed(new ShowAdRunnable(this), 100);
    }

    /**
     * Formats a past epoch-millisecond time relative to now by dividing the gap step by step:
     * seconds under 60, then minutes under 60, then hours under 24. For example, a gap of
     * 5,400,000 ms is 5,400 s, then 90 min, then 1 hour, giving "1 hours ago". A gap of 24 to 47
     * hours gives "yesterday" plus the time; a longer gap gives the full date and time.
     */
    private String formatElapsed(Long fromTimeStamp) {
        Long toTimeStamp = Calendar.getInstance().getTimeInMillis();

        Long diff = toTimeStamp - fromTimeStamp;
        diff = diff / 1000;

        if (diff < 60) {
            return diff + " " + getString(R.string.seconds) + " " + getString(R.string.ago);
        }

        diff = diff / 60;

        if (diff < 60) {
            return diff + " " + getString(R.string.minutes) + " " + getString(R.string.ago);
        }

        diff = diff / 60;

        if (diff < 24) {
            return diff + " " + getString(R.string.hours) + " " + getString(R.string.ago);
        }

        diff = diff / 24;

        if (diff < 2) {
            return getString(R.string.yesterday) + " " + DateFormat.getTimeInstance().format(new Date(fromTimeStamp));
        }

        return DateFormat.getDateTimeInstance().format(new Date(fromTimeStamp));
    }

    /**
     * Takes the call log _id at the cursor's current row, deletes that id from the database, then
     * imports the cursor. The cursor must already be positioned on a row.
     */
    void selectCursorRow(Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
        HashSet<Long> toDelete = new HashSet<>();
        toDelete.add(id);

        LocatorDatabase database = LocatorDatabase.getInstance(getActivity());
        database.deleteContacts(toDelete);
        database.importContacts(cursor);
    }

    /**
     * Expands a row id into the set of ids that LocatorDatabase links to it and adds them all to
     * the selection; a null or empty lookup changes nothing.
     */
    private void selectNumber(Long id) {
        HashSet<Long> numbers = LocatorDatabase.getInstance(getActivity()).getCallNumbersById(id);
        if (numbers == null || numbers.isEmpty()) {
            return;
        }
        selectionManager.addSelection(numbers);
    }

    /**
     * Counterpart of selectNumber: removes every id linked to the row from the selection, and does
     * nothing on a null or empty lookup.
     */
    private void deselectNumber(Long id) {
        HashSet<Long> numbers = LocatorDatabase.getInstance(getActivity()).getCallNumbersById(id);
        if (numbers == null || numbers.isEmpty()) {
            return;
        }
        selectionManager.removeSelection(numbers);
    }

    /**
     * The floating button's icon tracks whether a selection is active.
     */
    @Override
    public void onSelectionStarted() {
        fab.setImageResource(R.drawable.ic_action_done_all);
    }

    @Override
    public void onSelectionEnded() {
        fab.setImageResource(R.drawable.ic_action_search);
    }

    /**
     * Clears an active selection, then rebuilds the menu and redraws the rows so the check
     * overlays disappear. Returns true only when there was a selection to clear.
     */
    public boolean exitSelectionMode() {
        if (selectionManager != null && selectionManager.hasSelection()) {
            selectionManager.clearSelection();
            invalidateActivityMenu();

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

    /**
     * Runs each time the menu is invalidated. Delete shows only during a selection. Dial hides
     * during a selection or search. The search item shows only in search mode, where its view is
     * expanded. The listeners are attached again because inflating the menu creates a new
     * SearchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.call, menu);

        boolean hasSelection = selectionManager != null && selectionManager.hasSelection();
        menu.findItem(R.id.action_delete).setVisible(hasSelection);
        menu.findItem(R.id.action_dial).setVisible(!hasSelection && !searchVisible);

        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(searchVisible);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        if (searchVisible) {
            searchView.setIconified(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Finds the list, the button and the empty message; refreshList depends on these being set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.lv_contacts);
        fab = (FloatingActionButton) view.findViewById(R.id.fab_search);
        emptyView = (TextView) view.findViewById(R.id.tv_no_logs);
        fab.setOnClickListener(this);
    }

    /**
     * Each selection callback updates the selection where needed, rebuilds the menu and redraws
     * the rows, so the check overlays follow the selection.
     */
    @Override
    public void onItemSelected(Integer position, Long id) {
        selectNumber(id);
        invalidateActivityMenu();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionChanged(HashSet selectedIds, HashSet changedIds) {
        invalidateActivityMenu();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        if (id == R.id.action_dial) {
            IntentHelper.dialNumber(getActivity(), null);
            handled = true;
        } else if (id == R.id.action_delete) {
            boolean showDelOptionsForPhone = isAnySelectedInPhone();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

            dialogBuilder.setTitle(getString(R.string.delete) + "?");
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_logs_call, null);
            CheckBox deleteFromPhone = (CheckBox) dialogView.findViewById(R.id.cb_del_from_phone);
            CheckBox deleteFromApp = (CheckBox) dialogView.findViewById(R.id.cb_del_from_app);
            deleteFromApp.setText(getString(R.string.delete_from) + " " + getString(R.string.app_name));

            if (showDelOptionsForPhone) {
                dialogBuilder.setView(dialogView);
            }

            dialogBuilder.setPositiveButton(getString(android.R.string.yes), new DeleteDialogClickListener(this, deleteFromApp, deleteFromPhone));
            dialogBuilder.setNegativeButton(getString(android.R.string.no), null);
            dialogBuilder.create().show();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Binds one column to one view of an item row. Returning true marks the view as handled here;
     * false lets SimpleCursorAdapter apply its default binding, which happens only for views not
     * matched below.
     */
    @Override
    public boolean setViewValue(View view, final Cursor cursor, final int columnIndex) {
        boolean handled = false;

        int id = view.getId();

        // The _id column controls the check overlay, which shows only for selected rows.
        if (id == R.id.fl_checked) {
            boolean visible = false;
            Long rowId = cursor.getLong(columnIndex);
            if (selectionManager != null) {
                visible = selectionManager.isSelected(rowId);
            }

            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            handled = true;
        } else if (id == R.id.fl_contact_badge) {
            TextView tvInitials = (TextView) view.findViewById(R.id.tv_name_initials);
            QuickContactBadge badge = (QuickContactBadge) view.findViewById(R.id.quick_badge);

            String lookupUri = cursor.getString(columnIndex);
            Long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
            // A row counts as an address-book contact only with a positive contact_id and a
            // non-empty lookup URI; such rows get the quick contact badge, and all others get an
            // initial letter.
            boolean isInAddressBook = contactId != null && contactId > 0 && lookupUri != null && !lookupUri.isEmpty();

            if (isInAddressBook) {
                badge.assignContactUri(Uri.parse(lookupUri));
                badge.setVisibility(View.VISIBLE);
                tvInitials.setVisibility(View.GONE);
            } else {
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                // Uses the first letter of the name, or "#" when there is no name. The number goes
                // into the tag so that a tap on the initials can look it up in onClick.
                tvInitials.setText(name != null && !name.isEmpty() ? String.valueOf(name.charAt(0)) : "#");
                tvInitials.setVisibility(View.VISIBLE);
                badge.setVisibility(View.GONE);
                tvInitials.setTag(cursor.getString(cursor.getColumnIndex("number")));
                tvInitials.setOnClickListener(this);
            }

            String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));

            // A photo is loaded only for address-book contacts; the placeholder and the error
            // image are both the generic person icon.
            if (isInAddressBook && photoUri != null && !photoUri.isEmpty()) {
                Picasso.with(getActivity()).load(Uri.parse(photoUri)).fit().centerInside()
                        .placeholder(R.drawable.ic_social_person)
                        .error(R.drawable.ic_social_person)
                        .into(badge);
            }

            view.setBackgroundColor(ThemeHelper.getPrimaryColor(getActivity()));

            handled = true;
        } else if (id == R.id.iv_call_type) {
            ImageView imageView = (ImageView) view;
            int resourceId = 0;

            // Only missed, incoming and outgoing calls have icons; any other type leaves
            // resourceId at 0, which hides the view.
            switch (cursor.getInt(columnIndex)) {
                case CallLog.Calls.MISSED_TYPE: {
                    resourceId = R.drawable.ic_missed;
                    break;
                }
                case CallLog.Calls.INCOMING_TYPE: {
                    resourceId = R.drawable.ic_received;
                    break;
                }
                case CallLog.Calls.OUTGOING_TYPE: {
                    resourceId = R.drawable.ic_outgoing;
                    break;
                }
            }

            if (resourceId == 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(resourceId);
            }

            handled = true;
        } else if (id == R.id.tv_number_of_times) {
            TextView textView = (TextView) view;
            // Shows the call count in brackets: for example 3 becomes "(3)".
            textView.setText("(" + cursor.getInt(columnIndex) + ")");
            handled = true;
        } else if (id == R.id.tv_date_time) {
            TextView textView = (TextView) view;
            textView.setText(formatElapsed(cursor.getLong(columnIndex)));
            handled = true;
        } else if (id == R.id.tv_contact_name) {
            TextView textView = (TextView) view;

            String number = cursor.getString(cursor.getColumnIndex("number"));

            String name = cursor.getString(columnIndex);
            // Falls back to the number when there is no name. The number is also stored as the
            // tag, and onItemClick compares the text with it to tell a name from a bare number.
            name = name == null || name.isEmpty() ? number : name;

            textView.setText(name);
            textView.setTag(number);
            handled = true;
        } else if (id == R.id.iv_type) {
            ImageView imageView = (ImageView) view;

            int resourceId = PhoneInfo.iconForType(cursor.getString(columnIndex));

            // A negative icon id from PhoneInfo.iconForType hides the icon.
            if (resourceId < 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(resourceId).fit().centerInside()
                        .into(imageView);
            }

            handled = true;
        } else if (id == R.id.tv_location) {
            TextView textView = (TextView) view;

            // This view's bound column is not used; the location is built from four other columns.
            String type = cursor.getString(cursor.getColumnIndex("mobile_number_type"));
            String circle = cursor.getString(cursor.getColumnIndex("telecom_circle"));
            String capital = cursor.getString(cursor.getColumnIndex("capital"));
            String country = cursor.getString(cursor.getColumnIndex("country"));

            textView.setText(PhoneInfo.formatLocation(type, circle, capital, country));
            handled = true;
        } else if (id == R.id.ll_operator) {
            String value = cursor.getString(columnIndex);
            // The operator block shows only when the operator column is non-empty; its icon is
            // chosen from number_type and the operator name.
            if (value != null && !value.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                ((TextView) (view.findViewById(R.id.tv_operator)))
                        .setText(value);
                ImageView iconView = (ImageView) (view.findViewById(R.id.iv_operator));
                String type = cursor.getString(cursor.getColumnIndex("number_type"));
                Picasso.with(getActivity()).load(PhoneInfo.carrierIconFor(type, value)).fit().centerInside().into(iconView);
            } else {
                view.setVisibility(View.GONE);
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Searches only on submit, since onQueryTextChange returns false. The adapter takes the new
     * cursor before the old one is closed, so it never draws from a closed cursor. A null result
     * leaves the list unchanged and returns false.
     */
    @Override
    public boolean onQueryTextSubmit(String string) {
        if (string != null && !string.isEmpty()) {
            Cursor mCursor = LocatorDatabase.getInstance(getActivity()).searchCallLogs(type, string);
            if (mCursor != null) {
                if (adapter != null) {
                    adapter.swapCursor(mCursor);
                }
                if (cursor != null) {
                    cursor.close();
                }
                cursor = mCursor;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String string) {
        return false;
    }

    @Override
    public void onItemDeselected(Integer position, Long id) {
        deselectNumber(id);
        invalidateActivityMenu();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionRemoved(HashSet selectedIds, HashSet removedIds) {
        invalidateActivityMenu();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closing the search view leaves search mode and reloads the full list; returning false lets
     * the SearchView apply its default close behavior.
     */
    @Override
    public boolean onClose() {
        resetSearchMode();
        refreshList();
        return false;
    }

    /**
     * Enables the options menu and reads the call log type, which defaults to 0 when there are no
     * arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        } else {
            type = 0;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load happens here, after onViewCreated has found the views. The cast requires
        // the host activity to be a HomeActivity.
        refreshList();

        HomeActivity activity = (HomeActivity) getActivity();
        activity.setTitle(getString(R.string.call_logs));
        activity.setupBannerAd();
    }

    /**
     * Cancels any pending LoadContactsTask and closes the cursor held by the adapter.
     */
    @Override
    public void onDestroy() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (adapter != null) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null) {
                cursor.close();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // With a selection active, the button starts a LoadContactsTask, but only when searchTask
        // is null; with no selection, the button hides itself.
        if (id == R.id.fab_search) {
            if (selectionManager != null && selectionManager.hasSelection()) {
                if (searchTask == null) {
                    searchTask = new LoadContactsTask(this);
                    searchTask.setListener(new ResetTaskCallback(this));
                    searchTask.execute();
                }
            } else {
                hideFabDelayed();
            }
        } else if (id == R.id.tv_name_initials) {
            String number = view.getTag().toString();
            if (number == null || number.isEmpty()) {
                return;
            }

            Cursor cursor = ContactDetails.searchContacts(getActivity(), number);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new CallLogCursorLoadRunnable(this, cursor));
                executor.shutdown();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                IntentHelper.addContact(getActivity(), number);
            }
        }
    }

    /**
     * Opens the phone options dialog for the row's number, and adds the shown name as the title
     * only when it differs from the number.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_contact_name);
        String number = tvName.getTag().toString();
        String text = tvName.getText().toString();

        PhoneOptionsDialog dialog = new PhoneOptionsDialog(number);
        if (!text.equals(number)) {
            dialog.withTitle(text);
        }
        dialog.show(getActivity());
    }
}
