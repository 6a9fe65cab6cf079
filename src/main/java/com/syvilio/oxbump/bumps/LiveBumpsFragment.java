/*
 * Shows live men's and women's bump charts fetched over the network with Volley. Loading is a
 * chain: a metadata request gives a subtitle and a counter for each side. A side's data is
 * requested only when its counter is higher than the last one shown, and the new counter is
 * committed only after that side's response parses. Selecting a boat in one chart sets the same
 * selection on the other, and the selected name fades in a shared label. Menu items toggle a key
 * overlay and a booklet web page, or re-run the metadata request, and back presses close those
 * overlays.
 */
package com.syvilio.oxbump.bumps;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnovia.utils.AnimationFactory;
import com.jalnovia.utils.ViewCoverHelper;
import com.syvilio.oxbump.BumpApp;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.bumps.data.Boat;
import com.syvilio.oxbump.bumps.data.Bumps;
import com.syvilio.oxbump.bumps.data.BumpsFactory;
import com.syvilio.oxbump.bumps.ui.BumpsView;
import com.syvilio.oxbump.fragments.CustomStackable;
import com.syvilio.oxbump.fragments.RefreshableFragment;
import com.syvilio.oxbump.fragments.TitledItem;
import com.syvilio.oxbump.utils.RequestFactory;

public class LiveBumpsFragment extends RefreshableFragment implements TitledItem, BumpsView.OnBoatSelectedListener, CustomStackable {

    public static final String TAG = LiveBumpsFragment.class.getSimpleName();

    private BumpsView mMensBumpsView;

    private BumpsView mWomensBumpsView;

    private TextView mSelectedBoatView;

    private View loadingSpinner;

    private ViewCoverHelper mViewCoverHelper;

    private ViewCoverHelper bookletCoverHelper;

    /**
     * The current counters hold the counter of the data now shown on each side. They start at -1,
     * so any counter the metadata can carry, being made only of digits, counts as newer on the
     * first load.
     */
    private int menCurrentCounter = -1;

    private int womenCurrentCounter = -1;

    /**
     * The temp counters hold the counter of a side's request that is still pending, and are copied
     * into the current counters only when that response parses.
     */
    private int menTempCounter = -1;

