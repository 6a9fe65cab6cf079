/*
 * Builds an erg set from a header form and a list of intervals, then hands it to the hosting
 * activity either to save as new or to update an existing set. intervalsList is the working copy
 * of the intervals. Every change to it is pushed into the adapter's IntervalListSource by
 * refreshAdapter and, unless totals are manual, summed again by calculateTotals. Picked times come
 * back from TimePickerDialog through onTimePicked, routed by the REF_ codes to the interval form
 * or to the set totals. When the arguments carry a set id, loaders fill the header from the
 * content provider, and also the intervals if none were restored.
 */
package com.syvilio.oxbump.ergs;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.utils.SourceBinderAdapter;
import com.jalnovia.utils.ViewCoverHelper;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.ergs.data.ErgInterval;
import com.syvilio.oxbump.ergs.data.ErgProvider;
import com.syvilio.oxbump.ergs.data.ErgSet;
import com.syvilio.oxbump.ergs.data.IntervalListSource;
import com.syvilio.oxbump.ergs.data.Time;
import com.syvilio.oxbump.ergs.ui.AddErgIntervalView;
import com.syvilio.oxbump.ergs.ui.DatePickerFragment;
import com.syvilio.oxbump.ergs.ui.DatePickerListener;
import com.syvilio.oxbump.ergs.ui.IntervalBinder;
import com.syvilio.oxbump.ergs.ui.TimePickerDialog;
import com.syvilio.oxbump.fragments.CustomStackable;
import com.syvilio.oxbump.utils.FormatterUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hosting activity must implement Listener; onAttach throws IllegalArgumentException
 * otherwise.
 */
