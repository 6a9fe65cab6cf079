/*
 * Gives the main pager one fragment and one title per page, keyed by MainActivity's TAB_
 * constants. getItem and getPageTitle switch on the same cases, so a page's fragment and its title
 * always belong together. The context is kept only to resolve the title strings.
 */
package com.syvilio.oxbump;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvilio.oxbump.bumps.BumpsListFragment;
import com.syvilio.oxbump.conditions.ConditionsFragment;
import com.syvilio.oxbump.utilities.BladesColoursFragment;
import com.syvilio.oxbump.utilities.UtilitiesListFragment;

/**
 * The main screen's four pages, in MainActivity's TAB_ order.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private final Context mContext;

	public MainPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case MainActivity.TAB_CONDITIONS:
				return new ConditionsFragment();
			case MainActivity.TAB_BLADES:
				return new BladesColoursFragment();
			case MainActivity.TAB_UTILITIES:
				return new UtilitiesListFragment();
			// Every position other than the three named tabs, the bumps tab included, lands here,
			// so even a position outside 0 to 3 yields a bumps list and its title rather than an
			// error.
			default:
				return new BumpsListFragment();
		}
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case MainActivity.TAB_CONDITIONS:
				return mContext.getString(R.string.tab_title_conditions);
			case MainActivity.TAB_BLADES:
				return mContext.getString(R.string.tab_title_blades);
			case MainActivity.TAB_UTILITIES:
				return mContext.getString(R.string.tab_title_utilities);
			default:
				return mContext.getString(R.string.tab_title_bumps);
		}
	}
}
