/*
 * Robolectric tests for the boat tracking map and the feed line parser. The first test opens
 * MapsActivity, waits for markers, halts polling by stopping the shared request queue, then checks
 * marker icons, positions, the detail panel, a menu camera move and up navigation. The second
 * counts queued requests across pause and resume; the third parses tab-separated feed lines
 * straight through MapBoat.
 */
package com.syvilio.oxbump;

import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.syvilio.oxbump.boattracker.MapsActivity;
import com.syvilio.oxbump.boattracker.data.MapBoat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoatTrackerTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void feedGivesOneMarkerPerBoatAndATapShowsItsDetails() throws Exception {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        View detail = activity.findViewById(R.id.fragment_boat_detail);
        assertEquals(View.GONE, detail.getVisibility());
        // The camera starts on the first place.
        assertEquals(51.7443, map.getCameraPosition().target.latitude, 1e-6);

        Waits.until(() -> map.getMarkers().size() == 2);
        // Polling goes on after every draw; holding the queue lets the last poll finish drawing.
        ((BumpApp) activity.getApplication()).getRequestQueue().stop();
        // Five rounds of sleeping 50 ms and idling the main looper let answers already on their
        // way be delivered and drawn before the markers are read.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        Marker balliol = null;
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon().getResourceId() == R.drawable.map_ox_balliol) {
                balliol = marker;
            } else {
                assertEquals(R.drawable.map_ox_oriel, marker.getIcon().getResourceId());
            }
        }
        // The newest of Balliol's three lines wins.
        assertEquals(51.7390, balliol.getPosition().latitude, 1e-6);

        // Calls the map's registered marker click listener directly, as a tap would, then runs
        // what that posted to the main looper.
        map.getOnMarkerClickListener().onMarkerClick(balliol);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Balliol I", text(detail, R.id.boat_display_title));
        assertEquals(R.drawable.ox_balliol, shadowOf(((TextView) detail.findViewById(R.id.boat_display_title))
                .getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("1:44 / 500m", text(detail, R.id.boat_speed));
        // The heading is formatted with %f, so 175 shows with six decimals followed by a degree
        // sign.
        assertEquals(String.format("%1$f\u00b0", 175f), text(detail, R.id.boat_heading));
        assertEquals("4.0m", text(detail, R.id.boat_accuracy));
        // The same panel serves every boat, so tapping Oriel replaces Balliol's values.
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon().getResourceId() == R.drawable.map_ox_oriel) {
                map.getOnMarkerClickListener().onMarkerClick(marker);
            }
        }
        assertEquals("Not available", text(detail, R.id.boat_heading));

        // An answer without Balliol arrives: until its redraw, Balliol's marker still shows it.
        activity.onResponse("36005\tb2\tox\toriel\tOriel I\t51.7350\t-1.2420\t8\t2.9\t-1\t--\t--:--\tTorpids");
        map.getOnMarkerClickListener().onMarkerClick(balliol);
        assertEquals("Balliol I", text(detail, R.id.boat_display_title));

        activity.onOptionsItemSelected(new RoboMenuItem(0x30003));
        assertEquals(51.7271, map.getCameraPosition().target.latitude, 1e-6);

        // Up shows on the action bar, is handled and goes to the manifest's parent.
        assertTrue((activity.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void pauseEndsThePollingAndResumeGoesOnWithOneLoop() throws Exception {
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        RequestQueue queue = ((BumpApp) controller.get().getApplication()).getRequestQueue();
        Thread.sleep(200);
        // Paused and resumed while the feed request waits for its answer.
        controller.pause().resume();
        Thread.sleep(200);
        // A pause and resume while a request waits must not start a second polling loop, so one
        // request stays queued.
        assertEquals(1, feedRequestsInFlight(queue));

        controller.pause();
        // With the activity paused, once answers come in no request may stay queued; resuming must
        // queue exactly one again.
        Waits.answers();
        Thread.sleep(200);
        assertEquals(0, feedRequestsInFlight(queue));
        controller.resume();
        Thread.sleep(200);
        assertEquals(1, feedRequestsInFlight(queue));
    }

    /**
     * Counts queued requests without cancelling any: Volley's cancelAll offers each request to the
     * filter, which tallies it and returns false. Every request in the queue is counted, not only
     * feed ones.
     */
    private static int feedRequestsInFlight(RequestQueue queue) {
        // A one-element array lets the anonymous filter change the count, which a captured local
        // int could not.
        final int[] count = {0};
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                count[0]++;
                return false;
            }
        });
        return count[0];
    }

    @Test
    public void feedLinesGiveSubtitlesOrNothing() {
        String line = "36000\tb1\tox\tkeble\tKeble I\t51.74\t-1.25\t5\t3\t90\t%s\t%s\tEights";
        // With both rate and split the subtitle joins them; when one shows dashes only the other
        // appears, and with both dashed the split still formats as dashes.
        assertEquals("Rate 32; 1:45 / 500m", MapBoat.fromLine(String.format(line, "32", "1:45")).getSubtitle());
        assertEquals("1:45 / 500m", MapBoat.fromLine(String.format(line, "--", "1:45")).getSubtitle());
        assertEquals("Rate 32", MapBoat.fromLine(String.format(line, "32", "--:--")).getSubtitle());
        assertEquals("--:--", MapBoat.fromLine(String.format(line, "--", "--:--")).getFormattedSplit());
        // Unreadable numbers other than the position become 0.
        assertEquals(0f, MapBoat.fromLine(String.format(line, "32", "1:45").replace("\t5\t", "\tfive\t")).getGpsAccuracy(), 0);
        assertEquals("", MapBoat.fromLine(String.format(line, "32", "1:45").replace("Eights", "")).getEvent());
        // A line cut after four fields, or one whose latitude is unreadable, gives null instead of
        // a boat.
        assertNull(MapBoat.fromLine("36000\tb1\tox\tkeble"));
        assertNull(MapBoat.fromLine(String.format(line, "32", "1:45").replace("51.74", "north")));
    }
}
