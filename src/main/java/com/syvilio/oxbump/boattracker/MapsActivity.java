/*
 * Shows tracked boats on a map and keeps them current by polling. onResume starts a loop: the
 * update executor adds a string request to the app's shared request queue, onResponse hands the
 * lines to the parse executor, and parseResponse builds a map of boats keyed by id. The UI thread
 * then swaps that map in, redraws the markers and starts the next poll. mResumed and mPolling,
 * shared by the lifecycle methods and updateMap, keep one loop running and end it after a pause.
 * Tapping a marker looks its boat up through markerIdMap and shows it in the detail fragment, and
 * an options submenu moves the camera to places read from resources.
 */
package com.syvilio.oxbump.boattracker;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvilio.oxbump.BumpApp;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.boattracker.data.MapBoat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MapsActivity extends FragmentActivity implements Response.Listener<String>,
        Response.ErrorListener, GoogleMap.OnMarkerClickListener {

    /**
     * Public so that MapBoat can log under the same tag.
     */
    public static final String TAG = MapsActivity.class.getSimpleName();
    /**
     * Place items get ids MENU_PLACES_GROUP + 1, + 2 and so on; the submenu's own id 0x100 shares
     * no bits with 0x30000, so onOptionsItemSelected never treats it as a place.
     */
    private static final int MENU_PLACES_GROUP = 0x30000;
    private static final int MENU_PLACES_ITEM = 0x100;

    private HashMap<String,MapBoat> mMapBoats = new HashMap<String, MapBoat>();
    /** Filled by the parse thread alone; the UI thread takes it as mMapBoats when it redraws. */
    private HashMap<String,MapBoat> mParsedBoats;
    /**
     * Maps marker ids to boat ids of the markers on the map; updateMap clears it with them.
     */
    private HashMap<String,String> markerIdMap = new HashMap<>();
    /** True from a poll until the answer that ends the loop, so a resume starts no second loop. */
    private boolean mPolling;
    /**
     * Set in onResume and cleared in onPause; updateMap reads it to decide whether to poll again.
     */
    private boolean mResumed;
    private GoogleMap mMap;
    private ExecutorService mParseExecutor;
    private ExecutorService mUpdateExecutor;
    private BoatDetailFragment detailFragment;
    /**
     * The latest poll submission, which onPause tries to cancel.
     */
    private Future<?> mFuture;
    /**
     * Place coordinates in the same order as the places menu, filled by createLatLongs.
     */
    private LatLng[] mLatLongs;
    private static final LatLng OX_ISIS = new LatLng(51.767778, -1.283889);
    /**
     * Runs on the update executor. The request is tagged with the activity, so cancelAll(this) in
     * onDestroy reaches it.
     */
    private Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            ((BumpApp) getApplication()).getRequestQueue().add(createMapQuery().setTag(MapsActivity.this));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        detailFragment = (BoatDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_boat_detail);
        // The detail panel stays hidden until a marker is tapped.
        getSupportFragmentManager().beginTransaction().hide(detailFragment).commit();

        // Must run before the camera setup below, which centres on the first place, so the
        // places_geo array needs at least one entry.
        createLatLongs();

        int result = MapsInitializer.initialize(this);
        if(result != ConnectionResult.SUCCESS)
        {
            Toast.makeText(this, R.string.maps_not_available, Toast.LENGTH_SHORT).show();
            // A finish() called in onCreate skips onResume, so the executors stay null, and
            // onDestroy checks for that.
            finish();
        }
        else
        {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mMap = mapFragment.getMap();

            CameraPosition startUpdate  = CameraPosition.builder().target(mLatLongs[0]).zoom(14).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(startUpdate));

            // One thread each, so polls run one at a time and parses also run one at a time.
            mUpdateExecutor = Executors.newSingleThreadExecutor();
            mParseExecutor = Executors.newSingleThreadExecutor();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume starts a poll unless one is still under way, and every finished map update
        // while resumed starts the next one, so one polling loop runs until onPause.
        mResumed = true;
        if (!mPolling) poll();
    }

    private void poll() {
        mPolling = true;
        mFuture = mUpdateExecutor.submit(mPollRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        if (mFuture != null) {
            // Cancelling stops only a queued submit, which ends the loop; a request already added
            // to the queue still delivers its response, and updateMap then ends the loop.
            if (mFuture.cancel(true)) mPolling = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpdateExecutor != null) {
            // An answer still on its way would be handed to the stopped parse executor.
            ((BumpApp) getApplication()).getRequestQueue().cancelAll(this);
            mUpdateExecutor.shutdown();
            mParseExecutor.shutdown();
        }
    }

    private void createLatLongs() {
        // Each entry is "lat,lng" and both parts are read as doubles, so an entry without a comma
        // or with a non-number throws here.
        String[] geoStrings = getResources().getStringArray(R.array.places_geo);
        LatLng[] latLngs = new LatLng[geoStrings.length];
        for (int i = 0; i < geoStrings.length; i++) {
            String [] split = geoStrings[i].split(",");
            latLngs[i] = new LatLng(Double.valueOf(split[0]), Double.valueOf(split[1]));
        }
        mLatLongs = latLngs;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_maps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs before each showing of the menu; this lookup keeps the places
        // submenu from being added a second time.
        if (menu.findItem(MENU_PLACES_ITEM) == null) {
            addPlacesMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void addPlacesMenu(Menu menu) {
        SubMenu places = menu.addSubMenu(MENU_PLACES_GROUP, MENU_PLACES_ITEM, 0, R.string.places);
        menu.findItem(MENU_PLACES_ITEM).setIcon(R.drawable.ic_action_place).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        String[] placesStrings = getResources().getStringArray(R.array.places);
        // Ids start one past MENU_PLACES_GROUP and follow the order of the places array, which
        // matches mLatLongs.
        int count = 1;
        for (String placeString : placesStrings) {
            places.add(0, MENU_PLACES_GROUP + count, 0, placeString);
            count++;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                // Example: the third place has id MENU_PLACES_GROUP + 3, so the mask test passes
                // and selectPlace gets 3. Every item, places included, still goes on to super.
                if ((id & MENU_PLACES_GROUP) > 0) {
                    selectPlace(id - MENU_PLACES_GROUP);
                }

        }
        return super.onOptionsItemSelected(item);
    }

    private void selectPlace(int id) {
        // Turns the 1-based menu number back into an index, so 3 moves the camera to mLatLongs[2].
        mMap.animateCamera(CameraUpdateFactory.newLatLng(mLatLongs[id-1]));
    }

    /**
     * The activity is both listener and error listener, so every answer reaches either onResponse
     * or onErrorResponse.
     */
    public StringRequest createMapQuery() {
        return new StringRequest("http://www.tracker.example/track/obvs.dat",
                this, this);
    }

    @Override
    public void onResponse(String response) {
        final String [] lines = response.split("\n");
        // Parsing runs on its own single thread into a new map; the UI thread takes that map and
        // draws it, as GoogleMap requires, so until then taps read the boats on the map.
        mParseExecutor.submit(new Runnable() {
            @Override
            public void run() {
                parseResponse(lines);
                // The field is read into a local on the parse thread, so the UI thread gets the
                // map this parse built even if a later parse has replaced the field.
                final HashMap<String,MapBoat> parsedBoats = mParsedBoats;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMapBoats = parsedBoats;
                        updateMap();
                    }
                });
            }
        });
    }

    private void parseResponse(String[] lines) {
        // A new map is built for each response, so boats missing from the latest answer disappear
        // from the map.
        mParsedBoats = new HashMap<String, MapBoat>();
        // Lines that fromLine cannot read give null and are skipped. For a repeated id the highest
        // timestamp wins: lines for id A at 10 and then 12 keep 12, while a tie keeps the first.
        for (String line : lines) {
            MapBoat mapBoat = MapBoat.fromLine(line);
            if (shouldAddToCollection(mapBoat)) {
                mParsedBoats.put(mapBoat.getId(), mapBoat);
            }
        }
    }

    private void updateMap() {
        // Markers and their id mapping are cleared together, so markerIdMap holds only markers now
        // on the map, all drawn from the just swapped-in mMapBoats.
        mMap.clear();
        markerIdMap.clear();
        mMap.setOnMarkerClickListener(this);
        for (String boatKey : mMapBoats.keySet()) {
            MapBoat mapBoat = mMapBoats.get(boatKey);

            Marker mapMarker = mMap.addMarker(new MarkerOptions()
                    .position(mapBoat.getPosition())
                    .icon(BitmapDescriptorFactory.fromResource(mapBoat.getMapResource(this))));
            markerIdMap.put(mapMarker.getId(), mapBoat.getId());
            
        }
        // The next poll begins only after this draw, so requests never overlap; paused, the loop
        // ends here.
        if (mResumed) {
            poll();
        } else {
            mPolling = false;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error ends the loop without a retry; the next onResume starts a new one.
        mPolling = false;
    }

    private boolean shouldAddToCollection(MapBoat mapBoat) {
        if (mapBoat == null) return false;
        if (isNotInCollection(mapBoat)) return  true;
        return isNewerThanCurrent(mapBoat);

    }

    private boolean isNotInCollection(MapBoat mapBoat) {
        return !mParsedBoats.containsKey(mapBoat.getId());
    }

    /**
     * Called only after isNotInCollection has found the id, so get returns an existing boat here.
     */
    private boolean isNewerThanCurrent(MapBoat mapBoat) {
        return mapBoat.getTimestamp() > mParsedBoats.get(mapBoat.getId()).getTimestamp();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The id comes from the last updateMap, which drew its markers from the current mMapBoats,
        // so this lookup finds the tapped boat.
        String boatId = markerIdMap.get(marker.getId());
        detailFragment.setBoat(mMapBoats.get(boatId));
        getSupportFragmentManager().beginTransaction().show(detailFragment).commit();
        // Returning false keeps the map's default marker handling, which centres on the marker and
        // opens its info window.
        return false;
    }
}
