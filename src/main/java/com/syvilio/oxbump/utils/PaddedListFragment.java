/*
 * A ListFragment whose default list gets the space_margin padding on all four sides.
 */
package com.syvilio.oxbump.utils;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvilio.oxbump.R;

public class PaddedListFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        int padding = (int) getResources().getDimension(R.dimen.space_margin);

        // android.R.id.list is the id of the list view that the ListFragment creates.
        ListView list = (ListView) v.findViewById(android.R.id.list);
        list.setPadding(padding, padding, padding, padding);
        // With clipping turned off, rows scroll through the padding instead of being cut off at
        // its edge.
        list.setClipToPadding(false);

        return v;
    }

}
