/*
 * Shows one of four historical bump charts, chosen by the integer stored under TYPE in the
 * fragment arguments. That type picks both the subtitle resource and a file-name pattern, and
 * HistoricalBumpLoader uses the pattern to select asset files and build a HistoricalBumps off the
 * main thread. The result goes to the BumpsView, and a failure shows a toast instead. Tapping a
 * boat in the chart fades its name label in or out. The key overlay is toggled from the menu and
 * by the back button.
 */
package com.syvilio.oxbump.bumps;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.utils.AnimationFactory;
import com.jalnovia.utils.ViewCoverHelper;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.bumps.data.Boat;
import com.syvilio.oxbump.bumps.data.BumpsFactory;
import com.syvilio.oxbump.bumps.data.HistoricalBumps;
import com.syvilio.oxbump.bumps.ui.BumpsView;
import com.syvilio.oxbump.fragments.CustomStackable;
import com.syvilio.oxbump.fragments.TitledItem;

import java.util.ArrayList;
import java.util.List;

public class HistoricalBumpsFragment extends Fragment implements TitledItem,
        LoaderManager.LoaderCallbacks<HistoricalBumps>, CustomStackable, BumpsView.OnBoatSelectedListener {

    /**
     * The four type constants run from 0 to 3 and are the only values that getFileFilter and
     * getSubtitle map to resources.
     */
    public static final int BUMPS_MENS_FIRST = 0;

    public static final int BUMPS_WOMENS_FIRST = 1;

    public static final int BUMPS_MENS_SECOND = 2;

    public static final int BUMPS_WOMENS_SECOND = 3;

    public static final String TAG = HistoricalBumpsFragment.class.getSimpleName();

    public static final String TYPE = "historical_type";

    private BumpsView mBumpsView;

    private ProgressBar mProgressBar;

    /**
     * Wraps the key view from the activity's layout, so it stays null until onActivityCreated
     * runs.
     */
    private ViewCoverHelper mViewCoverHelper;

    private ViewCoverHelper mSelectedCoverHelper;

    private TextView mSelectedBoatView;

    /**
     * Keeping the type in the arguments Bundle rather than a field means Android restores it when
     * it recreates the fragment.
     */
    public static HistoricalBumpsFragment get(final int type) {
        final HistoricalBumpsFragment fragment = new HistoricalBumpsFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_history_bumps, container, false);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);

        mBumpsView = (BumpsView) view.findViewById(R.id.history_bumps_view);
        mBumpsView.setOnBoatSelectedListener(this);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        mSelectedBoatView = (TextView)view.findViewById(R.id.live_bumps_selected_label);
        mSelectedCoverHelper = new ViewCoverHelper(mSelectedBoatView);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The key view belongs to the activity's layout, not this fragment's, so it is looked up
        // here once the activity exists.
        final View keyView = getActivity().findViewById(R.id.bumps_key_view);
        mViewCoverHelper = new ViewCoverHelper(keyView);

        // Styles the container of the fragment at R.id.frame, where SecondaryActivity adds it. The
        // padding is cleared in a posted runnable so it runs after the background drawable has
        // applied its own padding.
        final View cardView = getFragmentManager().findFragmentById(R.id.frame).getView();
        cardView.setBackgroundResource(R.drawable.card_background);
        cardView.post(new Runnable() {
            @Override
            public void run() {
                cardView.setPadding(0,0,0,0);
            }
        });

        // setup loaders
        getLoaderManager().initLoader(0, null, this).forceLoad();
        // The forceLoad call above is what starts the work: HistoricalBumpLoader does not override
        // onStartLoading, so initLoader alone would not run loadInBackground. The bar is hidden
        // again in onLoadFinished on both success and failure.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The live bumps page uses the same menu resource, so the booklet and refresh items are
        // hidden here, and the null checks allow the resource to lack them.
        inflater.inflate(R.menu.fragment_bumps, menu);
        MenuItem bookletItem = menu.findItem(R.id.action_live_booklet);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);

        // doesn't exist on this page
        if (bookletItem != null) {
            bookletItem.setVisible(false);

        }

        if (refreshItem != null) {
            refreshItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the key item is handled here, and the cover helper's result is returned. Every
        // other item goes to the superclass.
        if (item.getItemId() == R.id.action_blades_key) {
            return mViewCoverHelper.onCoverViewItemSelected();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * String.matches must match the whole name, not just part of it. Names keep the order of the
     * input array, and the result is an empty list when nothing matches.
     */
    private static List<String> filter(final String[] fileArray, final String regexFilter) {
        final List<String> fileList = new ArrayList<String>();

        for (String file : fileArray) {
            if (file.matches(regexFilter)) {
                fileList.add(file);
            }
        }

        return fileList;
    }

    /**
     * Turns a type constant into the string resource holding its file-name pattern, in which * is
     * a wildcard expanded by the loader.
     */
    private String getFileFilter(final int type) {
        final int resId;

        switch (type) {

            case BUMPS_MENS_FIRST:
                resId = R.string.historical_bump_filter_first_mens;
                break;

            case BUMPS_WOMENS_FIRST:
                resId = R.string.historical_bump_filter_first_womens;
                break;

            case BUMPS_MENS_SECOND:
                resId = R.string.historical_bump_filter_second_mens;
                break;

            case BUMPS_WOMENS_SECOND:
                resId = R.string.historical_bump_filter_second_womens;
                break;

            default:
                resId = 0;
        }

        return getString(resId);
    }

    @Override
    public int getTitle() {
        return R.string.title_historical_bumps;
    }

    @Override
    public int getSubtitle() {
        int subtitleRes = 0;

        // Any type other than the four constants leaves the subtitle as 0.
        switch (getArguments().getInt(TYPE)) {
            case BUMPS_MENS_FIRST:
                subtitleRes =  R.string.historical_label_first_mens;
                break;

            case BUMPS_WOMENS_FIRST:
                subtitleRes =  R.string.historical_label_first_womens;
                break;

            case BUMPS_MENS_SECOND:
                subtitleRes =  R.string.historical_label_second_mens;
                break;

            case BUMPS_WOMENS_SECOND:
                subtitleRes =  R.string.historical_label_second_womens;
                break;
        }

        return subtitleRes;
    }

    @Override
    public Loader<HistoricalBumps> onCreateLoader(final int id, final Bundle bundle) {
        // The type is read from the arguments set in get, so a fragment made without get would
        // fail here.
        final String fileFilter = getFileFilter(getArguments().getInt(TYPE));
        return new HistoricalBumpLoader(getActivity(), fileFilter);
    }

    @Override
    public void onLoadFinished(final Loader<HistoricalBumps> loader, final HistoricalBumps bumps) {

        // A null result means the loader caught an exception, so the previous chart, if any, stays
        // in the view.
        if (bumps != null) {
            mBumpsView.setBumps(bumps);
        } else {
            Toast.makeText(getActivity(), R.string.failed_bump_parse, Toast.LENGTH_LONG).show();
        }

        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(final Loader<HistoricalBumps> loader) { /* Ignored */ }

    @Override
    public boolean onBackPressed() {
        // Back presses are passed only to the key overlay, and its answer goes to the
        // CustomStackable caller.
        return mViewCoverHelper.onBackPressed();
    }

    @Override
    public void onBoatSelected(BumpsView bumpsView, Boat boat) {
        // The name is changed only for a real boat, so on deselection the label keeps its last
        // name while it fades out.
        if (boat != null) {
            mSelectedBoatView.setText(boat.getName());
        }

        if (boat == null) {
            AnimationFactory.fadeScaleOut(mSelectedBoatView, View.INVISIBLE);
        } else {
            // Fading in only from INVISIBLE means that picking another boat while the label shows
            // just swaps the text and does not restart the animation.
            if (mSelectedBoatView.getVisibility() == View.INVISIBLE) {
                AnimationFactory.fadeScaleIn(mSelectedBoatView);
            }
        }
    }

    /**
     * As a static nested class, the loader holds no reference to the fragment. It gets its filter
     * through the constructor and calls the static filter method.
     */
    public static final class HistoricalBumpLoader extends AsyncTaskLoader<HistoricalBumps> {

        private final String mFileFilter;

        public HistoricalBumpLoader(final Context context, final String fileFilter) {
            super(context);
            mFileFilter = fileFilter;
        }

        @Override
        public HistoricalBumps loadInBackground() {
            final AssetManager manager = getContext().getAssets();
            HistoricalBumps bumps;

            try {
                // Each * becomes a run of exactly four digits. For example, a pattern abc* becomes
                // abc\d{4}, which matches abc1234 but not abc123 or abc12345.
                final String regexFilter = mFileFilter.replace("*", "\\d{4}");
                // AssetManager.list("") returns only the names at the top level of the assets
                // folder, so files in subfolders are never considered.
                final List<String> filteredFiles = filter(manager.list(""), regexFilter);
                bumps = BumpsFactory.fromFiles(manager, filteredFiles);

            } catch (Exception e) {
                // An exception from listing the assets or from BumpsFactory becomes null, which
                // onLoadFinished reports with a toast.
                bumps = null;
                e.printStackTrace();
            }

            return bumps;
        }
    }

}
