/*
 * Robolectric tests for two SecondaryActivity screens chosen by EXTRA_TYPE: the river levels, with
 * lock boards, image pages and key, lock keeper and link views, and the river restrictions, whose
 * list changes with river, term and day radio choices. open builds a screen for a type, board
 * reads the resource behind a lock title's left drawable, and menu sends an item as the options
 * panel would. restrictions maps the list back to resource keys by matching row texts, so tests
 * compare key lists, not display strings. One test points the oxbump.server property at a
 * temporary folder so that a refresh fails.
 */
package com.syvilio.oxbump;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvilio.oxbump.utilities.data.Restriction;
import com.syvilio.oxbump.view.FillWidthImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static SecondaryActivity open(int type) {
        return Robolectric.buildActivity(SecondaryActivity.class,
                new Intent().putExtra(SecondaryActivity.EXTRA_TYPE, type)).setup().get();
    }

    /**
     * Compound drawables come in left, top, right, bottom order, so index 0 is the board shown
     * left of the lock's title.
     */
    private static int board(SecondaryActivity activity, int lockId) {
        return shadowOf(((TextView) activity.findViewById(lockId)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * FEATURE_OPTIONS_PANEL is the options menu's feature id, so Activity passes the item on to
     * onOptionsItemSelected as for a tapped menu entry.
     */
    private static void menu(SecondaryActivity activity, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
    }

    @Test
    public void riverLevelsShowsBoardsImagesAndCovers() throws Exception {
        final SecondaryActivity activity = open(SecondaryActivity.RIVER_LEVELS);
        final TextView timestamp = (TextView) activity.findViewById(R.id.timestamp);
        assertEquals("River levels", activity.getActionBar().getTitle());
        ActionBar bar = activity.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Stream warnings", bar.getTabAt(0).getText());

        // Boards are read only once the timestamp shows the levels' update time; lock 6 is checked
        // only in the failure test.
        Waits.until(() -> "Updated 08:15 today".equals(timestamp.getText().toString()));
        assertEquals(R.drawable.board_increasing, board(activity, R.id.lock1_title));
        assertEquals(R.drawable.board_decreasing, board(activity, R.id.lock2_title));
        assertEquals(R.drawable.board_red, board(activity, R.id.lock3_title));
        assertEquals(R.drawable.board_none, board(activity, R.id.lock4_title));
        assertEquals(R.drawable.board_increasing, board(activity, R.id.lock5_title));
        assertEquals(R.drawable.board_error, board(activity, R.id.lock7_title));

        // Selecting the third tab moves the pager to page 2, and the shared timestamp view must
        // switch to that page's time; the page's image view is found by its position used as tag.
        bar.selectTab(bar.getTabAt(2));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.river_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Updated 07:50 today", timestamp.getText().toString());
        final FillWidthImageView image = (FillWidthImageView) pager.findViewWithTag(2);
        Waits.until(() -> image.getDrawable() != null);
        menu(activity, R.id.action_link);
        assertEquals("http://www.atm.ox.ac.uk/rowing/river.html", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.lock_key_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.board_key_view).getVisibility());
        // Back must close the key overlay rather than the activity; the visibility is checked
        // after Waits.settle.
        activity.onBackPressed();
        Waits.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.board_key_view).getVisibility());

        menu(activity, R.id.action_lock_keeper);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_keeper_view).getVisibility());
        activity.findViewById(R.id.phone_button).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // checkActivities(true) makes the shadow's startActivity throw ActivityNotFoundException
        // when nothing resolves the intent, as on a device without a dialler; the second press
        // must then show a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.phone_button).performClick();
        assertEquals("This device cannot make calls", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLevelsRefreshShowsErrorBoardsAndAToast() throws Exception {
        File feeds = new File(folder.getRoot(), "feeds.example");
        feeds.mkdirs();
        File river = new File(feeds, "river.txt");
        Files.copy(new File("stubs/server/feeds.example/river.txt").toPath(), river.toPath());
        // The property names the temporary root holding the copied river feed, so deleting that
        // copy makes the next refresh fail.
        System.setProperty("oxbump.server", folder.getRoot().getPath());
        try {
            final SecondaryActivity activity = open(SecondaryActivity.RIVER_LEVELS);
            Waits.until(() -> board(activity, R.id.lock1_title) == R.drawable.board_increasing);
            river.delete();
            menu(activity, R.id.action_refresh);
            Waits.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Could not reach the server", ShadowToast.getTextOfLatestToast());
            // After the failed refresh every board, all seven locks, must show the error board.
            int[] locks = {R.id.lock1_title, R.id.lock2_title, R.id.lock3_title, R.id.lock4_title,
                    R.id.lock5_title, R.id.lock6_title, R.id.lock7_title};
            for (int lock : locks) {
                assertEquals(R.drawable.board_error, board(activity, lock));
            }

            // The other build has no lock boards: its refresh sends no levels request.
            BumpApp.isOxBump = false;
            BumpApp.isCamBump = true;
            SecondaryActivity images = open(SecondaryActivity.RIVER_LEVELS);
            // With these flags the screen has two tabs; the toast count must stay at one, the
            // toast from the failed refresh above.
            assertEquals(2, images.getActionBar().getTabCount());
            menu(images, R.id.action_refresh);
            Waits.answers();
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            // Clearing the property in finally keeps later tests off the temporary folder, even
            // when an assert above fails.
            System.clearProperty("oxbump.server");
        }
    }

    /** The keys of the restrictions listed, found by their texts. */
    private static List<String> restrictions(SecondaryActivity activity) {
        // Rows are Restriction items; the loop skips row 0 and the last seven. With 12 rows, for
        // example, it reads rows 1 to 4, and row 5 is the Considerations title.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.restrictions_list)).getAdapter();
        String[] keys = activity.getResources().getStringArray(R.array.restriction_keys);
        List<String> shown = new ArrayList<>();
        // Rows: a title, the restrictions, a second title and the six considerations.
        for (int i = 1; i < adapter.getCount() - 7; i++) {
            String text = ((Restriction) adapter.getItem(i)).getText();
            for (String key : keys) {
                // Every key's <key>_text string is compared with the row text, and a key is added
                // per match in row order, so a text shared by two keys would add both.
                int id = activity.getResources().getIdentifier(key + "_text", "string", activity.getPackageName());
                if (activity.getString(id).equals(text)) {
                    shown.add(key);
                }
            }
        }
        return shown;
    }

    /**
     * The three values go to RadioGroup.check as the ids of the buttons for river, term and day,
     * in that order.
     */
    private static void choose(SecondaryActivity activity, int river, int term, int day) {
        ((RadioGroup) activity.findViewById(R.id.radios_river)).check(river);
        ((RadioGroup) activity.findViewById(R.id.radios_terms)).check(term);
        ((RadioGroup) activity.findViewById(R.id.radios_days)).check(day);
    }

    @Test
    public void restrictionsFollowTheChoicesAndOpenTheirRule() {
        SecondaryActivity activity = open(SecondaryActivity.RIVER_RESTRICTIONS);
        assertEquals("River restrictions", activity.getActionBar().getTitle());
        // With the radios as the screen opens, the list holds these four restrictions in this
        // order.
        assertEquals(Arrays.asList("quietZone", "wedClose", "mEarly", "uGrad"), restrictions(activity));

        ListView list = (ListView) activity.findViewById(R.id.restrictions_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals("Restrictions", ((TextView) adapter.getView(0, null, list)).getText().toString());
        assertEquals("Considerations", ((TextView) adapter.getView(5, null, list)).getText().toString());
        View uGrad = adapter.getView(4, null, list);
        assertEquals("09:00\u201312:30", text(uGrad, R.id.restriction_time));
        assertEquals("2.6.14 a", text(uGrad, R.id.restriction_rule));

        // Clicking the row opens a holder with the rule's full text; back must close it and leave
        // the activity running.
        uGrad.performClick();
        View rule = activity.findViewById(R.id.restriction_rule_holder);
        assertEquals(View.VISIBLE, rule.getVisibility());
        assertTrue(text(rule, R.id.restriction_rule_view).contains("morning lectures"));
        activity.onBackPressed();
        Waits.settle();
        assertEquals(View.GONE, rule.getVisibility());
        assertFalse(activity.isFinishing());

        // The third day choice replaces the weekday restrictions with Sunday ones, keeping
        // quietZone.
        choose(activity, 0, 0, 2);
        assertEquals(Arrays.asList("quietZone", "mSunEarly", "mSunLate", "sunClose"), restrictions(activity));
    }

    @Test
    public void restrictionDeciderBranchesOnRiverTermAndDay() {
        SecondaryActivity activity = open(SecondaryActivity.RIVER_RESTRICTIONS);
        // In each case here river 0 lists quietZone first and river 1 godStEd, while term and day
        // add or drop the other keys, down to quietZone alone for term 1 on day 1.
        choose(activity, 0, 2, 0);
        assertEquals(Arrays.asList("quietZone", "wedClose", "tEarly", "tSenior", "uGrad"), restrictions(activity));
        choose(activity, 0, 3, 0);
        assertEquals(Arrays.asList("quietZone", "wedClose"), restrictions(activity));
        choose(activity, 0, 3, 2);
        assertEquals(Arrays.asList("quietZone", "sunClose"), restrictions(activity));
        choose(activity, 0, 1, 1);
        assertEquals(Arrays.asList("quietZone"), restrictions(activity));
        choose(activity, 1, 2, 0);
        assertEquals(Arrays.asList("godStEd", "uGrad", "godWedTrin"), restrictions(activity));
        choose(activity, 1, 3, 2);
        assertEquals(Arrays.asList("godStEd", "godSun"), restrictions(activity));
    }
}
