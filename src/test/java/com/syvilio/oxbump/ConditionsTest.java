/*
 * Robolectric tests for the conditions side of the app. Most tests start MainActivity, wait until
 * its pager pages have filled from the feeds, then drive clicks, back presses, menu selections,
 * page changes and a recreation, and check the views and the intents the activity starts. The rest
 * call the conditions factory, the flag parsers, the tweet factory and the disk image cache
 * directly. Two tests point the "oxbump.server" system property at a temporary copy of the stub
 * feeds and clear it in a finally block. Waits.until and Waits.settle let background loads and
 * queued UI work finish before each check.
 */
package com.syvilio.oxbump;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvilio.oxbump.conditions.AssetFlagParser;
import com.syvilio.oxbump.conditions.DescriptiveFlagParser;
import com.syvilio.oxbump.conditions.DrawableFlagParser;
import com.syvilio.oxbump.conditions.data.ConditionsFactory;
import com.syvilio.oxbump.conditions.data.DayConditionsList;
import com.syvilio.oxbump.conditions.data.NowConditions;
import com.syvilio.oxbump.conditions.data.TwitterItemFactory;
import com.syvilio.oxbump.networking.DiskImageCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConditionsTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards, so serveFeedsWithoutTweets can
     * copy into a path that does not exist yet.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Casts whatever the id finds to a TextView, so a missing id or another view type ends in an
     * exception rather than a failed assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static MainActivity startWithConditions() throws Exception {
        // setup() takes the activity through create, start, resume and visible, which starts the
        // feed loads.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three views sit on pager pages, so the search starts at the pager; non-empty text in
        // all three means the tweet, flag and conditions feeds have all been shown.
        Waits.until(() -> text(activity.findViewById(R.id.pager), R.id.tweet_text).length() > 0
                && text(activity.findViewById(R.id.pager), R.id.flags_timestamp).length() > 0
                && text(activity.findViewById(R.id.pager), R.id.conditions_temp_weather).length() > 0);
        return activity;
    }

    /** The refresh item as the action bar would show it now. */
    private static MenuItem refreshItem(MainActivity activity) {
        // A new menu is built on each call, so the item always reflects the activity's current
        // loading state rather than an earlier one.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Preparing the panel applies the state-dependent part of the item; the tests read a
        // non-null action view as the spinner showing.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(R.id.action_refresh);
    }

    @Test
    public void flagShowsItsNameAndNoteUntilBackOrATap() throws Exception {
        MainActivity activity = startWithConditions();
        View cover = activity.findViewById(R.id.flag_cover_view);

        // Tapping a flag opens the cover over the page, filled with that flag's name and note.
        activity.findViewById(R.id.flag_one).performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        String note = text(cover, R.id.flag_info);
        assertTrue(note, note.startsWith("Green flag") && note.contains("all crews may boat"));

        // Back must close the cover and be consumed there, which the check that the activity is
        // not finishing confirms.
        activity.onBackPressed();
        Waits.settle();
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.flag_two).performClick();
        assertTrue(text(cover, R.id.flag_info).contains("Godstow amber flag"));
        // A tap on the cover closes it as well, a second way out besides back.
        cover.performClick();
        Waits.settle();
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void nextDaysShowsThreeDaysAndSwitchesUnits() throws Exception {
        MainActivity main = startWithConditions();
        main.findViewById(R.id.btn_next_days).performClick();
        // Robolectric records the intent instead of launching it, so the test builds the next
        // screen from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();

        SecondaryActivity activity = Robolectric.buildActivity(SecondaryActivity.class, intent).setup().get();
        View root = activity.findViewById(R.id.frame);
        assertEquals("Next days", activity.getActionBar().getTitle());
        assertEquals("Monday", text(root, R.id.day_one));
        assertEquals("Wednesday", text(root, R.id.day_three));
        assertEquals("14 mph", text(root, R.id.wind_s_one));
        assertEquals("16:01", text(root, R.id.sunset_two));
        // The update line combines the feed's update time, date and place.
        assertEquals("Updated 14:20 on 12 December at Oxford", text(root, R.id.conditions_updated));

        // The first day's temperatures are one text with the high on the first line and the low on
        // the second.
        TextView temps = (TextView) root.findViewById(R.id.temps_one);
        assertEquals("13\u00b0C\n7\u00b0C", temps.getText().toString());
        // The first span colours the high temperature and the second colours the low.
        ForegroundColorSpan[] spans = ((Spanned) temps.getText()).getSpans(0, temps.length(), ForegroundColorSpan.class);
        assertEquals(activity.getResources().getColor(R.color.high_temp_red), spans[0].getForegroundColor());
        assertEquals(activity.getResources().getColor(R.color.low_temp_blue), spans[1].getForegroundColor());

        // Each tap on the temperatures host switches units, so two taps return to Celsius.
        root.findViewById(R.id.temps_host).performClick();
        assertEquals("55\u00b0F\n44\u00b0F", text(root, R.id.temps_one));
        root.findViewById(R.id.temps_host).performClick();
        assertEquals("13\u00b0C\n7\u00b0C", text(root, R.id.temps_one));
    }

    @Test
    public void tweetsListEveryTweetAndTheCardOpensItsLink() throws Exception {
        MainActivity main = startWithConditions();
        // The tweet card's tap starts a view intent whose data is the shown tweet's link.
        main.findViewById(R.id.tweets_host).performClick();
        assertEquals("http://social.example/ourcs/status/3", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.btn_more_tweets).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SecondaryActivity activity = Robolectric.buildActivity(SecondaryActivity.class, intent).setup().get();
        assertEquals("Tweets", activity.getActionBar().getTitle());
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertEquals(3, list.getListAdapter().getCount());
        // Builds the third row directly from the adapter, without laying out the list.
        View row = list.getListAdapter().getView(2, null, list.getListView());
        assertEquals("Reminder: lights are required on the river after sunset.", text(row, R.id.tweet_text));
        assertEquals("11 Dec 16:20", text(row, R.id.tweet_updated));
    }

    /**
     * Points the stand-in server at a new folder with the sample conditions, flags and advert but
     * no tweets, and returns its feeds folder.
     */
    private File serveFeedsWithoutTweets() throws Exception {
        // The server root is the "server" folder, and the feeds live in its "feeds.example"
        // subfolder, mirroring stubs/server.
        File feeds = new File(folder.newFolder("server"), "feeds.example");
        feeds.mkdirs();
        for (String name : new String[]{"conditions.txt", "flags.txt", "advert.txt"}) {
            // Copies from a path relative to the working directory; Files.copy throws if the
            // target exists, which the fresh folder rules out.
            Files.copy(new File("stubs/server/feeds.example", name).toPath(), new File(feeds, name).toPath());
        }
        // The parent folder, not the feeds folder, is the value the app reads as its server root.
        System.setProperty("oxbump.server", feeds.getParent());
        return feeds;
    }

    @Test
    public void refreshShowsLoadingAndAFailedFeedShowsItsErrorUntilItLoads() throws Exception {
        File feeds = serveFeedsWithoutTweets();
        try {
            // The controller is kept so the activity can be recreated later in the test.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            final MainActivity activity = controller.get();
            final View tweetHolder = activity.findViewById(R.id.tweet_holder);
            // The error view is found by its tag inside the tweets host.
            final TextView error = (TextView) activity.findViewById(R.id.tweets_host).findViewWithTag("error_view");

            // Waits for the tweet load to fail and for loading to end, so the error text is final.
            Waits.until(() -> error.getVisibility() == View.VISIBLE && refreshItem(activity).getActionView() == null);
            assertEquals("Could not load OURCS tweets", error.getText().toString());
            assertEquals(View.INVISIBLE, tweetHolder.getVisibility());
            // Only the tweet feed is missing, so the conditions page still loads.
            assertEquals("12\u00b0C - Light rain", text(activity.findViewById(R.id.pager), R.id.conditions_temp_weather));

            // With the tweet file back in place, a refresh from the menu should now succeed.
            Files.copy(new File("stubs/server/feeds.example/tweets.txt").toPath(), new File(feeds, "tweets.txt").toPath());
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh));
            // Answers reach the paused main looper only when it runs, so the spinner shows now.
            assertNotNull(refreshItem(activity).getActionView());
            Waits.until(() -> error.getVisibility() == View.GONE && refreshItem(activity).getActionView() == null);
            assertEquals(View.VISIBLE, tweetHolder.getVisibility());
            assertEquals("Isis flag now green for the afternoon outings.", text(tweetHolder, R.id.tweet_text));

            // After a rotation the feed fails, then answers: the tweet shows again.
            new File(feeds, "tweets.txt").delete();
            // recreate() replaces the activity as a rotation would, and the new instance loads
            // again.
            controller.recreate();
            final MainActivity rotated = controller.get();
            // Views are looked up again on the new instance, since the old ones belong to the
            // destroyed activity.
            final TextView rotatedError = (TextView) rotated.findViewById(R.id.tweets_host).findViewWithTag("error_view");
            Waits.until(() -> rotatedError.getVisibility() == View.VISIBLE && refreshItem(rotated).getActionView() == null);
            Files.copy(new File("stubs/server/feeds.example/tweets.txt").toPath(), new File(feeds, "tweets.txt").toPath());
            rotated.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh));
            Waits.until(() -> rotatedError.getVisibility() == View.GONE && refreshItem(rotated).getActionView() == null);
            assertEquals(View.VISIBLE, rotated.findViewById(R.id.tweet_holder).getVisibility());
        } finally {
            // Clearing the property in finally keeps later tests on the default server even when
            // an assertion fails.
            System.clearProperty("oxbump.server");
        }
    }

    @Test
    public void anEmptyTweetFeedShowsNoTweetAndThePageComesBack() throws Exception {
        File feeds = serveFeedsWithoutTweets();
        // A zero-byte tweet file loads without error but holds no tweets.
        Files.write(new File(feeds, "tweets.txt").toPath(), new byte[0]);
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits only for loading to end, since there is no error text or tweet to wait for.
            Waits.until(() -> refreshItem(activity).getActionView() == null);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.tweet_holder).getVisibility());

            // The bumps page is out of the pager's reach of the conditions page, which is made again.
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            // Passing false jumps to the page at once, so no scroll animation is left pending.
            pager.setCurrentItem(MainActivity.TAB_BUMPS, false);
            pager.setCurrentItem(MainActivity.TAB_CONDITIONS, false);
            // The recreated conditions page must show the data already loaded.
            assertEquals("12\u00b0C - Light rain", text(activity.findViewById(R.id.pager), R.id.conditions_temp_weather));
        } finally {
            System.clearProperty("oxbump.server");
        }
    }

    @Test
    public void conditionsFactoryReadsNowThenThreeDaysThenTheUpdateLines() throws Exception {
        // The feed begins with five lines for now: temperature, weather, wind, image URL and time.
        StringBuilder feed = new StringBuilder("20\nSun\nN 3 mph\nhttp://i/now.png\n10:00\n");
        for (int day = 0; day < 3; day++) {
            feed.append("Day").append(day).append("\nhttp://i/").append(day).append(".png\n")
                    .append(20 + day).append('\n').append(10 + day).append("\nNE\n")
                    .append(day).append(" mph\n06:0").append(day).append("\n18:0").append(day).append('\n');
        }
        // Two closing lines, update time and place, bring the feed to 5 + 24 + 2 = 31 lines.
        feed.append("10:05\nAbingdon\n");

        NowConditions now = ConditionsFactory.getNowConditions(feed.toString());
        assertEquals("20", now.getTemperature());
        assertEquals("N 3 mph", now.getWind());
        assertEquals("http://i/now.png", now.getImageUrl());
        DayConditionsList days = ConditionsFactory.getDayConditions(feed.toString());
        assertEquals("Day2", days.get(2).getDay());
        assertEquals("http://i/2.png", days.get(2).getImageUrl());
        assertEquals("22", days.get(2).getHighTemp());
        assertEquals("12", days.get(2).getLowTemp());
        assertEquals("2 mph", days.get(2).getWindSpeed());
        assertEquals("18:02", days.get(2).getSunset());
        // Built from the two closing lines alone.
        assertEquals("Updated 10:05 at Abingdon", days.getUpdateString());
    }

    @Test
    public void flagParsersMapEveryWordAndFallBackOnUnknownOnes() {
        DrawableFlagParser drawables = new DrawableFlagParser();
        // Unboxing to int makes assertEquals compare numbers rather than choosing the Object
        // overload.
        assertEquals(R.drawable.flag_green, (int) drawables.getFlagItem("GRN", 0));
        // Words match regardless of case, as "GRN" and "Blue" show.
        assertEquals(R.drawable.flag_grey, (int) drawables.getFlagItem("nop", 0));
        assertEquals(R.drawable.flag_amber, (int) drawables.getFlagItem("yel", 1));
        assertEquals(R.drawable.flag_red_yel, (int) drawables.getFlagItem("ryl", 0));
        assertEquals(R.drawable.flag_blue, (int) drawables.getFlagItem("Blue", 0));
        // An unknown word falls back to a drawable of its own instead of failing.
        assertEquals(R.drawable.flag_question, (int) drawables.getFlagItem("purple", 0));

        AssetFlagParser assets = new AssetFlagParser();
        // The second argument picks a variant of the same flag: 0 gives "iAmber" and 1 gives
        // "gAmber".
        assertEquals("iAmber", assets.getFlagItem("amber", 0));
        assertEquals("gAmber", assets.getFlagItem("amber", 1));
        // For an unknown word the asset parser returns null and the descriptive parser returns -1.
        assertNull(assets.getFlagItem("purple", 0));
        assertEquals(-1, (int) new DescriptiveFlagParser().getFlagItem("purple", 0));
    }

    @Test
    public void imageCacheTakesAnyImageUrlAndClosesItsFiles() {
        DiskImageCache cache = new DiskImageCache(RuntimeEnvironment.getApplication());
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The key the image loader gives for a URL with a query string.
        String url = "#W0#H0http://images.example/sun.png?size=large";
        cache.putBitmap(url, image);
        assertNotNull(cache.getBitmap(url));
        // Counts this process's open file descriptors through /proc/self/fd, which exists on
        // Linux.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            cache.putBitmap(url, image);
            assertNotNull(cache.getBitmap(url));
        }
        // Twenty more puts and gets may open fewer than ten extra descriptors, so files left open
        // by each call would fail the test.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void twitterFactoryDropsAPartialGroup() {
        // Lines are read in groups of three; seven lines give two whole groups, and the trailing
        // "c" is dropped.
        assertEquals(2, TwitterItemFactory.fromString("a\n1\nu1\nb\n2\nu2\nc").size());
        // With eight lines the last two are still an incomplete group, so the second item keeps
        // "u2" from its own group.
        assertEquals("u2", TwitterItemFactory.fromString("a\n1\nu1\nb\n2\nu2\nc\nd").get(1).getUrl());
    }
}
