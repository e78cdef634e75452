/*
 * Rows come from LocatorDatabase.getSmsByType(0) through a SimpleCursorAdapter whose view binder
 * is this fragment; the binder maps columns to the badge, name, call type, count, relative date,
 * number type, operator and location views. Long presses add numbers to selectedNumbers, and that
 * set drives the check marks, the FAB icon, the item click listener and the menu items shown. The
 * FAB opens search when nothing is selected and otherwise runs ContactSetLoadTask; the delete item
 * runs ContactUpdateTask after confirmation. refreshList is the shared reset path: it clears the
 * selection, reloads the cursor and rewires the list and FAB.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.colorpicker.IntentHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.ThemeHelper;
import com.taltato.tools.mobilenumberlocator.contacts.ContactDetails;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.taltato.tools.mobilenumberlocator.dialogs.PhoneOptionsDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SMS log list backed by a database cursor. It supports multi-select by long press and search
 * from the action bar. Its FAB either opens search or acts on the current selection.
 */
public class SmsLogFragment extends Fragment implements SimpleCursorAdapter.ViewBinder, OnQueryTextListener, OnCloseListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds the address strings of the selected rows; whether it is empty decides which mode the
     * FAB, item clicks and menu are in.
     */
    final HashSet selectedNumbers = new HashSet();
    /**
     * The cursor the fragment owns. reloadCursor and onQueryTextSubmit close the previous one when
     * they replace it, and onDestroy closes the last one.
     */
    Cursor cursor;
    FloatingActionButton searchFab;
    SimpleCursorAdapter cursorAdapter;
    /**
     * deleteTask and bulkSendTask are non-null only while they run. They stop a second task from
     * starting and are cancelled in onDestroy().
     */
    ContactUpdateTask deleteTask = null;
    /**
     * onCreateOptionsMenu and SmsFabScrollListener read this flag, and resetSearch sets it back to
     * false.
     */
    boolean searchActive = false;
    /**
     * Run-once slot like deleteTask, used for the bulk action the FAB starts.
     */
    ContactSetLoadTask bulkSendTask = null;
    private TextView noLogsView;
    private SearchView searchView;
    private ListView listView;
    /**
     * The listener is built once with the fragment, so each refreshList reattaches the same
     * instance together with its remembered scroll position.
     */
    private AbsListView.OnScrollListener scrollListener = new SmsFabScrollListener(this);

    /**
     * The old cursor is closed before the new query. The adapter keeps its previous reference
     * until setupAdapter swaps the new cursor in.
     */
    private void reloadCursor() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = LocatorDatabase.getInstance(getActivity()).getSmsByType(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The name view's tag holds the raw address set in setViewValue, while its text may be the
        // contact name.
        TextView textView = (TextView) view.findViewById(R.id.tv_contact_name);
        String number = textView.getTag().toString();
        String displayName = textView.getText().toString();
        PhoneOptionsDialog dialog = new PhoneOptionsDialog(number);
        // When no name was found the text equals the number, so the dialog keeps its default title
        // instead of repeating the number.
        if (!(displayName.equals(number))) {
            dialog.withTitle(displayName);
        }
        dialog.show(getActivity());
    }

    private void setupAdapter() {
        reloadCursor();
        // Entries pair with toViews by index. "operator" appears twice because both the operator
        // row and the location text are bound from it, though the location binder reads its own
        // columns.
        String[] fromColumns = {"address", "lookup_uri", "display_name", "type", "number_of_times", "date", "number_type", "operator", "operator"};
        int[] toViews = {R.id.fl_checked, R.id.fl_contact_badge, R.id.tv_contact_name, R.id.iv_call_type, R.id.tv_number_of_times, R.id.tv_date_time, R.id.iv_type, R.id.ll_operator, R.id.tv_location};
        // The adapter is created once; later reloads only swap its cursor.
        if (cursorAdapter == null) {
            cursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.item_call, cursor, fromColumns, toViews, 0);
            cursorAdapter.setViewBinder(this);
        } else {
            cursorAdapter.swapCursor(cursor);
        }
    }

    final void refreshList() {
        // The selection is cleared before refreshAdapter, so the menu and check marks are redrawn
        // for an empty selection.
        selectedNumbers.clear();
        refreshAdapter();
        setupAdapter();
        // An empty result detaches the adapter and shows the empty-state text; list listeners are
        // only wired when there are rows.
        if (cursor.getCount() == 0) {
            this.noLogsView.setVisibility(View.VISIBLE);
            this.listView.setAdapter(null);
        } else {
            this.noLogsView.setVisibility(View.GONE);
            this.listView.setOnItemLongClickListener(this);
            this.listView.setOnItemClickListener(this);
            this.listView.setAdapter(cursorAdapter);
            this.listView.setOnScrollListener(scrollListener);
        }
        // The FAB goes back to search mode here, matching the cleared selection.
        this.searchFab.setImageResource(R.drawable.ic_search);
        this.searchFab.setOnClickListener(this);
    }

    final void invalidateMenu() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // getActivity returns null once the fragment is detached, for example when this runs from
        // a task callback after the screen was left.
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    private void openSearchDelayed() {
        // new Handler() binds to the calling thread's looper, so HideViewRunnable runs on the UI
        // thread 100 ms after the FAB tap.
        new Handler().postDelayed(new HideViewRunnable(this), 100);
    }

    private void resetSearch() {
        // The flag is cleared before invalidating, so the rebuilt menu hides the search item and
        // shows dial again.
        this.searchActive = false;
        invalidateMenu();
        new Handler().postDelayed(new ShowViewRunnable(this), 100);
    }

    final void refreshAdapter() {
        invalidateMenu();
        if (cursorAdapter != null) {
            cursorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The delta is in whole seconds. A message 7,500 s old gives 125 minutes, then 2 hours, so the
     * hours text is used. One 30 h old gives days = 1, so "yesterday" plus the time. Two days or
     * more gives a full date and time. A future date gives a negative delta and lands in the
     * seconds branch.
     */
    private String formatRelativeTime(Long dateInMillis) {
        Long millis = Calendar.getInstance().getTimeInMillis();
        Long delta = (millis - dateInMillis) / 1000;
        String date;

        if (delta < 60) {
            date = delta + " " + getString(R.string.seconds) + " " + getString(R.string.ago);
        } else {
            Long minutes = delta / 60;

            if (minutes < 60) {
                date = minutes + " " + getString(R.string.minutes) + " " + getString(R.string.ago);
            } else {
                Long hours = minutes / 60;

                if (hours < 24) {
                    date = hours + " " + getString(R.string.hours) + " " + getString(R.string.ago);
                } else {
                    Long days = hours / 24;
                    if (days < 2) {
                        date = getString(R.string.yesterday) + " " + DateFormat.getTimeInstance().format(new Date(dateInMillis));
                    } else {
                        date = DateFormat.getDateTimeInstance().format(new Date(dateInMillis));
                    }
                }
            }

        }
        return date;
    }

    void deleteCallLog(Cursor cursor) {
        // Deletes the row with this cursor's _id and then passes the same cursor to
        // importContacts, so the cursor must already be positioned on that row.
        Long id = cursor.getLong(cursor.getColumnIndex("_id"));
        HashSet ids = new HashSet();
        ids.add(id);
        LocatorDatabase database = LocatorDatabase.getInstance(getActivity());
        database.deleteContacts(ids);
        database.importContacts(cursor);
    }

    void toggleSelection(String number) {
        // When the set was empty before this call, the FAB switches to the done-all icon and item
        // clicks go to SmsContactClickListener. When the set becomes empty again, the search icon
        // and this listener come back.
        boolean hadSelection = !this.selectedNumbers.isEmpty();

        if (!hadSelection) {
            this.searchFab.setImageResource(R.drawable.ic_action_done_all);
            this.listView.setOnItemClickListener(new SmsContactClickListener(this));
        }

        // A second long press on the same number deselects it.
        if (this.selectedNumbers.contains(number)) {
            this.selectedNumbers.remove(number);
        } else {
            this.selectedNumbers.add(number);
        }

        if (this.selectedNumbers.isEmpty()) {
            this.searchFab.setImageResource(R.drawable.ic_search);
            this.listView.setOnItemClickListener(this);
        }
    }

    public boolean clearSelection() {
        // The return value tells the caller whether there was a selection to clear; nothing
        // changes when the set was already empty.
        boolean hadSelection = !this.selectedNumbers.isEmpty();
        if (hadSelection) {
            this.selectedNumbers.clear();
            this.searchFab.setImageResource(R.drawable.ic_search);
            this.listView.setOnItemClickListener(this);
            invalidateMenu();
            if (cursorAdapter != null) {
                cursorAdapter.notifyDataSetChanged();
            }
        }
        return hadSelection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listview, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With a selection the menu shows delete and hides both dial and search.
        boolean selectionEnabled = !this.selectedNumbers.isEmpty();

        inflater.inflate(R.menu.sms, menu);
        menu.findItem(R.id.action_dial).setVisible(!(this.searchActive) && !selectionEnabled);

        // the search action is only shown while a search is running
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(this.searchActive && !selectionEnabled);
        // The menu is inflated afresh on each rebuild, so the SearchView and its listeners are
        // fetched and registered again every time.
        this.searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        this.searchView.setOnCloseListener(this);
        this.searchView.setOnQueryTextListener(this);
        if (this.searchActive) {
            // Expanding the view whenever searchActive is set keeps the search open across the
            // invalidateMenu calls.
            this.searchView.setIconified(false);
        }

        menu.findItem(R.id.action_delete).setVisible(selectionEnabled);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups must happen before onActivityCreated, whose refreshList uses all three
        // views.
        this.listView = (ListView) view.findViewById(R.id.lv_contacts);
        this.searchFab = (FloatingActionButton) view.findViewById(R.id.fab_search);
        this.noLogsView = (TextView) view.findViewById(R.id.tv_no_logs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        if (id == R.id.action_dial) {
            IntentHelper.dialNumber(getActivity(), null);
            handled = true;
        } else if (id == R.id.action_delete) {
            // Confirmation is offered only when no delete is running, but the item counts as
            // handled either way.
            if (this.deleteTask == null) {
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.delete) + "?").setPositiveButton(getString(android.R.string.yes), new DeleteConfirmListener(this)).setNegativeButton(android.R.string.no, null).create().show();
            }
            handled = true;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returning false for views not listed lets SimpleCursorAdapter apply its default binding.
        boolean bound = false;

        int viewId = view.getId();

        if (viewId == R.id.fl_checked) {
            String phoneNumber = cursor.getString(columnIndex);
            // The check mark shows only when this row's address is in selectedNumbers.
            if (this.selectedNumbers.contains(phoneNumber)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            bound = true;
        } else if (viewId == R.id.fl_contact_badge) {
            TextView initialsView = (TextView) view.findViewById(R.id.tv_name_initials);
            QuickContactBadge quickBadge = (QuickContactBadge) view.findViewById(R.id.quick_badge);
            String lookupUri = cursor.getString(columnIndex);
            Long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
            // A row counts as a saved contact only with a positive contact_id and a non-empty
            // lookup URI. Otherwise the first letter of the name, or "#" when there is none, is
            // shown, and the address is tagged for onClick.
            boolean contact = (contactId != null && contactId > 0 && lookupUri != null && !lookupUri.isEmpty());

            if (contact) {
                quickBadge.assignContactUri(Uri.parse(lookupUri));
                quickBadge.setVisibility(View.VISIBLE);
                initialsView.setVisibility(View.GONE);
            } else {
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                name = (name != null && !name.isEmpty()) ? String.valueOf(name.charAt(0)) : "#";
                initialsView.setText(name);
                initialsView.setVisibility(View.VISIBLE);
                quickBadge.setVisibility(View.GONE);
                initialsView.setTag(cursor.getString(cursor.getColumnIndex("address")));
                initialsView.setOnClickListener(this);
            }

            String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));

            // A photo is loaded only for contacts, and Picasso shows the person icon while loading
            // or on failure.
            if (contact && (photoUri != null && !photoUri.isEmpty())) {
                Picasso.with(getActivity()).load(Uri.parse(photoUri)).fit().centerInside().placeholder(R.drawable.ic_social_person).error(R.drawable.ic_social_person).into(quickBadge);
            }

            view.setBackgroundColor(ThemeHelper.getPrimaryColor(getActivity()));
            bound = true;
        } else if (viewId == R.id.iv_call_type) {
            ImageView callTypeView = (ImageView) view;
            int type = cursor.getInt(columnIndex);
            int drawableId = 0;

            // Call types other than incoming, outgoing and missed leave drawableId at 0, which
            // hides the icon.
            switch (type) {
                case android.provider.CallLog.Calls.INCOMING_TYPE:
                    drawableId = R.drawable.ic_received;
                    break;
                case android.provider.CallLog.Calls.OUTGOING_TYPE:
                    drawableId = R.drawable.ic_outgoing;
                    break;
                case android.provider.CallLog.Calls.MISSED_TYPE:
                    drawableId = R.drawable.ic_missed;
                    break;
            }

            if (drawableId == 0) {
                callTypeView.setVisibility(View.GONE);
            } else {
                callTypeView.setVisibility(View.VISIBLE);
                callTypeView.setImageResource(drawableId);
            }

            bound = true;
        } else if (viewId == R.id.tv_number_of_times) {
            TextView textView = (TextView) view;
            // The count is wrapped in parentheses, e.g. 3 becomes "(3)".
            textView.setText(("(" + cursor.getInt(columnIndex) + ")"));
            bound = true;
        } else if (viewId == R.id.tv_date_time) {
            TextView textView = (TextView) view;
            textView.setText(formatRelativeTime(cursor.getLong(columnIndex)));
            bound = true;
        } else if (viewId == R.id.tv_contact_name) {
            String number = cursor.getString(cursor.getColumnIndex("address"));
            TextView nameView = (TextView) view;
            String name = cursor.getString(columnIndex);
            // A missing or empty name falls back to the number. The number is always stored as the
            // tag, which the click and long-press handlers read.
            nameView.setText((name != null && !name.isEmpty()) ? name : number);
            nameView.setTag(number);
            bound = true;
        } else if (viewId == R.id.iv_type) {
            ImageView typeView = (ImageView) view;
            String numberType = cursor.getString(columnIndex);

            int drawableId = PhoneInfo.iconForType(numberType);
            // A negative id from PhoneInfo means there is no icon for this number type.
            if (drawableId < 0) {
                typeView.setVisibility(View.GONE);
            } else {
                typeView.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(drawableId).fit().centerInside().into(typeView);
            }

            bound = true;
        } else if (viewId == R.id.tv_location) {
            TextView locationView = (TextView) view;
            // The location text is built from four other columns, not from the operator column
            // mapped to this view.
            locationView.setText(PhoneInfo.formatLocation(cursor.getString(cursor.getColumnIndex("mobile_number_type")), cursor.getString(cursor.getColumnIndex("telecom_circle")), cursor.getString(cursor.getColumnIndex("capital")), cursor.getString(cursor.getColumnIndex("country"))));
            bound = true;
        } else if (viewId == R.id.ll_operator) {
            String operator = cursor.getString(columnIndex);
            // The whole operator row is hidden when there is no operator name.
            if (operator == null || operator.isEmpty()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);

                TextView operatorView = (TextView) view.findViewById(R.id.tv_operator);
                operatorView.setText(operator);
                ImageView operatorIconView = (ImageView) view.findViewById(R.id.iv_operator);
                String numberType = cursor.getString(cursor.getColumnIndex("number_type"));

                Picasso.with(getActivity()).load(PhoneInfo.carrierIconFor(numberType, operator)).fit().centerInside().into(operatorIconView);
            }
            bound = true;
        }


        return bound;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean search = false;
        // A null or empty query returns false and leaves the list as it is.
        if (query != null && !query.isEmpty()) {
            Cursor cursor = LocatorDatabase.getInstance(getActivity()).searchSms(query);
            if (cursor != null) {
                search = true;
                if (cursorAdapter != null) {
                    // The result cursor is swapped in before the previous one is closed, and it
                    // then becomes the owned cursor that later reloads and onDestroy close.
                    cursorAdapter.swapCursor(cursor);
                }
                if (this.cursor != null) {
                    this.cursor.close();
                }
                this.cursor = cursor;
            }
        }
        return search;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Results change only on submit, not while the user types.
        return false;
    }

    @Override
    public boolean onClose() {
        // Closing search clears the flag and menu, then reloads the full list, replacing and
        // closing the search-result cursor.
        resetSearch();
        refreshList();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshList();
        HomeActivity activity = (HomeActivity) getActivity();
        activity.setTitle(getString(R.string.sms));
        activity.setupBannerAd();
    }

    @Override
    public void onDestroy() {
        // Running tasks are cancelled and their slots cleared before the owned cursor is closed.
        if (this.bulkSendTask != null) {
            this.bulkSendTask.cancel(false);
            this.bulkSendTask = null;
        }

        if (this.deleteTask != null) {
            this.deleteTask.cancel(false);
            this.deleteTask = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fab_search) {
            // With no selection the FAB opens search. With a selection it starts the bulk task
            // once and ignores taps while that task runs.
            if (this.selectedNumbers.isEmpty()) {
                openSearchDelayed();
            } else if (this.bulkSendTask == null) {
                this.bulkSendTask = new ContactSetLoadTask(this);
                this.bulkSendTask.setListener(new ResetCallback(this));
                this.bulkSendTask.execute();
            }
        } else if (id == R.id.tv_name_initials) {
            String phoneNumber = v.getTag().toString();

            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                Cursor cursor = ContactDetails.searchContacts(getActivity(), phoneNumber);
                // A matching contact is loaded off the UI thread by CursorLoadRunnable on a
                // one-off executor, shut down right away so its thread ends after the runnable.
                // With no match the cursor is closed and IntentHelper.addContact gets the number.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new CursorLoadRunnable(this, cursor));
                    executor.shutdown();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    IntentHelper.addContact(getActivity(), phoneNumber);
                }

            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag holds the address, so the selection is keyed by number; refreshAdapter then
        // redraws the check marks and the menu.
        this.toggleSelection(view.findViewById(R.id.tv_contact_name).getTag().toString());
        this.refreshAdapter();
        return true;
    }

}
