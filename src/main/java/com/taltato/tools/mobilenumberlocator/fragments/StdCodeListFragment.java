/*
 * List of STD codes read from LocatorDatabase through a SimpleCursorAdapter, with long-click
 * selection, search, and copy or share of the selected codes. With no selection, the floating
 * button hides itself and reveals the search view in the action bar; with a selection, it runs a
 * SelectionRefreshTask. refreshActionBar rebuilds the menu whenever selection or search state
 * changes, because onCreateOptionsMenu reads both. Other classes in the package read and write
 * searchFab, searchVisible, adapter, selectionManager and the two task fields directly.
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

public class StdCodeListFragment extends Fragment implements SimpleCursorAdapter.ViewBinder, SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, View.OnClickListener, SelectionListener {

	ListSelectionManager selectionManager;
	FloatingActionButton searchFab;

	/**
	 * Cursor the adapter currently shows. This fragment closes the old one whenever it replaces
	 * it, and closes it again in onDestroy.
	 */
	Cursor cursor;
	SimpleCursorAdapter adapter;
	private TextView noLogsView;
	
	private ListView listView;
	private SearchView searchView;

	/**
	 * Primary theme color, read in onActivityCreated and painted behind each code cell.
	 */
	private int highlightColor;
	/**
	 * Non-null while a details task runs, which blocks a second copy or share.
	 * ShareStdCodesCallback resets it.
	 */
	CodeDetailsTask detailsTask;
	/**
	 * Non-null while a SelectionRefreshTask runs; SearchTaskCallback resets it.
	 */
	SelectionRefreshTask searchTask;
	private AbsListView.OnScrollListener scrollListener = new FabScrollListener(this);

	/**
	 * True while the search view is shown. The hide-animation listener sets it, exitSearchMode
	 * clears it, and FabScrollListener ignores scrolling while it is set.
	 */
	boolean searchVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.lv_contacts);
		searchFab = (FloatingActionButton) view.findViewById(R.id.fab_search);
		searchFab.setOnClickListener(this);
		noLogsView = (TextView) view.findViewById(R.id.tv_no_logs);
		noLogsView.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final FragmentActivity activity = getActivity();
		highlightColor = ThemeHelper.getPrimaryColor(activity);
		// initList uses listView from onViewCreated, so it must run after that method.
		initList();
		HomeActivity homeActivity = (HomeActivity) activity;
		homeActivity.setTitle(getString(R.string.codes));
		homeActivity.setupBannerAd();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_listview, container, false);
	}

	/**
	 * Closes the previous cursor before querying, so an adapter still holding it must be given the
	 * new one right after, as setupAdapter does.
	 */
	private void refreshCursor() {
		if (cursor != null) {
			cursor.close();
		}
		cursor = LocatorDatabase.getInstance(getActivity()).getAllStdCodes();
	}

	private void setupAdapter() {
		refreshCursor();
		// from and to pair up by index. The _id column feeds the check mark and the rest feed text
		// views, with setViewValue deciding how each pair is bound.
		final String[] from = { "_id", "code", "district", "city", "state" };
		final int[] to = { R.id.fl_checked, R.id.tv_code, R.id.tv_district, R.id.tv_city, R.id.tv_state };
		// A reused adapter keeps its view binder; only its cursor is swapped.
		if (adapter == null) {
			adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_std_code_details, cursor, from, to, 0);
			adapter.setViewBinder(this);
		} else {
			adapter.swapCursor(cursor);
		}
	}

	/**
	 * Called at start and again from onClose. Each call creates a new ListSelectionManager, so any
	 * earlier selection is dropped.
	 */
	private void initList() {
		setupAdapter();
		selectionManager = new ListSelectionManager();
		selectionManager.setSelectionListener(this);
		listView.setOnItemLongClickListener(selectionManager);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * Rebuilds the options menu through supportInvalidateOptionsMenu. Does nothing once
	 * getActivity returns null.
	 */
	final void refreshActionBar() {
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) {
			activity.supportInvalidateOptionsMenu();
		}
	}

	/**
	 * The button icon follows the selection: done-all while a selection exists, and search again
	 * once it ends.
	 */
	@Override
	public void onSelectionStarted() {
		searchFab.setImageResource(R.drawable.ic_action_done_all);
	}

	@Override
	public void onSelectionEnded() {
		searchFab.setImageResource(R.drawable.ic_action_search);
	}

	/**
	 * Each selection callback rebuilds the menu, whose copy, share and dial items depend on the
	 * selection. It also redraws the rows so setViewValue updates the check marks.
	 */
	@Override
	public void onItemSelected(Integer position, Long id) {
		refreshActionBar();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemDeselected(Integer position, Long id) {
		refreshActionBar();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSelectionChanged(HashSet selectedIds, HashSet changedIds) {
		refreshActionBar();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSelectionRemoved(HashSet selectedIds, HashSet removedIds) {
		refreshActionBar();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns true only when there was a selection to clear; otherwise nothing changes.
	 */
	public boolean clearSelection() {
		boolean result = false;
		if (selectionManager != null && selectionManager.hasSelection()) {
			selectionManager.clearSelection();
			refreshActionBar();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			result = true;
		}
		return result;
	}

	/**
	 * Hides the button after 100 ms. searchVisible becomes true only when the hide animation ends,
	 * so the search view appears after the button is gone.
	 */
	private void enterSearchMode() {
		new Handler().postDelayed(new StdCodesHideFabRunnable(this), 100);
	}

	/**
	 * searchVisible is cleared and the menu rebuilt at once, but the button returns only after 100
	 * ms.
	 */
	private void exitSearchMode() {
		searchVisible = false;
		refreshActionBar();
		new Handler().postDelayed(new StdCodesShowFabRunnable(this), 100);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact, menu);
		boolean hasSelection = selectionManager.hasSelection();
		// Copy and share show only with a selection, dial only with neither a selection nor
		// search, and the search item only while searchVisible is true.
		menu.findItem(R.id.action_contact_copy).setVisible(hasSelection);
		menu.findItem(R.id.action_contact_share).setVisible(hasSelection);

		MenuItem searchMenuItem = menu.findItem(R.id.action_search);

		/* Setting search item */
		searchMenuItem.setVisible(searchVisible);
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnCloseListener(this);
		searchView.setOnQueryTextListener(this);
		if (searchVisible) {
			// Expands the view so the search field is open as soon as the menu reappears in search
			// mode.
			searchView.setIconified(false);
		}

		menu.findItem(R.id.action_dial).setVisible(!hasSelection && !searchVisible);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		TaskCallback taskCallback = null;

		if (id == R.id.action_contact_copy) {
			taskCallback = new CopyStdCodesCallback(this);
		} else if (id == R.id.action_contact_share) {
			taskCallback = new ShareStdCodesCallback(this);
		}

		// Copy and share both run a CodeDetailsTask and differ only in the callback. A tap while a
		// task runs is ignored but still returns true.
		if (taskCallback != null) {
			if (detailsTask == null) {
				detailsTask = new CodeDetailsTask(this);
				detailsTask.setListener(taskCallback);
				detailsTask.execute(new Void[0]);
			}
		} else if (id == R.id.action_dial) {
			IntentHelper.dialNumber(getActivity(), null);
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = true;
		int id = view.getId();

		if (id == R.id.fl_checked) {
			long itemId = cursor.getLong(columnIndex);
			boolean checked = selectionManager != null && selectionManager.hasSelection() && selectionManager.isSelected(itemId);
			view.setVisibility(checked ? View.VISIBLE : View.GONE);
		} else {
			TextView textView = (TextView) view;
			textView.setText(cursor.getString(columnIndex));
			if (id == R.id.tv_code) {
				textView.setBackgroundColor(highlightColor);
			} else if (id != R.id.tv_capital && id != R.id.tv_code) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (query != null && !query.isEmpty()) {
			Cursor cursor = LocatorDatabase.getInstance(getActivity()).searchStdCodes(query);
			if (cursor != null) {
				if (adapter != null) {
					adapter.swapCursor(cursor);
				}
				if (this.cursor != null && !this.cursor.isClosed()) {
					this.cursor.close();
				}
				this.cursor = cursor;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		return false;
	}

	@Override
	public boolean onClose() {
		exitSearchMode();
		initList();
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fab_search) {
			// With a selection the button starts at most one SelectionRefreshTask at a time;
			// without one it enters search mode.
			if (selectionManager.hasSelection()) {
				if (searchTask == null) {
					searchTask = new SelectionRefreshTask(this);
					searchTask.setListener(new SearchTaskCallback(this));
					searchTask.execute(new Void[0]);
				}
			} else {
				enterSearchMode();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancelled tasks do not reach onPostExecute, so their results never touch this fragment
		// after it is destroyed. The cursor is closed afterwards.
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
		if (detailsTask != null) {
			detailsTask.cancel(true);
			detailsTask = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