public class AddErgSetFragment extends Fragment
		implements DatePickerListener, CompoundButton.OnCheckedChangeListener,
		AddErgIntervalView.OnActionListener,
		AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemLongClickListener, CustomStackable, TimePickerDialog.Listener {

	public static final String TAG = AddErgSetFragment.class.getSimpleName();
	public static final String EXTRA_INTERVALS = "intervals";
	public static final int LOADER_SET = 0;

	/**
	 * Reference codes that a TimePickerDialog carries back to onTimePicked, telling it which field
	 * the picked time belongs to; the interval codes go to the add-interval form, the set codes to
	 * the header fields.
	 */
	public static final int REF_INTERVAL_TIME = 0;
	public static final int REF_SET_TOTAL = 1;
	public static final int REF_INTERVAL_SPLIT = 2;
	public static final int REF_SET_AV_SPLIT = 3;

	private Date date;
	private ListView intervalListView;
	private TextView dateField, totalDistanceField, averageStrokeField, totalTimeField,
			averageSplitField, notesField;
	private SourceBinderAdapter adapter;
	private IntervalListSource source;
	private AddErgIntervalView addIntervalView;
	/**
	 * Working list of the set's intervals in display order; it is saved across recreation and is
	 * the source of the totals and of the adapter's rows.
	 */
	private final ArrayList<ErgInterval> intervalsList = new ArrayList<ErgInterval>();
	private Listener listener;
	private static final int LOADER_INTERVALS = 1;
	private static final String EXTRA_MANUAL_TOTALS = "manualTotals";
	private ViewCoverHelper addIntervalCoverHelper;
	/**
	 * Held as Time objects next to the displayed labels, because buildErgSet reads these fields
	 * and never parses the label text.
	 */
	private Time totalTime = new Time();
	private Time averageSplit = new Time();
	/**
	 * True means the total fields are editable and not recomputed from intervals;
	 * onActivityCreated replaces this with the saved value, or with true when there is no saved
	 * state.
	 */
	private boolean manualTotals = false;


	/**
	 * Creates the fragment in edit mode: getSetId reads this id back, while no arguments means a
	 * new set.
	 */
	public static AddErgSetFragment edit(int setId) {
		Bundle args = new Bundle();
		args.putInt("setId", setId);

		AddErgSetFragment fragment = new AddErgSetFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_set, container, false);

		intervalListView = (ListView) view.findViewById(R.id.list_intervals);
		// The set form is added as a list header and the add-interval hint as a selectable footer,
		// so the whole screen scrolls as one list and the click handlers tell the rows apart by
		// position.
		View header = inflater.inflate(R.layout.view_add_erg_set, intervalListView, false);
		View footer = inflater.inflate(R.layout.view_add_interval_hint, intervalListView, false);

		intervalListView.addHeaderView(header);
		intervalListView.addFooterView(footer, null, true);
		intervalListView.setOnItemClickListener(this);
		intervalListView.setOnItemLongClickListener(this);

		dateField = (TextView) view.findViewById(R.id.erg_pick_date);
		dateField.setOnClickListener(dateButtonListener);

		totalDistanceField = (TextView) view.findViewById(R.id.erg_distance);
		averageStrokeField = (TextView) view.findViewById(R.id.erg_rate);

		totalTimeField = (TextView) view.findViewById(R.id.erg_time);
		totalTimeField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tagged so onTimePicked writes the set's total time.
				onRequestTime(REF_SET_TOTAL);
			}
		});

		averageSplitField = (TextView) view.findViewById(R.id.erg_split);
		averageSplitField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRequestTime(REF_SET_AV_SPLIT);
			}
		});

		notesField = (TextView) view.findViewById(R.id.erg_notes);

		addIntervalView = (AddErgIntervalView)view.findViewById(R.id.erg_add_interval);
		addIntervalView.setActionListener(this);
		addIntervalCoverHelper = new ViewCoverHelper(view.findViewById(R.id.erg_add_interval_cover));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		// Restored before the source and adapter are built, so restored intervals appear in the
		// first layout.
		manualTotals = retrieveSavedManualTotalsPreference(savedInstanceState);
		intervalsList.addAll(retrieveSavedIntervals(savedInstanceState));

		source = new IntervalListSource(intervalsList);
		adapter = new SourceBinderAdapter<ErgInterval>(source, new IntervalBinder(getActivity()));

		// The total fields are editable only in manual mode; in automatic mode they are filled
		// from the intervals instead.
		enableTotals(manualTotals);

		if (!manualTotals) {
			calculateTotals();
		}

		intervalListView.setAdapter(adapter);

		// Both loaders only run in edit mode. The database's intervals are loaded only when none
		// were restored from saved state, so restored ones are not joined by the same rows again.
		if (getSetId() != -1) {
			loadSetData();
			if (intervalsList.isEmpty())
				loadIntervalsFromSet();
		}
	}

	/**
	 * Defaults to manual totals when nothing was saved, as on a first opening.
	 */
	private static boolean retrieveSavedManualTotalsPreference(Bundle savedInstanceState) {
		return savedInstanceState != null && savedInstanceState.containsKey(EXTRA_MANUAL_TOTALS)
			? savedInstanceState.getBoolean(EXTRA_MANUAL_TOTALS)
			: true;
	}

	private static List<ErgInterval> retrieveSavedIntervals(Bundle savedInstanceState) {
		final List<ErgInterval> previousIntervals;

		if (savedInstanceState != null) {
			previousIntervals = savedInstanceState.getParcelableArrayList(EXTRA_INTERVALS);
		} else {
			previousIntervals = new ArrayList<ErgInterval>();
		}

		return previousIntervals;
	}

	private void loadSetData() {
		getLoaderManager().initLoader(LOADER_SET, null, this);
	}

	/**
	 * Returns -1 for add mode; onOptionsItemSelected uses it to choose saveSet or updateSet, and
	 * onActivityCreated uses it to skip loading.
	 */
	private int getSetId() {
		return getArguments() != null ? getArguments().getInt("setId", -1) : -1;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList(EXTRA_INTERVALS, intervalsList);
		outState.putBoolean(EXTRA_MANUAL_TOTALS, manualTotals);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof Listener)) {
			throw new IllegalArgumentException("Activity should implement AddErgSetFragment.Listener");
		}
		listener = (Listener)activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_add_erg_set, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_calculate_totals);
		menuItem.setIcon(manualTotals ? R.drawable.ic_action_equals : R.drawable.ic_action_not_equals);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;

		if (item.getItemId() == R.id.menu_add_set) {
			// buildErgSet runs once for validation and again for the save, so what is saved is a
			// fresh build from the same fields.
			if (ErgSet.isValidSet(buildErgSet())) {
				if (getSetId() == -1) {
					listener.saveSet(buildErgSet());
				} else {
					listener.updateSet(getSetId(), buildErgSet());
				}
			} else {
				failSetAddition(R.string.error_set_build);
			}

			success = true;
		} else if (item.getItemId() == R.id.menu_calculate_totals) {
			// Flips the mode and invalidates the options menu, so onCreateOptionsMenu picks the
			// icon that matches the new mode.
			manualTotals = !manualTotals;

			enableTotals(manualTotals);
			getActivity().invalidateOptionsMenu();

			success = true;
		} else {
			success = super.onOptionsItemSelected(item);
		}

		return success;
	}

	private void failSetAddition(int stringResId) {
		Toast.makeText(getActivity(), stringResId, Toast.LENGTH_SHORT).show();
	}

	private ErgSet buildErgSet() {
		ErgSet record = new ErgSet();
		record.totalDistance = toInteger(totalDistanceField);
		record.date = date;
		record.note = String.valueOf(notesField.getText());
		record.averageSplit = averageSplit;
		record.averageStrokeRate = toInteger(averageStrokeField);
		record.totalTime = totalTime;
		record.addIntervals(intervalsList);

		return record;
	}

	/**
	 * Empty text counts as 0; text that is not a whole number makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private static Integer toInteger(TextView textView) {
		return TextUtils.isEmpty(textView.getText())
				? 0
				: Integer.valueOf(String.valueOf(textView.getText()));
	}

	@Override
	public void onDatePicked(Date date) {
		this.date = date;
		dateField.setText(new SimpleDateFormat("dd-MMM-yy").format(date));
	}

	/**
	 * Sums distance, time, split and stroke rate over all intervals, then averages split and rate
	 * by the interval count, using float division truncated to int. Example: splits of 110000 and
	 * 114000 ms sum to 224000, and 224000 / 2 gives 112000 ms. With no intervals, 0f / 0 is NaN,
	 * which the int cast turns into 0.
	 */
	private void calculateTotals() {
		int distance = 0;
		int time = 0;
		int split = 0;
		int strokeRate = 0;

		for (ErgInterval interval : intervalsList) {
			distance += interval.getDistance();
			time += interval.getTime().getMillis();
			split += interval.getSplit().getMillis();
			strokeRate += interval.getStrokeRate();
		}

		final int setSplit = (int) (((float)split) / intervalsList.size());
		final int setStrokeRate = (int) (((float)strokeRate) / intervalsList.size());

		// Stored as Time too, so a later save uses the computed values and not only the displayed
		// text.
		totalTime = Time.fromMillis(time);
		averageSplit = Time.fromMillis(setSplit);

		totalDistanceField.setText(String.valueOf(distance));
		totalTimeField.setText(FormatterUtils.formatTime(time));
		averageStrokeField.setText(String.valueOf(setStrokeRate));
		averageSplitField.setText(FormatterUtils.formatTime(setSplit));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		manualTotals = !manualTotals;
		enableTotals(isChecked);
	}

	private void enableTotals(boolean enabled) {
		totalDistanceField.setEnabled(enabled);
		totalTimeField.setEnabled(enabled);
		averageSplitField.setEnabled(enabled);
		averageStrokeField.setEnabled(enabled);
	}

	@Override
	public void onSubmitInterval(ErgInterval ergInterval) {
		intervalsList.add(ergInterval);
		refreshAdapter();

		if (!manualTotals) {
			calculateTotals();
		}

		addIntervalCoverHelper.onCoverViewItemSelected();
	}

	@Override
	public void onRequestTime(int reference) {
		new TimePickerDialog()
				.setReference(reference)
				.setListener(this)
				.show(getFragmentManager(), "time_picker");
	}

	/**
	 * Rebuilds the source from intervalsList on every change, so the adapter's data matches the
	 * working list before notifyDataSetChanged redraws it.
	 */
	private void refreshAdapter() {
		source.clear();
		source.addAll(intervalsList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the footer reacts to a plain tap: the add-interval form is cleared before the cover
		// helper handles the selection.
		if (isFooterView(parent, position)) {
			addIntervalView.clear();
			addIntervalCoverHelper.onCoverViewItemSelected();
		}
	}

	/**
	 * We know that it is a footer view because the footer will always be the last item in the list.
	 * @param parent the containing adapter view
	 * @param position the requested item position
	 * @return true if it is a footer view, false otherwise
	 */
	private boolean isFooterView(AdapterView<?> parent, int position) {
		// getCount counts the header and footer views along with the adapter's rows, so the last
		// position is the footer.
		return position == (parent.getCount() - 1);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Both queries are filtered by the set id from the arguments: the set by its _id, the
		// intervals by their ownerset column. Any other loader id returns null.
		return id == LOADER_SET
			? new CursorLoader(getActivity(), ErgProvider.Set.URI, null, "_id= ?", new String[] { String.valueOf(getSetId()) }, null)
			: id == LOADER_INTERVALS
				? new CursorLoader(getActivity(), ErgProvider.Intervals.URI, null, "ownerset= ?", new String[] { String.valueOf(getSetId()) }, null)
				: null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// If the set query returns no row, the form is left as it is.
		if (loader.getId() == LOADER_SET) {
			if (cursor.moveToFirst()) {
				ErgSet set = ErgSet.fromCursorRow(cursor);
				bindSetDetails(set);
			}
		} else if (loader.getId() == LOADER_INTERVALS) {
			// A fresh cursor sits before the first row, so moveToNext visits every row; the loaded
			// intervals are appended to intervalsList.
			while (cursor.moveToNext()) {
				intervalsList.add(ErgInterval.fromCursor(cursor));
			}

			refreshAdapter();
		}
	}

	private void loadIntervalsFromSet() {
		getLoaderManager().initLoader(LOADER_INTERVALS, null, this);
	}

	private void bindSetDetails(ErgSet set) {
		// The stored split and stroke rate are restored too, so a save after editing keeps them.
		totalTime = set.getTotalTime();
		averageSplit = set.getAverageSplit();
		date = set.date;

		dateField.setText(set.getFormattedDate());
		totalDistanceField.setText(String.valueOf(set.getTotalDistance()));
		averageStrokeField.setText(String.valueOf(set.getAverageStrokeRate()));
		totalTimeField.setText(FormatterUtils.formatTime(set.getTotalTime()));
		averageSplitField.setText(FormatterUtils.formatTime(set.getAverageSplit()));
		notesField.setText(set.getNote());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean isHandled = false;

		if (!isFooterView(parent, position) && !isHeaderView(position)) {
			// the set header takes list position 0 and the intervals title position 1
			intervalsList.remove(position - 2);
			refreshAdapter();

			if (!manualTotals) {
				calculateTotals();
			}

			isHandled = true;
		}

		return isHandled;
	}

	/**
	 * Positions 0 and 1 are the rows above the intervals, which is why onItemLongClick subtracts 2
	 * to get the list index.
	 */
	private boolean isHeaderView(int position) {
		return position <= 1;
	}

	private final View.OnClickListener dateButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DatePickerFragment datePickerFragment = new DatePickerFragment();
			datePickerFragment.setListener(AddErgSetFragment.this);
			datePickerFragment.show(getFragmentManager(), "datepicker");
		}
	};

	@Override
	public boolean onBackPressed() {
		// The cover helper gets Back first, and its result tells the caller whether Back was
		// consumed.
		return addIntervalCoverHelper.onBackPressed();
	}

	@Override
	public void onTimePicked(int reference, Time time) {
		// Interval codes fill the add-interval form, while set codes update both the stored Time
		// and its label; unknown codes are ignored.
		switch (reference) {
			case REF_INTERVAL_TIME:
				addIntervalView.setTime(time);
				break;
			case REF_INTERVAL_SPLIT:
				addIntervalView.setSplit(time);
				break;
			case REF_SET_AV_SPLIT:
				averageSplit = time;
				averageSplitField.setText(FormatterUtils.formatTime(time));
				break;
			case REF_SET_TOTAL:
				totalTime = time;
				totalTimeField.setText(FormatterUtils.formatTime(time));
				break;
		}
	}

	/**
	 * Implemented by the host activity: saveSet receives a new set, and updateSet receives the
	 * edited set together with its id.
	 */
	public interface Listener {
		void saveSet(ErgSet set);
		void updateSet(int setId, ErgSet set);
	}
}
