/*
 * Lists every stored erg set through a cursor loader sorted by date, and lets the user open one,
 * add one, or long-press to select several for editing or deletion. Row clicks and the action mode
 * both work on ErgSet objects that the adapter's getItem builds from cursor rows. selectedSets
 * holds the checked sets while an action mode is open. Opening, adding and editing are handed to
 * the host activity through Listener, while deletion goes straight to the content resolver. A
 * toast about long-press deletion appears the first time a non-empty list loads.
 */
package com.syvilio.oxbump.ergs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilio.oxbump.R;
import com.syvilio.oxbump.ergs.data.ErgProvider;
import com.syvilio.oxbump.ergs.data.ErgSet;
import com.syvilio.oxbump.fragments.TitledItem;

import java.util.ArrayList;
import java.util.List;

public class ErgSetListFragment extends Fragment implements TitledItem, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		AbsListView.MultiChoiceModeListener {

	private SimpleCursorAdapter adapter;
	private ListView listView;
	private Listener listener;
	/**
	 * Sets checked in the current action mode, kept in the order they were checked.
	 */
	private final List<ErgSet> selectedSets = new ArrayList<ErgSet>();
	/**
	 * Preference key that stays true until the delete hint has been shown once.
	 */
	public static final String PREF_SHOW_DELETE_HINT = "show_delete_hint";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View rootView = inflater.inflate(R.layout.fragment_erg_list, container, false);

		setHasOptionsMenu(true);

		listView = (ListView)rootView.findViewById(R.id.list_erg);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(this);
		// With no sets, the empty view is shown and also works as an add button.
		listView.setEmptyView(rootView.findViewById(R.id.empty_set_instruct));

		rootView.findViewById(R.id.empty_set_instruct).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAddSet();
			}
		});

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof Listener)) {
			throw new ClassCastException("Activity must implement ErgSetFragmentListener");
		}

		listener = (Listener)activity;
	}

	private void requestAddSet() {
		listener.onAddSetRequest();
	}

	@Override
	public int getTitle() {
		return R.string.erg_recorder;
	}

	@Override
	public int getSubtitle() {
		return 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new ErgSetAdapter(getActivity());
		listView.setAdapter(adapter);

		// forceLoad asks for a fresh query even if the loader already holds a cursor.
		getLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new ErgSetLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		determineShouldShowDeleteHint(data);
		// The options menu is rebuilt after every load and every reset.
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * The hint is shown only when at least one set is listed; false is then stored, so later loads
	 * skip it.
	 */
	private void determineShouldShowDeleteHint(Cursor data) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		if (data.getCount() > 0 && prefs.getBoolean(PREF_SHOW_DELETE_HINT, true)) {
			showDeleteToast();
			prefs.edit().putBoolean(PREF_SHOW_DELETE_HINT, false).apply();
		}
	}

	private void showDeleteToast() {
		Toast.makeText(getActivity(), R.string.hint_delete_long_press, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_erg_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		if (item.getItemId() == R.id.menu_add_erg) {
			requestAddSet();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem turns the clicked cursor row into a new ErgSet for the listener.
		listener.onErgSetSelected((ErgSet)adapter.getItem(position));
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.fragment_erg_action_mode, menu);
		// Each action mode starts with an empty selection, which onItemCheckedStateChanged then
		// builds up.
		selectedSets.clear();

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		final MenuItem item = menu.findItem(R.id.menu_edit_erg);

		if (item != null) {
			// Edit is offered only when exactly one set is checked, because editSelectedErg reads
			// element 0.
			item.setVisible(selectedSets.size() == 1);
		}

		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.menu_edit_erg:
				editSelectedErg();
				mode.finish();
				break;

			case R.id.menu_delete_erg:
				deleteSelectedErgs();
				mode.finish();
				break;

			default:
				handled = false;
				break;
		}

		return handled;
	}

	private void editSelectedErg() {
		listener.onEditRequested(selectedSets.get(0));
	}

	private void deleteSelectedErgs() {
		// Deletes all selected sets in one resolver call, using a where clause and an argument
		// array built from their ids.
		final String where = ErgProvider.buildMultipleIdWhereClause(selectedSets);
		final String [] array = ErgProvider.buildIdArray(selectedSets);
		final int count = getActivity().getContentResolver().delete(ErgProvider.Set.URI, where, array);

		// A short count reports the difference; for example, 3 selected and 2 deleted reports 1
		// row not deleted.
		if (count != selectedSets.size()) {
			Toast.makeText(getActivity(), String.format("Couldn't delete %1$d rows", selectedSets.size() - count),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		ErgSet current = (ErgSet)adapter.getItem(position);
		if (checked) {
			selectedSets.add(current);

		} else {
			// getItem builds a new object on every call and ErgSet has no equality of its own, so
			// the set is found by its id.
			for (ErgSet set : selectedSets) {
				if (set.getId() == current.getId()) {
					selectedSets.remove(set);
					break;
				}
			}
		}

		// Prepares the action mode's menu again, so the edit item follows the selection size.
		mode.invalidate();
	}

	/**
	 * Passes the date and dist columns to the base class, but getView builds each row itself from
	 * an ErgSet.
	 */
	private static class ErgSetAdapter extends SimpleCursorAdapter {

		public ErgSetAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2, null,
				new String[] { "date", "dist" },
				new int[] { android.R.id.text1, android.R.id.text2 },
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		}

		@Override
		public Object getItem(int position) {
			// Moves the shared cursor, so each call reads the row at position and returns a new
			// ErgSet.
			getCursor().moveToPosition(position);
			return ErgSet.fromCursorRow(getCursor());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				// The activated layout highlights rows that are checked in multi-choice mode.
				convertView = inflater.inflate(android.R.layout.simple_list_item_activated_2, parent, false);
			}

			ErgSet set = (ErgSet) getItem(position);

			if (set != null) {
				((TextView) convertView.findViewById(android.R.id.text1))
						.setText(set.getFormattedDate());
				((TextView) convertView.findViewById(android.R.id.text2))
						.setText(set.getTotalDistance() + "m");
			}
			return convertView;
		}
	}

	private static class ErgSetLoader extends CursorLoader {
		public ErgSetLoader(Context context) {
			// Queries all sets with no filter and passes date as the sort order.
			super(context, ErgProvider.Set.URI, null, null, null, "date");
		}
	}

	public interface Listener {
		void onErgSetSelected(ErgSet set);
		void onAddSetRequest();
		void onEditRequested(ErgSet set);
	}
}
