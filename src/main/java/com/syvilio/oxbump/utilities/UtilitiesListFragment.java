/*
 * Lists the utility screens from R.array.utilities and opens the one tapped by its position. The
 * meaning of each position depends on BumpApp.isOxBump. When it is true, positions 0–3 open river
 * levels, restrictions, the boat tracker and the erg recorder. When it is false, positions 0–2
 * open river levels, the boat tracker and the erg recorder, and position 3 does nothing. Three of
 * the screens are opened through SecondaryActivity with an EXTRA_TYPE value; the boat tracker
 * opens MapsActivity directly.
 */
package com.syvilio.oxbump.utilities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvilio.oxbump.BumpApp;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.SecondaryActivity;
import com.syvilio.oxbump.boattracker.MapsActivity;
import com.syvilio.oxbump.utils.PaddedListFragment;

public class UtilitiesListFragment extends PaddedListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.utilities, android.R.layout.simple_list_item_1);

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // These case numbers must match the order of the entries in R.array.utilities.
        switch(position){
            case 0:
                startRiverLevels();
                break;

            case 1:
                if(BumpApp.isOxBump){
                    startRestrictions();
                } else {
                    startBoatTracker();
                }
                break;

            case 2:
                if(BumpApp.isOxBump) {
                    startBoatTracker();
                } else {
                    startErgRecorder();
                }
                break;

            // Only the OxBump layout has a fourth entry; otherwise a tap here is ignored.
            case 3:
                if(BumpApp.isOxBump) {
                    startErgRecorder();
                }
                break;

        }
    }

    private void startRiverLevels() {
        // SecondaryActivity chooses which screen to show from EXTRA_TYPE.
        Intent intent = new Intent(getActivity(), SecondaryActivity.class);
        intent.putExtra(SecondaryActivity.EXTRA_TYPE, SecondaryActivity.RIVER_LEVELS);
        startActivity(intent);
    }

    private void startErgRecorder() {
        Intent ergRecorderIntent = new Intent(getActivity(), SecondaryActivity.class);
        ergRecorderIntent.putExtra(SecondaryActivity.EXTRA_TYPE, SecondaryActivity.ERG_RECORDER);
        startActivity(ergRecorderIntent);
    }

    private void startBoatTracker() {
        Intent trackerIntent = new Intent(getActivity(), MapsActivity.class);
        startActivity(trackerIntent);
    }

    private void startRestrictions() {
        Intent intent = new Intent(getActivity(), SecondaryActivity.class);
        intent.putExtra(SecondaryActivity.EXTRA_TYPE, SecondaryActivity.RIVER_RESTRICTIONS);
        startActivity(intent);
    }

}
