/*
 * Shows one erg set: a header with its date, distance and stroke rate, total time, average split
 * and notes, above a list of the set's intervals loaded from the content provider. The set travels
 * in the fragment's arguments, put there by view() and read back by getSet() whenever it is
 * needed. onCreateView builds the list and header views. onActivityCreated then wires an adapter
 * over a cursor source that starts empty and starts the loader, whose callbacks swap the cursor in
 * and out. The edit menu action hands the set back to the host activity through Listener.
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovia.utils.Binder;
import com.jalnovia.utils.SourceBinderAdapter;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.ergs.data.ErgInterval;
import com.syvilio.oxbump.ergs.data.ErgProvider;
import com.syvilio.oxbump.ergs.data.ErgSet;
import com.syvilio.oxbump.ergs.data.IntervalCursorSource;
import com.syvilio.oxbump.ergs.ui.IntervalBinder;
import com.syvilio.oxbump.utils.FormatterUtils;

public class ViewErgSetFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Selection for the interval query; its single placeholder is filled with the set's id in
     * onCreateLoader, so only rows whose owner column matches that id come back.
     */
    private static final String WHERE_CLAUSE = ErgProvider.Intervals.COLUMN_SET + " = ?";

    /**
     * Creates the fragment with the set stored as a Parcelable argument, so the set survives the
     * fragment being recreated; every later read goes through getSet().
     */
    public static ViewErgSetFragment view(ErgSet erg) {
        ViewErgSetFragment fragment = new ViewErgSetFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(SET, erg);
        fragment.setArguments(arguments);
        return fragment;
    }

    private static final String SET = "set";

    private SourceBinderAdapter adapter;
    private IntervalCursorSource cursorSource;
    private ListView listView;
    private TextView dateField;
    private TextView distanceStrokeField;
    private TextView timeField;
    private TextView splitField;
    private TextView notesField;
    private TextView notesTitle;

    public interface Listener {
        public void onEditRequested(ErgSet set);
    }

    /**
     * Assigned only in onAttach, so it stays null when the host does not implement Listener.
     */
    private Listener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is the ListView itself, so the header fields below are looked up in the
        // header view.
        listView = (ListView) inflater.inflate(R.layout.fragment_view_set, container, false);
        // Without this, onCreateOptionsMenu is not called and the edit action never appears.
        setHasOptionsMenu(true);

        // The list is passed as parent only for layout params (attach is false). The view is then
        // added as a header so it scrolls with the intervals, before setAdapter runs in
        // onActivityCreated.
        View headerView = inflater.inflate(R.layout.view_erg_set, listView, false);
        listView.addHeaderView(headerView);

        dateField = (TextView) headerView.findViewById(R.id.erg_date);
        distanceStrokeField = (TextView) headerView.findViewById(R.id.erg_distance_stroke);
        timeField = (TextView) headerView.findViewById(R.id.erg_time);
        splitField = (TextView) headerView.findViewById(R.id.erg_split);
        notesField = (TextView) headerView.findViewById(R.id.erg_notes);
        notesTitle = (TextView) headerView.findViewById(R.id.erg_notes_title);

        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cursor source starts with no cursor, so the list shows only the header until
        // onLoadFinished supplies one.
        Binder<ErgInterval> binder = new IntervalBinder(getActivity());
        cursorSource = new IntervalCursorSource(null);
        adapter = new SourceBinderAdapter<ErgInterval>(cursorSource, binder);
        listView.setAdapter(adapter);

        // Loader id 0 is the only loader here; after a configuration change, initLoader reconnects
        // to the existing loader and redelivers its last cursor instead of querying again.
        getLoaderManager().initLoader(0, null, this);
        // The header is filled from the argument set straight away, independent of the interval
        // query.
        bindSetDetails(getSet());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_view_set, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Only a host that implements Listener hears the request.
                if (listener != null)
                    listener.onEditRequested(getSet());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Fills the header from the set. The notes field and its title are hidden when the note is
     * null or empty, since TextUtils.isEmpty treats both alike.
     */
    private void bindSetDetails(ErgSet erg) {
        dateField.setText(erg.getFormattedDate());
        distanceStrokeField.setText(FormatterUtils.formatDistanceAndStroke(erg));
        timeField.setText(FormatterUtils.formatTime(erg.getTotalTime()));
        splitField.setText(FormatterUtils.formatTime(erg.getAverageSplit()));
        notesField.setText(erg.getNote());

        if (TextUtils.isEmpty(erg.getNote())) {
            notesField.setVisibility(View.GONE);
            notesTitle.setVisibility(View.GONE);
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // ErgSet ids are ints but selection arguments are strings, so a set with id 7 queries with
        // the argument "7".
        String setId = String.valueOf(getSet().getId());
        return new CursorLoader(getActivity(), ErgProvider.Intervals.URI, null, WHERE_CLAUSE, new String[] {setId}, null);
    }

    private ErgSet getSet() {
        return getArguments().getParcelable(SET);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Handing the new cursor to the source and notifying the adapter makes the list re-read
        // its count and rows.
        cursorSource.setCursor(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is releasing its cursor, so the source drops its reference and the list falls
        // back to just the header.
        cursorSource.setCursor(null);
        adapter.notifyDataSetChanged();
    }
}
