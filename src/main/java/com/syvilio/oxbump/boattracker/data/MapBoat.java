/*
 * Turns one tab-separated line of tracking data into a boat record, or returns null when the line
 * cannot be read, and precomputes the split and subtitle text. Its two icon lookups build drawable
 * resource names from the app and icon identifiers. Boats are equal, and hash alike, by id alone,
 * while the timestamp lets callers keep the newest line for each boat.
 */
package com.syvilio.oxbump.boattracker.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvilio.oxbump.boattracker.MapsActivity;
import com.google.android.gms.maps.model.LatLng;

public class MapBoat {

    private static final String NOT_AVAILABLE = "--";
    private static final String NUM_MS = "%s / 500m";
    private static final String NUM_RATE = "Rate %s";
    private static final String NUM_M = "%1$s; %2$s";
    
    private float timestamp;
    private String id;
    private String appIdentifier;
    private String iconIdentifier;
    private String displayTitle;

    private LatLng position;
    private float gpsAccuracy;
    private float speed;
    private float heading;
    private String strokeRate;
    private String split;
    private String event;
    private String subtitle;
    private String formattedSplit;
    
    /**
     * Fields are, in order: timestamp, id, app and icon identifiers, title, latitude, longitude,
     * accuracy, speed, heading, stroke rate, split and event. Null input, fewer than 13 fields, or
     * an unreadable latitude or longitude throws and gives null. The split limit of -1 keeps
     * trailing empty fields, so a line ending in tabs still has all thirteen.
     */
    public static MapBoat fromLine(String in) {
        MapBoat boat;
        try {
            boat = new MapBoat();
            String[] ss = in.split("\t", -1);
            
            boat.timestamp = getFloatValue(ss[0]); //timestamp
            boat.id = ss[1];
            boat.appIdentifier = ss[2];
            boat.iconIdentifier = ss[3];
            boat.displayTitle = ss[4];
            boat.position = new LatLng(Double.valueOf(ss[5]), Double.valueOf(ss[6])); //lat-long
            boat.gpsAccuracy = getFloatValue(ss[7]); //acc
            boat.speed = getFloatValue(ss[8]); //speed
            boat.heading = getFloatValue(ss[9]); //heading
            boat.strokeRate = ss[10];
            boat.split = ss[11]; //split
            boat.event = ss[12]; //event
            boat.formattedSplit = formatSplit(boat.split);
            
            // Example: rate "32" and split "1:45" give "Rate 32; 1:45 / 500m"; with rate "--" the
            // subtitle is only "1:45 / 500m"; with both missing it is empty.
            String rate = (boat.strokeRate.equals(NOT_AVAILABLE)) ? "" : String.format(NUM_RATE, boat.strokeRate);
            String splitString = boat.split.equals("--:--") ? "" : String.format(NUM_MS, boat.split);
            
            if (!TextUtils.isEmpty(rate) && !TextUtils.isEmpty(splitString))
            {
                boat.subtitle = String.format(NUM_M, rate, splitString);
            }
            else
            {
                boat.subtitle = String.format("%1$s%2$s", rate, splitString);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return boat;
    }

    /**
     * The placeholder "--:--" stays as it is, while "1:45" becomes "1:45 / 500m".
     */
    private static String formatSplit(String split) {
        return (split.equals("--:--") ? split : String.format(NUM_MS, split));
    }

    /**
     * Unreadable numbers become 0 instead of failing the whole line.
     */
    private static Float getFloatValue(String in) {
        float f;
        try {
            f = Float.valueOf(in);
        } catch (NumberFormatException e) {
            f = 0;
        }
        return f;
    }

    public int getMapResource(Context context) {
        // Example: app identifier "x" and icon "Blue" look up the drawable "map_x_blue";
        // getLargeResource builds the same name without the "map_" prefix.
        String resourceName = "map_" + appIdentifier + "_" + iconIdentifier.toLowerCase();
        return getResource(context, resourceName);
    }

    public int getLargeResource(Context context) {
        String resourceName = appIdentifier + "_" + iconIdentifier.toLowerCase();
        return getResource(context, resourceName);
    }

    /**
     * getIdentifier gives 0 when no drawable has that name; the miss is logged and 0 is returned
     * to the caller.
     */
    private int getResource(Context context, String resourceName) {
        int resource = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        if (resource == 0)
        {
            Log.e(MapsActivity.TAG, "No resource found for boat " + iconIdentifier);
        }
        return resource;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getTimestamp() {
        return timestamp;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public String getIconIdentifier() {
        return iconIdentifier;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public float getGpsAccuracy() {
        return gpsAccuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public float getHeading() {
        return heading;
    }

    public String getStrokeRate() {
        return strokeRate;
    }

    public String getSplit() {
        return split;
    }

    public String getEvent() {
        return event;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFormattedSplit() {
        return formattedSplit;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, matching the keys MapsActivity uses, so two lines for one boat
        // at different times are equal.
        return o instanceof MapBoat && ((MapBoat) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
