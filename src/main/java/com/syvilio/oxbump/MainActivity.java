/*
 * Main screen: a pager of pages linked to a TabNavigator, a media control panel, and an advert
 * image that refreshes on a timer. Between onStart and onStop it listens for player broadcasts. In
 * the same window a single background thread enqueues an advert text request at once and then
 * every 20 seconds; the text's first line names the image to fetch and its second the link opened
 * on tap. Network work goes through the application's Volley queue, which the activity also
 * exposes through its CanMarshallData methods.
 */
package com.syvilio.oxbump;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.jalnovia.utils.AnimationFactory;
import com.syvilio.oxbump.fragments.CustomStackable;
import com.syvilio.oxbump.mediaplayer.IntentHelper;
import com.syvilio.oxbump.mediaplayer.LessRubbishMediaPlayer;
import com.syvilio.oxbump.mediaplayer.MediaPlayerControlView;
import com.syvilio.oxbump.mediaplayer.MediaPlayerService;
import com.syvilio.oxbump.networking.CanMarshallData;
import com.syvilio.oxbump.networking.CanRefreshData;
import com.syvilio.oxbump.utils.ParallaxPageTransformer;
import com.syvilio.oxbump.utils.RequestFactory;
import com.github.drabedor.navigator.Navigator;
import com.github.drabedor.navigator.PagerNavigationLinker;
import com.github.drabedor.navigator.TabNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MainActivity extends FragmentActivity implements CanMarshallData {

	public static final String	TAG					= MainActivity.class.getSimpleName();

	/**
	 * Bundle key under which onSaveInstanceState stores the pager's current position.
	 */
	public static final String	LAST_SELECTED_PAGE_INDEX	= "lastSelectedPageIndex";
	/**
	 * TAB_CONDITIONS (0) is the position onRestoreInstanceState falls back to when the bundle
	 * lacks LAST_SELECTED_PAGE_INDEX.
	 */
	public static final int		TAB_CONDITIONS		= 0;
	public static final int		TAB_BLADES	= 1;
	public static final int		TAB_UTILITIES		= 2;
	public static final int		TAB_BUMPS			= 3;

	List<CanRefreshData>		refreshDataList		= new ArrayList<>();

	MediaPlayerControlView		playerControls;
	ViewPager					viewPager;
	ImageView advertImage;
	/**
	 * Handle of the repeating advert task, assigned in startAdvertLoading and cancelled in
	 * stopAdvertLoading; onStart precedes onStop, so it is set by the time it is cancelled.
	 */
	private ScheduledFuture<?> advertFuture;
	/**
	 * One-thread scheduler owned by this activity instance; after the shutdown in onDestroy it
	 * accepts no new tasks.
	 */
	ScheduledExecutorService advertLoadExecutor = Executors.newScheduledThreadPool(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		playerControls = (MediaPlayerControlView) findViewById(R.id.media_controls);

		MainPagerAdapter pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setPageTransformer(true, new ParallaxPageTransformer());

		Navigator navigator = new TabNavigator(this);
		PagerNavigationLinker linker = new PagerNavigationLinker(viewPager, navigator);
		linker.setPagerAdapter(pagerAdapter);

		advertImage = (ImageView) findViewById(R.id.advert);
	}

	@Override
	public void onBackPressed() {
		// The page on screen may consume the press, as SecondaryActivity lets its fragment do.
		Fragment page = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());
		// The page is looked up under the tag "android:switcher:" + pager id + ":" + current
		// position; if none is found, null fails the instanceof and super handles the press, as it
		// does when the page returns false.
		if (!(page instanceof CustomStackable && ((CustomStackable) page).onBackPressed()))
			super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LAST_SELECTED_PAGE_INDEX, viewPager.getCurrentItem());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs only when a saved bundle exists, after onCreate has rebuilt the pager, so the
		// stored index is applied to the new pager.
		viewPager.setCurrentItem(savedInstanceState.getInt(LAST_SELECTED_PAGE_INDEX, TAB_CONDITIONS));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here, before onResume asks the service for its status, so the reply broadcast
		// finds the receiver in place.
		registerReceiver(mBroadcastReceiver, MediaPlayerService.getMediaIntentFilter());
		startAdvertLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The service answers with a broadcast that mBroadcastReceiver turns into a control panel
		// state.
		Intent serviceIntent = IntentHelper.COMMAND_REQUEST_STATUS.setClass(this, MediaPlayerService.class);
		startService(serviceIntent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with onStart, so while the activity is hidden no broadcasts reach the controls and
		// no advert requests are queued.
		unregisterReceiver(mBroadcastReceiver);
		stopAdvertLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		advertLoadExecutor.shutdown();
	}
	
	private void startAdvertLoading() {	
		// Initial delay 0 and period 20 seconds: requests are queued at 0, 20, 40 s and so on,
		// from the executor thread rather than the main thread.
		advertFuture = advertLoadExecutor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				loadAdvert();				
			}
		}, 0, 20, TimeUnit.SECONDS);
	}
	
	private void stopAdvertLoading() {
		// Passing true interrupts the task if it is running; requests already added to the queue
		// are not withdrawn.
		advertFuture.cancel(true);
	}
	
	private void loadAdvert() {
		// Only enqueues the advert text request; mAdvertDataListener then parses it and queues the
		// image request, so each cycle makes two requests in sequence.
		getRequestQueue().add(RequestFactory.createStringRequest(getString(R.string.url_advert), mAdvertDataListener, mErrorListener, this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem player = menu.findItem(R.id.action_media_play);
		player.setVisible(BumpApp.isCamBump);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items clear doSuper and return true; any other item goes to super. For example
		// the about item starts AboutActivity, leaves doSuper false and returns true.
		boolean doSuper = true;

		if (item.getItemId() == R.id.action_refresh) {
			forceRefreshData();

			// Not consumed, so the refresh also reaches the fragments
			return false;
		} else if (item.getItemId() == R.id.action_media_play) {
			toggleMediaControls();

			doSuper = false;
		} else if (item.getItemId() == R.id.action_about) {
			startActivity(new Intent(this, AboutActivity.class));

			doSuper = false;
		}

		if (doSuper)
			return super.onOptionsItemSelected(item);

		return true;
	}

	public void toggleMediaControls() {
		// Showing controls are hidden; hidden ones are shown and the service is asked for its
		// status, so the panel reflects the current player state once the broadcast arrives.
		if (AnimationFactory.viewIsShowing(playerControls))
			AnimationFactory.fadeScaleOut(playerControls);
		else {
			AnimationFactory.fadeScaleIn(playerControls);

			Intent serviceIntent = IntentHelper.COMMAND_REQUEST_STATUS.setClass(this, MediaPlayerService.class);
			startService(serviceIntent);
		}
	}

	private void forceRefreshData() {		
		loadAdvert();
	}

	@Override
	public void addRefreshableData(CanRefreshData refreshData) {
		// The contains check keeps each object at most once, so a repeated add does nothing.
		if (!refreshDataList.contains(refreshData)) {
			refreshDataList.add(refreshData);
		}
	}

	@Override
	public void removeRefreshableData(CanRefreshData refreshData) {
		// Removing an object that is not registered leaves the list unchanged.
		refreshDataList.remove(refreshData);
	}

	@Override
	public RequestQueue getRequestQueue() {
		return ((BumpApp) getApplication()).getRequestQueue();
	}
	
	@Override
	public ImageLoader getImageLoader(boolean canUseCached) {
		return ((BumpApp) getApplication()).getImageLoader(canUseCached);
	}

	Response.Listener<Bitmap> mAdvertImageListener = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap response) {
			advertImage.setImageBitmap(response);
			advertImage.setVisibility(View.VISIBLE);
			AnimationFactory.alphaIn(advertImage);
		}
	};
	
	Response.Listener<String> mAdvertDataListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			final String[] split = response.split("\n");
			
			// The listener is replaced on every response, so a tap opens the link from the latest
			// advert text.
			advertImage.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(split[1])));
				}
			});
			
			// Volley decodes the image scaled to fit within 1000 by 1000 pixels as ARGB_8888; on
			// failure the previously shown advert stays.
			getRequestQueue().add(new ImageRequest(split[0], mAdvertImageListener, 1000, 1000, Bitmap.Config.ARGB_8888, mErrorListener));
		}
	};
	

	Response.ErrorListener	mErrorListener		= new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {						
		}
	};
	
	private BroadcastReceiver	mBroadcastReceiver	= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "MainActivity got intent: " + intent.toString());

			// Each player action maps to one State for the controls; an action matching none of
			// them is ignored.
			String action = intent.getAction();

			if (action.equals(LessRubbishMediaPlayer.INTENT_RADIO_PAUSED.getAction())) {
				playerControls.updateState(LessRubbishMediaPlayer.State.PAUSED);
			} else if (action.equals(LessRubbishMediaPlayer.INTENT_RADIO_PLAYING.getAction())) {
				playerControls.updateState(LessRubbishMediaPlayer.State.PLAYING);
			} else if (action.equals(LessRubbishMediaPlayer.INTENT_RADIO_PREPARING.getAction())) {
				playerControls.updateState(LessRubbishMediaPlayer.State.PREPARING);
			} else if (action.equals(LessRubbishMediaPlayer.INTENT_RADIO_STOPPED.getAction())) {
				playerControls.updateState(LessRubbishMediaPlayer.State.STOPPED);
			} else if (action.equals(LessRubbishMediaPlayer.INTENT_RADIO_STATUS.getAction())) {
				// The status broadcast carries a state name in EXTRA_STATUS that must equal a
				// State constant's name, since valueOf throws on any other string.
				playerControls.updateState(LessRubbishMediaPlayer.State.valueOf(intent.getStringExtra(LessRubbishMediaPlayer.EXTRA_STATUS)));
			}
		}
	};
}