    private int womenTempCounter = -1;

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.fragment_live_bumps, null);

        setHasOptionsMenu(true);
        mMensBumpsView = (BumpsView)view.findViewById(R.id.mens_bumps_view);
        mWomensBumpsView = (BumpsView)view.findViewById(R.id.womens_bumps_view);
        mMensBumpsView.setOnBoatSelectedListener(this);
        mWomensBumpsView.setOnBoatSelectedListener(this);
        mSelectedBoatView = (TextView)view.findViewById(R.id.live_bumps_selected_label);

        loadingSpinner = view.findViewById(R.id.fragment_loading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The logo is set only when the BumpApp.isCamBump flag is on.
        if (BumpApp.isCamBump) {
            setLogo();
        }

        // add view hook after the fragment is created
        View keyView = getActivity().findViewById(R.id.bumps_key_view);
        mViewCoverHelper = new ViewCoverHelper(keyView);

        loadBookletView();

        final View cardView = getFragmentManager().findFragmentById(R.id.frame).getView();
        cardView.setBackgroundResource(R.drawable.card_background);
        cardView.post(new Runnable() {
            @Override
            public void run() {
                cardView.setPadding(0,0,0,0);
            }
        });

        // Starts the chain: metadata first, then the men's and women's data only as the counters
        // call for.
        loadNewMetadata();
    }

    private void loadNewMetadata() {
        // The fragment is passed to RequestFactory as the last argument, and onDetach cancels
        // requests by that same object.
        StringRequest liveMetadataRequest = RequestFactory.createStringRequest(
                getString(R.string.url_live_data),
                metadataListener,
                mErrorListener,
                this
        );
        getRequestQueue().add(liveMetadataRequest);
    }

    private void loadBookletView() {
        // add view hook after the fragment is created
        View bookletView = getActivity().findViewById(R.id.bumps_booklet_view);
        // Like the key view, the booklet view is found in the activity's layout, so this too must
        // run after the activity is created.
        bookletCoverHelper = new ViewCoverHelper(bookletView);

        WebView bookletWebView = (WebView)getActivity().findViewById(R.id.bumps_booklet_webview);
        // The booklet page starts loading when the fragment starts, not when the booklet cover is
        // first opened.
        bookletWebView.loadUrl(getString(R.string.url_booklet));

        // set webview background to transparent
        bookletWebView.setBackgroundColor(0);
    }

    private void setLogo() {
        ActionBar ab = getActivity().getActionBar();
        ab.setDisplayUseLogoEnabled(true);
        ab.setLogo(R.drawable.cam_fm_logo);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels queued requests tagged with this fragment, so their listeners, which call
        // getActivity, do not run after detach.
        getRequestQueue().cancelAll(this);
    }

    @Override
    public void refreshDataRequested(RequestQueue requestQueue) {

    }

    @Override
    public int getTitle() {
        return R.string.title_live_bumps;
    }

    @Override
    public int getSubtitle() {
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Unlike the historical page, this page keeps the booklet and refresh items visible.
        inflater.inflate(R.menu.fragment_bumps, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;
        if (item.getItemId() == R.id.action_blades_key) {
            handled = mViewCoverHelper.onCoverViewItemSelected();
        } else if (item.getItemId() == R.id.action_live_booklet) {
            handled = bookletCoverHelper.onCoverViewItemSelected();
        } else {
            // Refresh re-requests only the metadata. The data requests follow only if the counters
            // have gone up, and the item still falls through to the superclass.
            if (item.getItemId() == R.id.action_refresh) {
                loadNewMetadata();
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onBackPressed() {
        // Because || short-circuits, the booklet overlay is asked only when the key overlay did
        // not handle the press.
        return mViewCoverHelper.onBackPressed() || bookletCoverHelper.onBackPressed();
    }

    @Override
    public void onBoatSelected(BumpsView bumpsView, Boat boat) {
        if (boat != null) {
            mSelectedBoatView.setText(boat.getName());
        }

        // This runs for a null boat too, so clearing the selection in one chart also clears it in
        // the other.
        setOtherBumpView(bumpsView, boat);

        if (boat == null) {
            AnimationFactory.fadeScaleOut(mSelectedBoatView, View.INVISIBLE);
        } else {
            if (mSelectedBoatView.getVisibility() == View.INVISIBLE) {
                AnimationFactory.fadeScaleIn(mSelectedBoatView);
            }
        }
    }

    private void setOtherBumpView(BumpsView bumpsView, Boat boat) {
        // The two views are compared by reference to pick the chart that did not raise the event.
        if (bumpsView == mMensBumpsView) {
            mWomensBumpsView.setSelectedBoat(boat, false);
        }
        else {
            mMensBumpsView.setSelectedBoat(boat, false);
        }
    }

    // volley callback for metadata
    private Response.Listener<String> metadataListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // The metadata format used here is: line 0 is the subtitle, and lines 3 and 4 are the
            // men's and women's counters. A response with fewer than five lines, or a counter that
            // is not a number, is left unread.
            String[] metadata = response.split("\n");

            if (metadata.length > 4 && metadata[3].matches("\\d+") && metadata[4].matches("\\d+")) {
                getActivity().getActionBar().setSubtitle(metadata[0]);

                // check if we need to get new men's data
                int menCounter = Integer.valueOf(metadata[3]);
                // The temp counter is set before the request is queued, so the listener commits
                // the counter that triggered that request.
                if (isMenDataStale(menCounter)){
                    menTempCounter = menCounter;
                    StringRequest liveMensRequest = RequestFactory.createStringRequest(
                            getString(R.string.url_live_mens),
                            mMensListener,
                            mErrorListener,
                            LiveBumpsFragment.this
                    );
                    getRequestQueue().add(liveMensRequest);
                }

                // check if we need to get new women's data
                int womenCounter = Integer.valueOf(metadata[4]);
                if (isWomenDataStale(womenCounter)) {
                    womenTempCounter = womenCounter;
                    StringRequest liveWomensRequest = RequestFactory.createStringRequest(
                            getString(R.string.url_live_womens),
                            mWomensListener,
                            mErrorListener,
                            LiveBumpsFragment.this
                    );
                    getRequestQueue().add(liveWomensRequest);
                }

                // The current counters change only in the data listeners, which run after this
                // method returns. So this check repeats the two above, and the toast shows only
                // when neither side was fetched.
                if (!isMenDataStale(menCounter) && !isWomenDataStale(womenCounter)) {
                    Toast.makeText(getActivity(), R.string.no_new_data, Toast.LENGTH_SHORT).show();
                }
            }
        }

        private boolean isMenDataStale(int menCounter) {
            // The comparison is strict, so an equal counter counts as up to date and causes no new
            // request.
            return menCounter > menCurrentCounter;
        }

        private boolean isWomenDataStale(int womenCounter) {
            return womenCounter > womenCurrentCounter;
        }

    };

    // volley callbacks for men's data
    private Response.Listener<String> mMensListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                final Bumps mensBumps = BumpsFactory.fromString(response);
                mMensBumpsView.setBumps(mensBumps);
                // The spinner is hidden by the first successful parse on either side. It is not
                // hidden on a parse failure or a network error.
                loadingSpinner.setVisibility(View.GONE);
                // The counter is committed only here, after setBumps succeeds.
                menCurrentCounter = menTempCounter;
            } catch (Exception e){
                e.printStackTrace();
                // The current counter is left unchanged, so the same counter still counts as stale
                // on the next refresh and the side is fetched again.
                Toast.makeText(getActivity(), R.string.failed_bump_parse, Toast.LENGTH_LONG).show();
            }
        }

    };

    // volley callbacks for women's data
    private Response.Listener<String> mWomensListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                final Bumps womensBumps = BumpsFactory.fromString(response);
                mWomensBumpsView.setBumps(womensBumps);
                loadingSpinner.setVisibility(View.GONE);
                // This mirrors the men's listener: the women's counter advances only after a
                // successful parse.
                womenCurrentCounter = womenTempCounter;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.failed_bump_parse, Toast.LENGTH_LONG).show();
            }
        }

    };

    // volley error callback for the requests
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Errors are only logged. The current counters are unchanged by a failed request, so
            // the next refresh tries again.
            error.printStackTrace();
        }

    };

}
