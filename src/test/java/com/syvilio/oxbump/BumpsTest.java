/*
 * Robolectric tests for the bumps screens and the chart parsers. The live and historical tests
 * open SecondaryActivity through open, wait for loading, then drive the BumpsView charts with
 * touch events built by tap, tapStart, pinchOut and twoFingers. The refresh test serves chart
 * files from a temporary folder named by the oxbump.server property and rewrites them between
 * refreshes. The rest feed chart text straight to BumpsFactory and ResultFactory and read each
 * boat's steps through steps.
 */
package com.syvilio.oxbump;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvilio.oxbump.bumps.HistoricalBumpsFragment;
import com.syvilio.oxbump.bumps.data.Boat;
import com.syvilio.oxbump.bumps.data.Bumps;
import com.syvilio.oxbump.bumps.data.BumpsFactory;
import com.syvilio.oxbump.bumps.data.results.PreliminaryResult;
import com.syvilio.oxbump.bumps.data.results.Result;
import com.syvilio.oxbump.bumps.data.results.ResultFactory;
import com.syvilio.oxbump.bumps.data.results.UnrowedPreliminaryResult;
import com.syvilio.oxbump.bumps.data.results.UnrowedResult;
import com.syvilio.oxbump.bumps.data.results.ValidResult;
import com.syvilio.oxbump.bumps.ui.BumpsView;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BumpsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds SecondaryActivity through setup with both extras always set; the live tests pass 0 as
     * the historical division.
     */
    private static SecondaryActivity open(int type, int historicalType) {
        Intent intent = new Intent().putExtra(SecondaryActivity.EXTRA_TYPE, type)
                .putExtra(HistoricalBumpsFragment.TYPE, historicalType);
        return Robolectric.buildActivity(SecondaryActivity.class, intent).setup().get();
    }

    /**
     * A down and an up at the same point 50 ms apart, sharing one down time, so the view receives
     * a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the crest of the crew at a start position in a chart's first start column. */
    private static void tapStart(BumpsView view, int position, float topOffset) {
        // Crests sit one and a half chunks from the left and half a chunk into their row: with a
        // 40 px chunk, position 2 is tapped at (60, topOffset + 100).
        float chunk = view.getResources().getDimension(R.dimen.chunk_size);
        tap(view, 1.5f * chunk, topOffset + (position + 0.5f) * chunk);
    }

    @Test
    public void liveBumpsLoadsMetadataThenDrawsBothChartsAndMirrorsASelection() throws Exception {
        final SecondaryActivity activity = open(SecondaryActivity.LIVE_BUMPS, 0);
        assertEquals("Live bumps", activity.getActionBar().getTitle());
        Waits.until(() -> activity.findViewById(R.id.fragment_loading).getVisibility() == View.GONE
                && ((BumpsView) activity.findViewById(R.id.womens_bumps_view)).getColumnCount() > 0
                && ((BumpsView) activity.findViewById(R.id.mens_bumps_view)).getColumnCount() > 0);
        assertEquals("Torpids 2026, day 4", activity.getActionBar().getSubtitle());

        BumpsView mens = (BumpsView) activity.findViewById(R.id.mens_bumps_view);
        BumpsView womens = (BumpsView) activity.findViewById(R.id.womens_bumps_view);
        // Four days of racing: a start column, four result columns and a finish column.
        assertEquals(7, mens.getColumnCount());
        TextView label = (TextView) activity.findViewById(R.id.live_bumps_selected_label);

        tapStart(mens, 0, 0);
        assertEquals("Oriel", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        // Oriel is second in the women's chart; it is selected there too, so a tap clears it.
        tapStart(womens, 1, 0);
        Waits.settle();
        assertEquals(View.INVISIBLE, label.getVisibility());

        View key = activity.findViewById(R.id.bumps_key_view);
        // Passing the options panel feature routes the item to onOptionsItemSelected; the key
        // shows at once, but the close by back is checked only after settling, since a fade-out
        // may apply its end visibility later.
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_blades_key));
        assertEquals(View.VISIBLE, key.getVisibility());
        activity.onBackPressed();
        Waits.settle();
        assertEquals(View.GONE, key.getVisibility());
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_live_booklet));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bumps_booklet_view).getVisibility());
        assertEquals("http://feeds.example/booklet.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.bumps_booklet_webview)).getLastLoadedUrl());
    }

    @Test
    public void liveChartsAreFetchedOnlyWhenTheirCounterGoesUp() throws Exception {
        // Copies the stub live files into a fresh server folder laid out as host/live, so the test
        // can rewrite them without touching the stubs.
        File live = new File(folder.newFolder("server"), "feeds.example/live");
        live.mkdirs();
        for (String name : new String[]{"metadata.txt", "mens.txt", "womens.txt"}) {
            Files.copy(new File("stubs/server/feeds.example/live", name).toPath(), new File(live, name).toPath());
        }
        // Points oxbump.server at the folder holding the host directory; the finally block clears
        // it so it cannot leak into other tests.
        System.setProperty("oxbump.server", live.getParentFile().getParent());
        try {
            final SecondaryActivity activity = open(SecondaryActivity.LIVE_BUMPS, 0);
            Waits.until(() -> ((BumpsView) activity.findViewById(R.id.womens_bumps_view)).getColumnCount() > 0
                    && ((BumpsView) activity.findViewById(R.id.mens_bumps_view)).getColumnCount() > 0);
            // Charts that no longer parse show which ones are fetched again.
            Files.write(new File(live, "mens.txt").toPath(), "six\n\nOriel  1\n".getBytes());
            Files.write(new File(live, "womens.txt").toPath(), "six\n\nOriel  1\n".getBytes());

            // The metadata is untouched, so this refresh must fetch neither chart: a fetched chart
            // would now fail to parse and raise the error toast instead of the no-new-data one.
            activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh));
            Waits.until(() -> ShadowToast.shownToastCount() == 1);
            assertEquals("No new data", ShadowToast.getTextOfLatestToast());

            // Higher counters in the metadata make the next refresh fetch charts again, which now
            // fail to parse and give the read error as the second toast.
            Files.write(new File(live, "metadata.txt").toPath(), "Torpids 2026, day 4\n\n\n4\n2\n".getBytes());
            activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh));
            Waits.until(() -> ShadowToast.shownToastCount() == 2);
            // The count is checked again after settling, so a further failing chart would show as
            // a third toast.
            Waits.settle();
            assertEquals("Could not read the bumps chart", ShadowToast.getTextOfLatestToast());
            assertEquals(2, ShadowToast.shownToastCount());

            // Metadata cut short, or with a counter that is not a number, is left unread.
            for (String metadata : new String[]{"Torpids 2026, day 5\n", "Torpids 2026, day 5\n\n\nfive\n3\n"}) {
                // Each form is served and refreshed in turn; both carry a day 5 title, so the day
                // 4 subtitle still shown afterwards proves neither was taken.
                Files.write(new File(live, "metadata.txt").toPath(), metadata.getBytes());
                activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh));
                Waits.answers();
            }
            assertEquals("Torpids 2026, day 4", activity.getActionBar().getSubtitle());
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            System.clearProperty("oxbump.server");
        }
    }

    @Test
    public void historicalBumpsLoadsTheDivisionsYearsAndZooms() throws Exception {
        final SecondaryActivity activity = open(SecondaryActivity.HISTORICAL_BUMPS, HistoricalBumpsFragment.BUMPS_MENS_FIRST);
        assertEquals("Historical bumps", activity.getActionBar().getTitle());
        assertEquals("Men's first division", activity.getActionBar().getSubtitle());
        Waits.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        BumpsView chart = (BumpsView) activity.findViewById(R.id.history_bumps_view);
        // Two years of four days share the day between them: 9 result columns plus two.
        assertEquals(11, chart.getColumnCount());

        // The historical chart is drawn below its title, so crest taps shift down by
        // bumps_title_offset.
        tapStart(chart, 0, activity.getResources().getDimension(R.dimen.bumps_title_offset));
        assertEquals("Oriel", ((TextView) activity.findViewById(R.id.live_bumps_selected_label)).getText().toString());

        pinchOut(chart);
        assertTrue(chart.getScaleFactor() > 1f);

        // A swipe flings the chart on; the display draws a frame each time the chart invalidates.
        long now = SystemClock.uptimeMillis();
        // The swipe starts at 80% of the width and moves left 12 px every 10 ms, 60 px in 60 ms,
        // before lifting.
        float x = chart.getWidth() * 0.8f;
        float y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x - i * 12, y, 0));
        }
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x - 60, y, 0));
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        List<Integer> positions = new ArrayList<>();
        // Over 30 frames of 16 ms, the decor view is drawn only when the chart has invalidated,
        // and the chart's scroll x is recorded at each draw.
        for (int frame = 0; frame < 30; frame++) {
            if (chart.isDirty()) {
                root.draw(canvas);
                positions.add(chart.getCurrX());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Each step of the fling asks for the next frame until the fling ends.
        assertTrue(positions.toString(), positions.size() > 3);
    }

    /**
     * Spreads two fingers about the centre: one finger goes down, a second joins 10 ms later 20 px
     * either side, then ten moves widen each half-gap by 15 px, from 35 to 170 px; no up event
     * follows.
     */
    private static void pinchOut(View view) {
        long now = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(twoFingers(now, now, MotionEvent.ACTION_DOWN, cx, cy, 1, 20));
        view.dispatchTouchEvent(twoFingers(now, now + 10,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 2, 20));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(twoFingers(now, now + 10 + i * 20, MotionEvent.ACTION_MOVE, cx, cy, 2, 20 + i * 15));
        }
    }

    /**
     * Builds one multi-touch event: pointer i gets id i and sits half px left of cx when i is 0
     * and half px right otherwise, all at height cy, so a count of 1 gives only the left finger.
     */
    private static MotionEvent twoFingers(long down, long time, int action, float cx, float cy, int count, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -half : half);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta state, button state, x and y precision of 1, device id,
        // edge flags, source and flags.
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Lists a boat's steps from its relative results, with null for each result that is neither
     * valid nor preliminary, so unrowed days still take their place in the list.
     */
    private static List<Integer> steps(Boat boat) {
        List<Integer> steps = new ArrayList<>();
        for (Result result : boat.getNewRelativeResults()) {
            steps.add(result instanceof ValidResult || result instanceof PreliminaryResult ? result.getStep() : null);
        }
        return steps;
    }

    @Test
    public void bumpsFactorySkipsTheHeaderSplitsDivisionsAndKeepsTheLastFourResults() throws Exception {
        Bumps bumps = BumpsFactory.fromString("2 Test Eights\nheader line\n\n"
                + "Oriel  0 1 1 0 1 -1\nKeble II  0 0 -1 0\nWadham  1 x\nLincoln\nExeter  0\n");
        // A new division starts every two crews, but not for a last crew with no line after it.
        assertEquals(Arrays.asList(2, 5), bumps.getDivisionSplits());
        assertEquals(5, bumps.getBumpNumber());

        Iterator<Boat> boats = bumps.getBoats().iterator();
        Boat oriel = boats.next();
        // Only 1 0 1 -1 is kept, then a 0 closes the list: from 0 the crew goes to -1, -1, -2, -1.
        assertEquals(Arrays.asList(0, -1, -1, -2, -1, -1), steps(oriel));
        Boat keble = boats.next();
        assertEquals("Keble II", keble.getName());
        // Keble II starts at 1; results 0 0 -1 0 keep it at 1, 1, then drop it to 2, 2, and the
        // closing entry repeats 2.
        assertEquals(Arrays.asList(1, 1, 1, 2, 2, 2), steps(keble));
        Boat wadham = boats.next();
        // An unreadable day leaves the crew out of that column; short lines are padded with 0.
        assertEquals(Arrays.asList(2, 1, null, 1), steps(wadham));
        assertEquals(Arrays.asList(3, 3), steps(boats.next()));
    }

    @Test
    public void resultFactoryReadsEachForm() {
        // Plain integers read as valid results, a trailing star as a preliminary one with the same
        // step, a lone star as unrowed preliminary, and rowover as unrowed.
        assertEquals(2, ((ValidResult) ResultFactory.fromString("2")).getStep());
        assertEquals(-1, ((PreliminaryResult) ResultFactory.fromString("-1*")).getStep());
        assertTrue(ResultFactory.fromString("*") instanceof UnrowedPreliminaryResult);
        assertTrue(ResultFactory.fromString("rowover") instanceof UnrowedResult);
    }

    @Test
    public void boatPositionsFollowValidResultsOnly() throws Exception {
        // Osler House is third, so it starts at 2; results 1 2* * 1 give 1 after the bump, -1 for
        // the preliminary without moving, null for the lone star, 0 from 1, and a closing 0.
        Boat boat = BumpsFactory.fromString("4 Test\n\nA  0\nB  0\nOsler House  1 2* * 1\n")
                .getBoats().toArray(new Boat[0])[2];
        // Start at 2; a preliminary result shows where it would land without moving the crew.
        assertEquals(Arrays.asList(2, 1, -1, null, 0, 0), steps(boat));
        assertEquals(2, boat.getStartPosition());
    }
}
