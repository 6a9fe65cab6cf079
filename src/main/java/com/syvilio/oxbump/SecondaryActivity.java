/*
 * Hosts one fragment chosen by the EXTRA_TYPE int extra, titling the action bar from it when it is
 * a TitledItem and giving it Back presses when it is a CustomStackable. For the erg recorder it
 * listens to the list, add/edit and view fragments, swaps them in the frame with back stack
 * entries, and writes sets and their intervals through the content resolver. Network access goes
 * to the application's queue and image loader through CanMarshallData.
 */
package com.syvilio.oxbump;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.syvilio.oxbump.bumps.HistoricalBumpsFragment;
import com.syvilio.oxbump.bumps.LiveBumpsFragment;
import com.syvilio.oxbump.conditions.NextDaysFragment;
import com.syvilio.oxbump.conditions.TweetListFragment;
import com.syvilio.oxbump.conditions.data.DayConditionsList;
import com.syvilio.oxbump.conditions.data.TwitterItem;
import com.syvilio.oxbump.ergs.AddErgSetFragment;
import com.syvilio.oxbump.ergs.ErgSetListFragment;
import com.syvilio.oxbump.ergs.ViewErgSetFragment;
import com.syvilio.oxbump.ergs.data.ErgProvider;
import com.syvilio.oxbump.ergs.data.ErgSet;
import com.syvilio.oxbump.fragments.CustomStackable;
import com.syvilio.oxbump.fragments.TitledItem;
import com.syvilio.oxbump.networking.CanMarshallData;
import com.syvilio.oxbump.networking.CanRefreshData;
import com.syvilio.oxbump.utilities.RiverLevelsFragment;
import com.syvilio.oxbump.utilities.RiverRestrictionsFragment;

import java.util.ArrayList;
import java.util.List;

