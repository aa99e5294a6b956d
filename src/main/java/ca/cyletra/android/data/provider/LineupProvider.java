/*
 * Exposes the lineup table through a content provider, where each registered URI becomes a
 * SelectionBuilder filter that this class and BaseProvider apply to the database. Column data1
 * holds the lineup id, data3 the item id, and data15 the playback state, where "1" is what the
 * current-item URIs select. bulkInsert writes a batch in one transaction. update adds a two-step
 * switch of which row is current, then notifies observers of the affected lineups and of the
 * current-item URI.
 */
package ca.cyletra.android.data.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import ca.cyletra.android.data.BaseProvider;
import ca.cyletra.android.data.contract.LineupContract.Lineup;
import ca.cyletra.android.data.db.LineupDatabase;
import ca.cyletra.android.data.utils.SelectionBuilder;
import ca.cyletra.android.utils.LogUtils;

import java.util.Arrays;

public class LineupProvider extends BaseProvider {

    private static final String TAG = LogUtils.formatLogTag(LineupProvider.class);

    // UriMatcher codes
    private static final int LINEUPS = 100;
    private static final int LINEUP_ID = 101;
    private static final int LINEUP_ITEM_ID = 110;
    private static final int LINEUP_ID_ITEM_ID = 120;
    private static final int LINEUP_CURRENT_ITEM = 130;
    private static final int LINEUP_SET_CURRENT_ITEM = 131;

    // UriMatcher
    static {
        // All patterns share one authority. lineup/current_item with no ids matches
        // LINEUP_CURRENT_ITEM, while lineup/current_item with two more segments matches
        // LINEUP_SET_CURRENT_ITEM. Each code must stay distinct for the switches below.
        sUriMatcher.addURI("com.syvetro.musique.provider.lineup", "lineup", LINEUPS);
        sUriMatcher.addURI("com.syvetro.musique.provider.lineup", "lineup/lineup/*", LINEUP_ID);
        sUriMatcher.addURI("com.syvetro.musique.provider.lineup", "lineup/item/*", LINEUP_ITEM_ID);
        sUriMatcher.addURI("com.syvetro.musique.provider.lineup", "lineup/lineup_id_item_id/*/*", LINEUP_ID_ITEM_ID);
        sUriMatcher.addURI("com.syvetro.musique.provider.lineup", "lineup/current_item", LINEUP_CURRENT_ITEM);
        sUriMatcher.addURI("com.syvetro.musique.provider.lineup", "lineup/current_item/*/*", LINEUP_SET_CURRENT_ITEM);
    }

    @Override
    protected SQLiteOpenHelper sqLiteOpenHelper() {
        // A new LineupDatabase is built on each call, bound to the provider's context.
        return new LineupDatabase(getContext());
    }

    @Override
    protected String type(Uri uri) {
        // Every URI reports the same directory MIME type, including the URIs that select a single
        // item.
        return "vnd.android.cursor.dir/vnd.com.syvetro.musique.provider.lineup.lineup";
    }

