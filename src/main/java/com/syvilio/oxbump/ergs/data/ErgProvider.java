/*
 * Names the provider's two tables, their content URIs and column names, and builds selection
 * strings for acting on several sets by id. The two helpers work as a pair: the where clause has
 * one placeholder per set, and the id array supplies the values in the same order. Query and
 * storage behaviour come from the SQLiteContentProviderImpl base class.
 */
package com.syvilio.oxbump.ergs.data;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import novoda.lib.sqliteprovider.provider.SQLiteContentProviderImpl;

public class ErgProvider extends SQLiteContentProviderImpl {

    private static final String AUTHORITY = "content://com.syvilio.oxbump.provider";

    /**
     * The loop adds one term for each set after the first, so three sets yield "_id = ? OR _id = ?
     * OR _id = ?".
     */
    public static String buildMultipleIdWhereClause(List<ErgSet> ergsToDelete) {
        String where = BaseColumns._ID + " = ?";
        for (int i = 1; i < ergsToDelete.size(); i++) {
            where += " OR " + BaseColumns._ID + " = ?";
        }
        return where;
    }

    /**
     * Element i is the id of set i, matching placeholder i of buildMultipleIdWhereClause.
     */
    public static String[] buildIdArray(List<ErgSet> ergsToDelete) {
        String[] ids = new String[ergsToDelete.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(ergsToDelete.get(i).getId());
        }
        return ids;
    }

    /**
     * Each table's URI is the authority string with the table name appended as one path segment.
     */
    public interface Set extends BaseColumns {
        String TABLE_ERGS = "erg";
        Uri URI = Uri.parse(AUTHORITY).buildUpon().appendPath(TABLE_ERGS).build();

        String COLUMN_DATE = "date";
        String COLUMN_DISTANCE = "dist";
        String COLUMN_SPLIT = "split";
        String COLUMN_TIME = "time";
        String COLUMN_INTERVAL = "interval";
        String COLUMN_RATE = "rate";
        String COLUMN_NOTES = "notes";

    }

    public interface Intervals extends BaseColumns {
        String TABLE_INTERVALS = "intervals";
        Uri URI = Uri.parse(AUTHORITY).buildUpon().appendEncodedPath(TABLE_INTERVALS).build();

        String COLUMN_DISTANCE = "dist";
        String COLUMN_RATE = "rate";
        String COLUMN_SPLIT = "split";
        String COLUMN_TIME = "time";
        String COLUMN_NEXT = "next";
        String COLUMN_SET = "ownerset";
    }
}
