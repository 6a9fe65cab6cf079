/*
 * Tests the erg content provider through the application's ContentResolver. The test inserts three
 * sets, bulk-inserts two intervals owned by one set and updates another set by id. It then reads
 * the third set back and uses it to build a multi-id where clause and argument array for the
 * delete.
 */
package com.syvilio.oxbump;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.syvilio.oxbump.ergs.data.ErgProvider;
import com.syvilio.oxbump.ergs.data.ErgSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ErgProviderTest {

    /**
     * The date is distance seconds after the epoch, so each set gets a distinct date; the new
     * row's id is parsed from the URI that insert returns.
     */
    private static long insertSet(ContentResolver resolver, int distance) {
        ErgSet set = new ErgSet();
        set.date = new Date(1000L * distance);
        set.totalDistance = distance;
        Uri uri = resolver.insert(ErgProvider.Set.URI, ErgSet.toContentValues(set));
        return ContentUris.parseId(uri);
    }

    /**
     * Closes the cursor after counting, so repeated counts do not leave cursors open.
     */
    private static int count(ContentResolver resolver, Uri uri, String where, String... args) {
        Cursor cursor = resolver.query(uri, null, where, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void setsAndIntervalsGoThroughTheProviderAndDeleteByIdList() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long first = insertSet(resolver, 2000);
        long second = insertSet(resolver, 5000);
        long third = insertSet(resolver, 6000);

        ContentValues interval = new ContentValues();
        interval.put(ErgProvider.Intervals.COLUMN_DISTANCE, 500);
        interval.put(ErgProvider.Intervals.COLUMN_SET, second);
        // The same values are inserted twice, giving two rows that point at the second set.
        assertEquals(2, resolver.bulkInsert(ErgProvider.Intervals.URI, new ContentValues[]{interval, interval}));
        assertEquals(2, count(resolver, ErgProvider.Intervals.URI, "ownerset=?", String.valueOf(second)));

        ContentValues update = new ContentValues();
        update.put(ErgProvider.Set.COLUMN_DISTANCE, 2500);
        // The update matches only the first set by its id, so exactly one row changes.
        assertEquals(1, resolver.update(ErgProvider.Set.URI, update, "_id=?", new String[]{String.valueOf(first)}));
        assertEquals(1, count(resolver, ErgProvider.Set.URI, "dist=?", "2500"));

        Cursor cursor = resolver.query(ErgProvider.Set.URI, null, "_id=?", new String[]{String.valueOf(third)}, null);
        cursor.moveToFirst();
        ErgSet stored = ErgSet.fromCursorRow(cursor);
        cursor.close();
        // Only the ids count: the where clause gets one placeholder per set, in the array's order.
        List<ErgSet> toDelete = Arrays.asList(stored, stored);
        // Two sets give two "_id = ?" terms joined by OR.
        assertEquals("_id = ? OR _id = ?", ErgProvider.buildMultipleIdWhereClause(toDelete));
        assertEquals(Arrays.asList(String.valueOf(third), String.valueOf(third)),
                Arrays.asList(ErgProvider.buildIdArray(toDelete)));
        // Both placeholders carry the same id, so the delete removes one row, and two of the three
        // sets remain.
        assertEquals(1, resolver.delete(ErgProvider.Set.URI, ErgProvider.buildMultipleIdWhereClause(toDelete),
                ErgProvider.buildIdArray(toDelete)));
        assertEquals(2, count(resolver, ErgProvider.Set.URI, null));
    }
}