    /**
     * Inserts all given rows in a single transaction
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        LogUtils.LOGV(TAG,"bulkInsert(uri=" + uri + ", values=" + Arrays.toString(values) + ")");
        final SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        // The builder is made before the transaction starts, so an unknown URI throws
        // UnsupportedOperationException without leaving a transaction open.
        SelectionBuilder builder = buildSelectionBuilder(uri);
        db.beginTransaction();
        try {
            // Insert each row
            for (ContentValues cv : values) {
                builder.insert(db, cv);
            }
            // This runs inside the transaction after the rows are written. It only logs, so it
            // changes nothing before the commit.
            syncPlaybackState(db, builder);
            db.setTransactionSuccessful();
            // If everything was successful, notify all observers
            int returnCount = values.length;
            // The count is values.length, the number of rows given, whatever builder.insert did
            // with each one. Observers are notified before endTransaction commits. An empty array
            // still notifies and returns 0.
            notifyChange(uri);
            return returnCount;
        } finally {
            // If any insert throws, setTransactionSuccessful was never reached, so ending the
            // transaction rolls back the whole batch.
            db.endTransaction();
        }
    }

    /**
     * Synchronized so that two current-item switches cannot interleave their clear and set steps
     * on this provider instance. The given values, selection and selectionArgs are ignored for
     * LINEUP_SET_CURRENT_ITEM.
     */
    @Override
    public synchronized int update (Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SelectionBuilder builder;
        final int match = sUriMatcher.match(uri);
        int returnVal = 0;
        switch (match) {
            case LINEUP_SET_CURRENT_ITEM:
                final SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
                // First; turn off current state for existing current item
                builder = buildSelectionBuilder(uri);
                ContentValues cv = new ContentValues();
                String lineupId;
                // The builder for this URI selects rows whose data15 is "1", so this finds the
                // item now marked current and reads its lineup id.
                Cursor cursor = builder.query(db, new String[]{"data1"}, null);
                // A row is cleared only when exactly one current row exists. With several, they
                // all stay marked, and the new row is still set below. Clearing must come before
                // setting, because the data15="1" filter would otherwise also match the new row
                // and clear it.
                if (cursor != null && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    lineupId = cursor.getString(cursor.getColumnIndex("data1"));
                    cv.put("data15", Lineup.PLAYBACK_STATE_NOT_CURRENT);
                    returnVal = builder.update(db, cv);
                    // Notify everyone listening for updates to any data associated with this lineupId
                    notifyChange(Lineup.buildLineupUri(lineupId));
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Second; update the db with current state turned on for the item in this URI
                String rowId = Lineup.getCurrentLineupItemRowId(uri);
                lineupId = Lineup.getCurrentLineupItemLineupId(uri);
                // The same builder is reused: it is reset, then aimed at the row whose _id the URI
                // carries.
                builder.reset();
                builder.table("lineup")
                        .where("_id=?", rowId);
                // cv still holds data15 from the clear step, and put overwrites it, so only this
                // column changes. returnVal adds up the rows from both updates; for example, 1
                // cleared plus 1 set gives 2.
                cv.put("data15", Lineup.PLAYBACK_STATE_CURRENT);
                returnVal = returnVal + builder.update(db, cv);
                // Notify everyone listening for updates to any data associated with this lineupId
                notifyChange(Lineup.buildLineupUri(lineupId));
                notifyChange(Lineup.buildCurrentItemUri());
                break;
            default:
                // Every other URI goes to the base class update unchanged.
                return super.update(uri, values, selection, selectionArgs);
        }
        return returnVal;
    }

    @Override
    protected SelectionBuilder buildSelectionBuilder(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);

        switch(match) {
            case LINEUPS:
                return builder.table("lineup");
            case LINEUP_ID:
                String lineupId = Lineup.getLineupId(uri);
                return builder.table("lineup")
                        .where("data1=?", lineupId);
            case LINEUP_ITEM_ID:
                String itemId = Lineup.getLineupItemId(uri);
                return builder.table("lineup")
                        .where("data3=?", itemId);
            case LINEUP_ID_ITEM_ID:
                lineupId = Lineup.getLineupId(uri);
                itemId = Lineup.getItemIdForLineupId(uri);
                return builder.table("lineup")
                        .where("data1=? AND data3=?", lineupId, itemId);
            case LINEUP_CURRENT_ITEM:
            // Both current-item codes filter on data15="1". For the set code, update uses this
            // filter only in its clear step.
            case LINEUP_SET_CURRENT_ITEM:
                return builder.table("lineup")
                        .where("data15=?", "1");
            default:
                // Unregistered URIs fail here rather than falling back to the whole table.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /** Called after a bulk insert to sync the playback state; currently only logs */
    private void syncPlaybackState(SQLiteDatabase db, SelectionBuilder builder) {
        LogUtils.LOGI(TAG, "syncPlaybackState(...)");
    }

}
