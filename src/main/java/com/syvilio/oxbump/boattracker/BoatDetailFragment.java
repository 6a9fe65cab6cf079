/*
 * Shows the details of one boat: setBoat copies its title with large icon, formatted split,
 * heading and GPS accuracy into the views that onCreateView looked up, so setBoat must run only
 * after the view exists. Note that the view with id boat_speed receives the formatted split, not
 * the speed.
 */
package com.syvilio.oxbump.boattracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvilio.oxbump.R;
import com.syvilio.oxbump.boattracker.data.MapBoat;

public class BoatDetailFragment extends Fragment {

    private TextView titleView;
    private TextView splitField;
    private TextView headingField;
    private TextView accuracyField;

    public BoatDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_boat_detail, container, false);

        titleView = (TextView) v.findViewById(R.id.boat_display_title);
        splitField = (TextView) v.findViewById(R.id.boat_speed);
        headingField = (TextView) v.findViewById(R.id.boat_heading);
        accuracyField = (TextView) v.findViewById(R.id.boat_accuracy);

        return v;
    }

    /**
     * Fills all four views from the given boat. A drawable id of 0 from getLargeResource leaves
     * the title without an icon. Accuracy is the float followed by "m", so 5 shows as "5.0m".
     */
    public void setBoat(MapBoat mapBoat) {
        titleView.setText(mapBoat.getDisplayTitle());
        titleView.setCompoundDrawablesWithIntrinsicBounds(mapBoat.getLargeResource(getActivity()),0,0,0);
        splitField.setText(mapBoat.getFormattedSplit());
        headingField.setText(formatHeading(mapBoat));
        accuracyField.setText(mapBoat.getGpsAccuracy() + "m");
    }

    /**
     * A heading of -1 means none and shows the not-available string; otherwise %f prints six
     * decimals, so 90 becomes "90.000000°".
     */
    private String formatHeading(MapBoat mapBoat) {
        return (mapBoat.getHeading() == -1) ? getString(R.string.not_available) : String.format("%1$f\u00b0", mapBoat.getHeading());
    }
}
