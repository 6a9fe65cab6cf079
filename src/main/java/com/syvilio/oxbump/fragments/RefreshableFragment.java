/*
 * A fragment base that registers itself with its host activity's CanMarshallData registry while
 * attached, so it can be asked to refresh data, and borrows that activity's Volley request queue
 * and image loader. A host that lacks CanMarshallData is only logged; the fragment still attaches,
 * just unregistered.
 */
package com.syvilio.oxbump.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.syvilio.oxbump.networking.CanMarshallData;
import com.syvilio.oxbump.networking.CanRefreshData;

public class RefreshableFragment extends Fragment implements CanRefreshData {

    private boolean mShouldRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException when the host does not implement CanMarshallData, and
        // the catch lets attachment go on without registration.
        try {
            ((CanMarshallData) activity).addRefreshableData(this);
        } catch (ClassCastException e) {
            Log.w(this.getClass().getName(), "Activity didn't implement CanMarshallData...");
        }
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach so that getActivity still returns the host to unregister
        // from.
        try {
            ((CanMarshallData) getActivity()).removeRefreshableData(this);
        } catch (ClassCastException e) {
            Log.w(this.getClass().getName(), "Activity didn't implement CanMarshallData...");
        }

        super.onDetach();
    }

    @Override
    public boolean shouldRefreshData() {
        return true;
    }

    @Override
    public void refreshDataRequested(RequestQueue requestQueue) {

    }

    /**
     * Both getters need an attached host that implements CanMarshallData; otherwise the cast
     * throws or getActivity returns null.
     */
    public RequestQueue getRequestQueue() {
        return ((CanMarshallData) getActivity()).getRequestQueue();
    }

    public ImageLoader getImageLoader(boolean cache) {
        return ((CanMarshallData) getActivity()).getImageLoader(cache);
    }
}
