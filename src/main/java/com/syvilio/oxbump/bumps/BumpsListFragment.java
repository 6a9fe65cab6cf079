/*
 * Fills a padded list from the R.array.bumps string array and, on a tap, opens SecondaryActivity
 * with extras that say which kind of chart to show.
 */
package com.syvilio.oxbump.bumps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvilio.oxbump.R;
import com.syvilio.oxbump.SecondaryActivity;
import com.syvilio.oxbump.utils.PaddedListFragment;

/**
 * Menu of bumps charts taken from R.array.bumps: live bumps first, then the four historical
 * divisions in HistoricalBumpsFragment's BUMPS_ order.
 */
public class BumpsListFragment extends PaddedListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.bumps, android.R.layout.simple_list_item_1);

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), SecondaryActivity.class);
        // Row 0 opens live bumps; any other row n sends historical type n - 1, so row 3 sends type
        // 2, and the array's order must stay in step with HistoricalBumpsFragment's BUMPS_
        // constants.
        if (position == 0) {
            intent.putExtra(SecondaryActivity.EXTRA_TYPE, SecondaryActivity.LIVE_BUMPS);
        } else {
            intent.putExtra(SecondaryActivity.EXTRA_TYPE, SecondaryActivity.HISTORICAL_BUMPS);
            intent.putExtra(HistoricalBumpsFragment.TYPE, position - 1);
        }
        startActivity(intent);
    }
}
