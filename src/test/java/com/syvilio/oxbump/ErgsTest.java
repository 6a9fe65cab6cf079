/*
 * Robolectric tests for the erg recorder that SecondaryActivity opens when its type extra is
 * ERG_RECORDER. They move through the set list, the add or edit form and the set view, work the
 * date picker and the time picker's keypad, use menu items and the list's selection mode, and then
 * check both the views and the rows stored through ErgProvider. Some sets come from the form and
 * others from saveSet with sets built here. Each opened screen is recorded and destroyed after the
 * test, and Waits.settle or Waits.until follows actions whose results arrive later.
 */
package com.syvilio.oxbump;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilio.oxbump.ergs.AddErgSetFragment;
import com.syvilio.oxbump.ergs.ErgSetListFragment;
import com.syvilio.oxbump.ergs.ViewErgSetFragment;
import com.syvilio.oxbump.ergs.data.ErgInterval;
import com.syvilio.oxbump.ergs.data.ErgProvider;
import com.syvilio.oxbump.ergs.data.ErgSet;
import com.syvilio.oxbump.ergs.data.Time;
import com.syvilio.oxbump.ergs.ui.AddErgIntervalView;
import com.syvilio.oxbump.ergs.ui.TimePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErgsTest {

    /** The screens a test opened; each is closed after it, so no load it started reaches the next test. */
    private final List<ActivityController<SecondaryActivity>> screens = new ArrayList<>();

    private static Intent recorder() {
        // The type extra makes SecondaryActivity open the erg recorder.
        return new Intent().putExtra(SecondaryActivity.EXTRA_TYPE, SecondaryActivity.ERG_RECORDER);
    }

    private SecondaryActivity open() {
        // The controller is recorded before the activity is returned, so the teardown can always
        // reach it.
        ActivityController<SecondaryActivity> screen = Robolectric.buildActivity(SecondaryActivity.class, recorder()).setup();
        screens.add(screen);
        return screen.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<SecondaryActivity> screen : screens) {
            // A test may have destroyed a screen already, as the editing test does before
            // restoring, so only live ones are taken down.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    private static Fragment shown(SecondaryActivity activity) {
        // Settling first lets pending fragment transactions commit before the frame's fragment is
        // read.
        Waits.settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void menu(SecondaryActivity activity, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        // Settles so the item's effect, such as a fragment change or a toast, is done before the
        // caller checks it.
        Waits.settle();
    }

    /** Enters a time on the time picker's keypad, as mm:ss.t digits, and confirms it. */
    private static void pickTime(SecondaryActivity activity, String digits) {
        Waits.settle();
        // Finds the picker by the tag it is shown with, the same tag the time picker test uses.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("time_picker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // Indexed by digit: index 0 is R.id.textView11 and 1 to 9 are R.id.textView to
        // R.id.textView9, so "07000" presses 0, 7, 0, 0 and 0.
        int[] keys = {R.id.textView11, R.id.textView, R.id.textView2, R.id.textView3, R.id.textView4,
                R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9};
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns each digit character into its key's index; a non-digit would
            // fall outside the array.
            dialog.findViewById(keys[digit - '0']).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.settle();
    }

    private static ErgSet set(int day, int distance, String note, int... splits) {
        ErgSet set = new ErgSet();
        Calendar date = Calendar.getInstance();
        // clear() drops the time fields, so the date is midnight on the given November day.
        date.clear();
        date.set(2026, Calendar.NOVEMBER, day);
        set.date = date.getTime();
        set.totalDistance = distance;
        set.averageStrokeRate = 24;
        // Sets its own totals, which are not derived from the intervals built below.
        set.averageSplit = Time.fromMillis(105500);
        set.totalTime = Time.fromSeconds(420);
        set.note = note;
        for (int split : splits) {
            ErgInterval interval = new ErgInterval();
            // Each interval gets an equal share of the distance; its time is split times distance
            // over 500 in whole seconds, so set(3, 2000, ..., 105, 110) gives two 1000m intervals
            // of 210s and 220s.
            interval.distance = distance / splits.length;
            interval.split = Time.fromSeconds(split);
            interval.time = Time.fromSeconds(split * interval.distance / 500);
            set.addIntervals(Arrays.asList(interval));
        }
        return set;
    }

    private static Cursor query(SecondaryActivity activity, android.net.Uri uri, String where, String... args) {
        return activity.getContentResolver().query(uri, null, where, args, null);
    }

    private static int count(SecondaryActivity activity, android.net.Uri uri, String where, String... args) {
        Cursor cursor = query(activity, uri, where, args);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The only stored set. */
    private static ErgSet storedSet(SecondaryActivity activity) {
        // The query asserts that exactly one set is stored before reading its first row.
        Cursor cursor = query(activity, ErgProvider.Set.URI, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        ErgSet set = ErgSet.fromCursorRow(cursor);
        cursor.close();
        return set;
    }

    @Test
    public void addingASetWithIntervalsFollowsTheTotalsAndStoresIt() throws Exception {
        SecondaryActivity activity = open();
        assertEquals("Erg recorder", activity.getActionBar().getTitle());
        View empty = activity.findViewById(R.id.empty_set_instruct);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no sets stored, the instruction view shows, and tapping it opens the form.
        empty.performClick();
        AddErgSetFragment add = (AddErgSetFragment) shown(activity);
        View form = add.getView();

        // Saving without a date shows a toast and stores nothing.
        menu(activity, R.id.menu_add_set);
        assertEquals("Pick a date before saving the set", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(activity, ErgProvider.Set.URI, null));

        form.findViewById(R.id.erg_pick_date).performClick();
        Waits.settle();
        DatePickerDialog datePicker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datepicker")).getDialog();
        // Sets the date on the dialog itself and confirms it, as the date button would.
        datePicker.updateDate(2026, Calendar.DECEMBER, 1);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.settle();
        assertEquals("01-Dec-26", text(form, R.id.erg_pick_date));

        menu(activity, R.id.menu_calculate_totals);
        ListView list = (ListView) form.findViewById(R.id.list_intervals);
        AddErgIntervalView intervalView = (AddErgIntervalView) form.findViewById(R.id.erg_add_interval);
        View cover = form.findViewById(R.id.erg_add_interval_cover);
        // Each row is distance, rate, time digits and split digits, with one of the last two null:
        // 2000m at 07:00.0 works out a split of 1:45.0, and 500m at 1:50.0 works out a time of
        // 1:50.0.
        String[][] intervals = {{"2000", "24", "07000", null}, {"500", "28", null, "01500"}};
        for (String[] interval : intervals) {
            // The last row is the add row; clicking it opens the cover holding the interval
            // editor.
            list.performItemClick(null, list.getCount() - 1, 0);
            assertEquals(View.VISIBLE, cover.getVisibility());
            ((TextView) intervalView.findViewById(R.id.erg_distance)).setText(interval[0]);
            ((TextView) intervalView.findViewById(R.id.erg_rate)).setText(interval[1]);
            // Opens whichever picker matches the value given, leaving the other for the calculator
            // to fill.
            intervalView.findViewById(interval[2] != null ? R.id.erg_time : R.id.erg_split).performClick();
            pickTime(activity, interval[2] != null ? interval[2] : interval[3]);
            intervalView.findViewById(R.id.erg_action_calculate).performClick();
            intervalView.findViewById(R.id.erg_action_add).performClick();
            Waits.settle();
            assertEquals(View.GONE, cover.getVisibility());
        }
        // Row 2 is the first interval, after the header and the intervals title.
        assertEquals("01:45.0", text(list.getChildAt(2), R.id.interval_split).substring(0, 7));
        assertEquals("2500", text(form, R.id.erg_distance));
        // The time total is 420s plus 110s, which is 530s or 08:50.0.
        assertEquals("08:50.0", text(form, R.id.erg_time));
        // The average split of 1:45.0 and 1:50.0, in tenths.
        assertEquals("01:47.5", text(form, R.id.erg_split));
        // The rate is the mean of 24 and 28.
        assertEquals("26", text(form, R.id.erg_rate));

        // A long press on the second interval removes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
        assertEquals("2000", text(form, R.id.erg_distance));
        assertEquals("01:45.0", text(form, R.id.erg_split));

        menu(activity, R.id.menu_add_set);
        // Saving returns to the set list.
        assertTrue(shown(activity) instanceof ErgSetListFragment);
        ErgSet stored = storedSet(activity);
        assertEquals(2000, stored.getTotalDistance());
        assertEquals(24, stored.getAverageStrokeRate());
        assertEquals(105000, stored.getAverageSplit().getMillis());
        assertEquals(1, count(activity, ErgProvider.Intervals.URI, "ownerset=?", String.valueOf(stored.getId())));

        final ListView sets2 = (ListView) activity.findViewById(R.id.list_erg);
        // The list fills after the stored set is loaded, so it is waited for.
        Waits.until(() -> sets2.getAdapter().getCount() == 1);
        assertEquals("2000m", text(sets2.getAdapter().getView(0, null, sets2), android.R.id.text2));
    }

    /** Saves a set of two intervals and opens it from the list. */
    private static ViewErgSetFragment openSavedSet(SecondaryActivity activity) throws Exception {
        // saveSet stores the set without going through the form.
        activity.saveSet(set(3, 2000, "Steady state", 105, 110));
        final ListView sets = (ListView) activity.findViewById(R.id.list_erg);
        Waits.until(() -> sets.getAdapter().getCount() == 1);
        sets.performItemClick(null, 0, 0);
        return (ViewErgSetFragment) shown(activity);
    }

    @Test
    public void aSetOpensWithItsTotalsNotesAndIntervals() throws Exception {
        SecondaryActivity activity = open();
        ViewErgSetFragment view = openSavedSet(activity);
        // The support library wraps the fragment's ListView.
        final ListView root = (ListView) ((android.view.ViewGroup) view.getView()).getChildAt(0);
        // Four rows: a header, the intervals title and two intervals.
        Waits.until(() -> root.getCount() == 4);
        assertEquals("03-Nov-26", text(root, R.id.erg_date));
        assertEquals("2000m @ 24 str/min", text(root, R.id.erg_distance_stroke));
        assertEquals("07:00.0", text(root, R.id.erg_time));
        // The split shown is the set's own stored 105500ms, not one worked out from the intervals.
        assertEquals("01:45.5", text(root, R.id.erg_split));
        assertEquals("Steady state", text(root, R.id.erg_notes));
        // A header, the intervals title and the two intervals.
        assertEquals("1000m", text(root.getAdapter().getView(2, null, root), R.id.interval_distance));
    }

    @Test
    public void editingASetKeepsWhatItDidNotChange() throws Exception {
        // Built here instead of through open() so this controller's state can be saved, but it is
        // still recorded for teardown.
        ActivityController<SecondaryActivity> controller = Robolectric.buildActivity(SecondaryActivity.class, recorder()).setup();
        screens.add(controller);
        openSavedSet(controller.get());
        menu(controller.get(), R.id.action_edit);
        // Five rows in the form's list means the edit form has loaded the saved set.
        Waits.until(() -> ((ListView) shown(controller.get()).getView().findViewById(R.id.list_intervals)).getCount() == 5);
        // The app is closed in the background while editing and comes back from its saved state:
        // the intervals come back once.
        Bundle state = new Bundle();
        // saveInstanceState is called between pause and stop, and the bundle then seeds a new
        // activity.
        controller.pause().saveInstanceState(state).stop().destroy();
        ActivityController<SecondaryActivity> restored = Robolectric.buildActivity(SecondaryActivity.class, recorder()).setup(state);
        screens.add(restored);
        SecondaryActivity activity = restored.get();

        AddErgSetFragment edit = (AddErgSetFragment) shown(activity);
        final View form = edit.getView();
        // The set header, the intervals title, two intervals and the add row.
        Waits.until(() -> text(form, R.id.erg_rate).length() > 0
                && ((ListView) form.findViewById(R.id.list_intervals)).getCount() == 5);
        assertEquals("24", text(form, R.id.erg_rate));
        assertEquals("01:45.5", text(form, R.id.erg_split));
        ((TextView) form.findViewById(R.id.erg_notes)).setText("Long and steady");
        menu(activity, R.id.menu_add_set);

        ErgSet stored = storedSet(activity);
        assertEquals("Long and steady", stored.getNote());
        // The split, rate and distance stay as saved, and only the note changed.
        assertEquals(105500, stored.getAverageSplit().getMillis());
        assertEquals(24, stored.getAverageStrokeRate());
        assertEquals(2000, stored.getTotalDistance());
        // Two intervals, not four, show the restore did not add them a second time.
        assertEquals(2, count(activity, ErgProvider.Intervals.URI, "ownerset=?", String.valueOf(stored.getId())));
    }

    @Test
    public void selectedSetsAreDeletedAndASingleOneOpensForEditing() throws Exception {
        SecondaryActivity activity = open();
        activity.saveSet(set(1, 1000, null, 100));
        activity.saveSet(set(2, 2000, null, 100));
        activity.saveSet(set(3, 3000, null, 100));
        final ListView sets = (ListView) activity.findViewById(R.id.list_erg);
        Waits.until(() -> sets.getAdapter().getCount() == 3);
        ErgSetListFragment list = (ErgSetListFragment) shown(activity);

        sets.setItemChecked(0, true);
        // Reads the action mode that checking a row started, from the ListView's private field.
        ActionMode mode = ReflectionHelpers.getField(sets, "mChoiceActionMode");
        // Edit is offered only while a single set is checked.
        assertTrue(mode.getMenu().findItem(R.id.menu_edit_erg).isVisible());
        sets.setItemChecked(1, true);
        assertFalse(mode.getMenu().findItem(R.id.menu_edit_erg).isVisible());
        sets.setItemChecked(1, false);
        sets.setItemChecked(2, true);
        // Sets 0 and 2 are checked, so deleting them leaves the 2000m set from day 2.
        list.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_delete_erg));
        Waits.until(() -> sets.getAdapter().getCount() == 1);
        assertEquals("2000m", text(sets.getAdapter().getView(0, null, sets), android.R.id.text2));
        // The long-press hint came with the first sets and not again with the reloads.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Long press a set to select it for editing or deleting", ShadowToast.getTextOfLatestToast());

        sets.setItemChecked(0, true);
        mode = ReflectionHelpers.getField(sets, "mChoiceActionMode");
        // With one set checked, edit opens the form filled with that set.
        list.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_edit_erg));
        final AddErgSetFragment edit = (AddErgSetFragment) shown(activity);
        Waits.until(() -> "2000".equals(text(edit.getView(), R.id.erg_distance)));
    }

    @Test
    public void intervalCalculatorOffersAndWorksOutTheMissingValue() {
        SecondaryActivity activity = open();
        AddErgIntervalView view = new AddErgIntervalView(activity, null);
        TextView distance = (TextView) view.findViewById(R.id.erg_distance);
        View calculate = view.findViewById(R.id.erg_action_calculate);
        View add = view.findViewById(R.id.erg_action_add);

        distance.setText("2000");
        view.setTime(Time.fromSeconds(420));
        assertTrue(calculate.isEnabled());
        assertFalse(add.isEnabled());
        // 420s over 2000m gives 420 × 500 / 2000 = 105s per 500m, which is 01:45.0; once the value
        // is filled in, calculate turns off and add turns on.
        calculate.performClick();
        assertEquals("01:45.0", text(view, R.id.erg_split));
        assertFalse(calculate.isEnabled());
        assertTrue(add.isEnabled());

        view.clear();
        view.setSplit(Time.fromSeconds(105));
        view.setTime(Time.fromSeconds(420));
        // A split of 105s and a time of 420s give 420 / 105 × 500 = 2000m.
        calculate.performClick();
        assertEquals("2000", distance.getText().toString());

        view.clear();
        distance.setText("1000");
        view.setSplit(Time.fromSeconds(110));
        // 1000m at 110s per 500m gives 220s, which is 03:40.0.
        calculate.performClick();
        assertEquals("03:40.0", text(view, R.id.erg_time));

        // No split from a zero distance, and no distance from a zero split.
        view.clear();
        distance.setText("0");
        view.setTime(Time.fromSeconds(420));
        // A zero distance or a zero split leaves calculate disabled, so neither value is ever
        // divided by zero.
        assertFalse(calculate.isEnabled());
        view.clear();
        view.setTime(Time.fromSeconds(420));
        view.setSplit(Time.fromSeconds(0));
        assertFalse(calculate.isEnabled());
    }

    @Test
    public void timePickerTakesFiveDigitsAndClears() {
        SecondaryActivity activity = open();
        final long[] picked = new long[2];
        TimePickerDialog picker = new TimePickerDialog().setReference(AddErgSetFragment.REF_SET_AV_SPLIT)
                .setListener((reference, time) -> {
                    picked[0] = reference;
                    picked[1] = time.getMillis();
                });
        picker.show(activity.getSupportFragmentManager(), "time_picker");
        Waits.settle();
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        TextView display = (TextView) dialog.findViewById(R.id.time_picker_text);
        assertEquals("00:00.0", display.getText().toString());
        // Pressing 1, 2 and 3 fills from the right, giving 00:12.3.
        for (int key : new int[]{R.id.textView, R.id.textView2, R.id.textView3}) {
            dialog.findViewById(key).performClick();
        }
        assertEquals("00:12.3", display.getText().toString());
        // The neutral button clears the entry back to zero.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("00:00.0", display.getText().toString());

        // Only five digits are taken, so "123456" keeps 1, 2, 3, 4 and 5 as 12:34.5, which is
        // 754.5s or 754500ms.
        pickTime(activity, "123456");
        // The listener gets back the reference the picker was given, along with the time.
        assertEquals(AddErgSetFragment.REF_SET_AV_SPLIT, picked[0]);
        assertEquals(754500, picked[1]);
    }
}