public class SecondaryActivity extends FragmentActivity implements CanMarshallData,
		ErgSetListFragment.Listener, AddErgSetFragment.Listener, ViewErgSetFragment.Listener {

	/**
	 * Key of the int extra that picks the hosted fragment; each constant below is one accepted
	 * value, so 4 shows RiverLevelsFragment.
	 */
	public static final String			EXTRA_TYPE				= "type";
	public static final int				NEXT_DAYS				= 0;
	public static final int				TWEETS					= 1;
	public static final int				RIVER_RESTRICTIONS		= 2;
	public static final int				LIVE_BUMPS				= 3;
	public static final int				RIVER_LEVELS			= 4;
	public static final int				HISTORICAL_BUMPS		= 5;
	public static final int				ERG_RECORDER			= 6;

	private List<CanRefreshData>		mRefreshDataList		= new ArrayList<>();
	/**
	 * Fragment that gets the first chance at Back; null when the hosted fragment is not a
	 * CustomStackable, and reassigned whenever the add or edit form is pushed.
	 */
	private CustomStackable				mCustomStackable		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secondary);

		// A missing extra yields -1, which no case matches, so onCreate throws
		// IllegalStateException.
		int type = getIntent().getIntExtra(EXTRA_TYPE, -1);
		Fragment fragment = null;

		switch (type) {
			case NEXT_DAYS:
				DayConditionsList days = getIntent().getParcelableExtra("days");
				
				fragment = NextDaysFragment.nextDays(days);
				
				break;

			case TWEETS:
				ArrayList<TwitterItem> tweets = getIntent().getParcelableArrayListExtra("tweets");
				
				fragment = TweetListFragment.get(tweets);
				
				break;

			case LIVE_BUMPS:
				fragment = new LiveBumpsFragment();
				break;
				
			case RIVER_LEVELS:
				fragment = new RiverLevelsFragment();
				break;
				
			case RIVER_RESTRICTIONS:
				fragment = new RiverRestrictionsFragment();
				break;	
				
			case HISTORICAL_BUMPS:
				// Subtype for the historical view, 0 when the extra is absent.
				int historicalType = getIntent().getIntExtra(HistoricalBumpsFragment.TYPE, 0);
				
				fragment = HistoricalBumpsFragment.get(historicalType);
				
				break;
				
			case ERG_RECORDER:
				fragment = new ErgSetListFragment();
				break;

			default:
				throw new IllegalStateException("Invalid type for SecondaryActivity");
		}
		
		/*
		 * Handle the Fragments special features like stackability and titling.
		 */
		if(fragment instanceof CustomStackable)
			mCustomStackable = (CustomStackable)fragment;
		
		if(fragment instanceof TitledItem) {
			// getActionBar returns null when the theme has no action bar, and titling is then
			// skipped.
			if(getActionBar() != null) { 					
				TitledItem title = (TitledItem) fragment;
					
				getActionBar().setTitle(title.getTitle());
				
				// The subtitle is a resource id, with 0 meaning none.
				if(title.getSubtitle() != 0)
					getActionBar().setSubtitle(title.getSubtitle());
			}
		}
		
		loadFragment(fragment, savedInstanceState);
	}

	private void loadFragment(Fragment fragment, Bundle savedInstance) {
		// After recreation the FragmentManager restores the earlier fragment itself, so the new
		// one is committed only on first creation, leaving a restored fragment and its state in
		// place.
		if (savedInstance == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frame, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		/*
		 * Give the Fragments a chance to consume the back press.
		 */
		boolean beenConsumed = mCustomStackable != null ? mCustomStackable.onBackPressed() : false;
		
		// With no stackable fragment, or one returning false, super pops the fragment back stack
		// if it has entries and otherwise finishes the activity.
		if(!beenConsumed)
			super.onBackPressed();
	}

	@Override
	public void addRefreshableData(CanRefreshData refreshData) {
		// The contains check keeps each registration unique; removing an absent one does nothing.
		if (!mRefreshDataList.contains(refreshData)) {
			mRefreshDataList.add(refreshData);
		}
	}

	@Override
	public void removeRefreshableData(CanRefreshData refreshData) {
		mRefreshDataList.remove(refreshData);
	}

	@Override
	public RequestQueue getRequestQueue() {
		return ((BumpApp) getApplication()).getRequestQueue();
	}
	
	@Override
	public ImageLoader getImageLoader(boolean canUseCached) {
		return ((BumpApp) getApplication()).getImageLoader(canUseCached);
	}
	
	@Override
	public void onAddSetRequest() {
		// The form becomes the Back handler and goes on the back stack, so Back returns to the
		// screen beneath it.
		Fragment add = new AddErgSetFragment();
		
		mCustomStackable = (AddErgSetFragment)add;
		
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.frame, add)
				.addToBackStack(null)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	@Override
	public void onErgSetSelected(ErgSet set) {
		FragmentManager fm = getSupportFragmentManager();
		// mCustomStackable is left as it is here; the view fragment goes on the back stack, so
		// Back returns to the previous screen.
		fm.beginTransaction().replace(R.id.frame, ViewErgSetFragment.view(set))
				.addToBackStack(null)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();	
	}

	@Override
	public void saveSet(ErgSet set) {
		ContentValues values = ErgSet.toContentValues(set);
		
		// The set row is inserted first because its new id becomes the owner id of every interval
		// row.
		Uri insertedSetUri = getContentResolver().insert(ErgProvider.Set.URI, values);
		
		if(insertedSetUri != null) {
			// parseId reads the id from the last path segment of the returned URI, so a URI ending
			// in /5 gives 5.
			long setID = ContentUris.parseId(insertedSetUri);
			ContentValues[] intervalValues = set.intervalsToContentValues(setID);			
			getContentResolver().bulkInsert(ErgProvider.Intervals.URI, intervalValues);
			
			FragmentManager fm = getSupportFragmentManager();
			// Pops the form's back stack entry; when insert returns null nothing more is written
			// and the form stays open.
			fm.popBackStack();
		}
	}

	@Override
	public void updateSet(int id, ErgSet set) {
		ContentValues values = ErgSet.toContentValues(set);

		String[] selectionArgs = {String.valueOf(id)};
		
		// Updates the set row whose _id equals id; the same argument array serves the interval
		// delete below.
		int updatedRows = getContentResolver().update(ErgProvider.Set.URI, values, "_id=?", selectionArgs);
		
		// Intervals are replaced only if a set row matched, with the old ones deleted before the
		// new ones go in so none of the previous intervals remain; with zero matched rows nothing
		// changes and the form stays open.
		if(updatedRows > 0) {
			//Remove the old Intervals
			getContentResolver().delete(ErgProvider.Intervals.URI, "ownerset=?", selectionArgs);
			
			//And add the new (now edited) ones
			ContentValues[] updateValues = set.intervalsToContentValues(id);
			getContentResolver().bulkInsert(ErgProvider.Intervals.URI, updateValues);
			
			FragmentManager fm = getSupportFragmentManager();
			fm.popBackStack();
		}
	}

	@Override
	public void onEditRequested(ErgSet set) {
		FragmentManager fm = getSupportFragmentManager();
		// Pops the view fragment first, so the edit form takes its place and Back from the form
		// returns to the list; the pop and the commit below are queued and run in that order.
		fm.popBackStack();
		
		Fragment edit = AddErgSetFragment.edit(set.getId());
		// The edit form becomes the Back handler.
		mCustomStackable = (AddErgSetFragment)edit;

		fm.beginTransaction().replace(R.id.frame, edit)
			.addToBackStack(null)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
}
