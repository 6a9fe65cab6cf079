/*
 * Robolectric tests that build MainActivity and check its tabbed action bar, the ViewPager pages,
 * the advert and the about item against the app's resources. The helpers read a view's text, the
 * resource a drawable was made from, and a pager page by its fragment tag. Each test then only
 * acts on views or the bar and asserts on view state or on the intent Robolectric's shadow queued.
 * Checks on loaded content run after Waits.until is given the condition they need.
 */
package com.syvilio.oxbump;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilio.oxbump.bumps.HistoricalBumpsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id Robolectric recorded when the image's drawable was
     * inflated, so tests compare it with R.drawable constants rather than with drawable objects.
     */
    private static int drawableRes(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>, so
     * this finds a page only after the pager has created it; for a page not yet made the lookup
     * gives null and the caller's getListView fails.
     */
    private static ListFragment page(MainActivity activity, int index) {
        return (ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    @Test
    public void tabsAndPagerFollowEachOtherAndSurviveRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ActionBar bar = activity.getActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(4, bar.getTabCount());
        assertEquals("Bumps", bar.getTabAt(MainActivity.TAB_BUMPS).getText());

        // Selecting a tab must move the pager, and the next step checks the reverse: moving the
        // pager must change the selected tab.
        bar.selectTab(bar.getTabAt(MainActivity.TAB_UTILITIES));
        assertEquals(MainActivity.TAB_UTILITIES, pager.getCurrentItem());

        pager.setCurrentItem(MainActivity.TAB_BLADES);
        assertEquals(MainActivity.TAB_BLADES, bar.getSelectedNavigationIndex());

        // recreate destroys this instance and builds a new one from its saved state; activity
        // still refers to the old one, so the new instance is read through controller.get().
        controller.recreate();
        // The old activity's advert thread ends with it.
        assertTrue(activity.advertLoadExecutor.isShutdown());
        // The page and tab chosen before recreation must both come back rather than reset to the
        // first tab.
        ViewPager recreated = (ViewPager) controller.get().findViewById(R.id.pager);
        assertEquals(MainActivity.TAB_BLADES, recreated.getCurrentItem());
        assertEquals(MainActivity.TAB_BLADES, controller.get().getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void conditionsPageShowsConditionsFlagsAndLatestTweet() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = activity.findViewById(R.id.pager);

        // The three texts come from separate loaded sources, so the wait covers the temperature,
        // the flags timestamp and the tweet together; waiting on one alone could let the asserts
        // run against a half-filled page.
        Waits.until(() -> text(root, R.id.tweet_text).length() > 0
                && text(root, R.id.flags_timestamp).length() > 0
                && text(root, R.id.conditions_temp_weather).length() > 0);

        assertEquals("12\u00b0C - Light rain", text(root, R.id.conditions_temp_weather));
        assertEquals("SW 14 mph", text(root, R.id.conditions_winds));
        assertEquals(R.drawable.flag_green, drawableRes(root, R.id.flag_one));
        assertEquals(R.drawable.flag_amber, drawableRes(root, R.id.flag_two));
        assertEquals("Isis flag now green for the afternoon outings.", text(root, R.id.tweet_text));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_next_days).getVisibility());
    }

    @Test
    public void bladesPageListsEachBladeWithItsPicture() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = page(activity, MainActivity.TAB_BLADES).getListView();
        String[] names = activity.getResources().getStringArray(R.array.blade_names);

        assertEquals(names.length, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row; compound drawables come in left,
        // top, right, bottom order, so index 0 is the left picture and index 2 the right one.
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("Balliol", row.getText().toString());
        assertEquals(R.drawable.ball, shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(R.drawable.ox_balliol, shadowOf(row.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void utilitiesAndBumpsPagesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the tab first makes the pager create that page, which page() needs in order to
        // find its fragment.
        activity.getActionBar().setSelectedNavigationItem(MainActivity.TAB_UTILITIES);
        ListView utilities = page(activity, MainActivity.TAB_UTILITIES).getListView();
        assertEquals(4, utilities.getAdapter().getCount());
        // performItemClick(view, position, id) with a null view; the -1 default marks a missing
        // extra. getNextStartedActivity removes the intent it returns, so each later call sees
        // only the next click's intent.
        utilities.performItemClick(null, 0, 0);
        assertEquals(SecondaryActivity.RIVER_LEVELS,
                shadowOf(activity).getNextStartedActivity().getIntExtra(SecondaryActivity.EXTRA_TYPE, -1));

        activity.getActionBar().setSelectedNavigationItem(MainActivity.TAB_BUMPS);
        ListView bumps = page(activity, MainActivity.TAB_BUMPS).getListView();
        assertEquals(5, bumps.getAdapter().getCount());
        bumps.performItemClick(null, 0, 0);
        assertEquals(SecondaryActivity.LIVE_BUMPS,
                shadowOf(activity).getNextStartedActivity().getIntExtra(SecondaryActivity.EXTRA_TYPE, -1));
        // Position 4, the fifth bumps row, opens the historical screen and also passes which
        // historical set to show under HistoricalBumpsFragment.TYPE.
        bumps.performItemClick(null, 4, 4);
        Intent historical = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondaryActivity.HISTORICAL_BUMPS, historical.getIntExtra(SecondaryActivity.EXTRA_TYPE, -1));
        assertEquals(HistoricalBumpsFragment.BUMPS_WOMENS_SECOND, historical.getIntExtra(HistoricalBumpsFragment.TYPE, -1));
    }

    @Test
    public void advertLoadsAndOpensItsLink() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ImageView advert = (ImageView) activity.findViewById(R.id.advert);

        // The test waits for the advert to turn visible, then expects it to hold a drawable and a
        // click on it to start an ACTION_VIEW intent for its link.
        Waits.until(() -> advert.getVisibility() == View.VISIBLE);
        assertNotNull(advert.getDrawable());
        advert.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://shop.example/oars", link.getDataString());
    }

    @Test
    public void aboutItemOpensTheCopyrights() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The item goes straight to onOptionsItemSelected without inflating a menu, and must queue
        // an intent naming AboutActivity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        // That queued intent builds AboutActivity itself, so the screen is tested as the menu
        // opens it; its text must name the Volley library.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(text(aboutActivity.findViewById(android.R.id.content), R.id.textView).contains("Volley"));
    }
}
