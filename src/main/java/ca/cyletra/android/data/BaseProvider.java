package ca.cyletra.android.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import ca.cyletra.android.data.utils.SelectionBuilder;
import ca.cyletra.android.utils.LogUtils;

/**
 * A provider over one database: the subclass maps each Uri to a table and selection, this class
 * runs the queries and writes and notifies the Uri's observers of each write that changed rows.
 */
public abstract class BaseProvider extends ContentProvider {

    private static final String TAG = LogUtils.formatLogTag(BaseProvider.class);

    /**
     * Filled by the subclasses' static blocks (each with its own authority).
     */
    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected SQLiteOpenHelper mDbOpenHelper;

    protected abstract SQLiteOpenHelper sqLiteOpenHelper();

    protected abstract String type(Uri uri);

    /**
     * The table and selection of the Uri.
     */
    protected abstract SelectionBuilder buildSelectionBuilder(Uri uri);

    @Override
    public boolean onCreate() {
        mDbOpenHelper = sqLiteOpenHelper();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return type(uri);
    }

    protected void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The Uri's selection and the caller's selection both apply. The cursor is watched on the Uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
        Cursor cursor = buildSelectionBuilder(uri)
                .where(selection, selectionArgs)
                .query(db, projection, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        long rowId = buildSelectionBuilder(uri).insert(db, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        int count = buildSelectionBuilder(uri)
                .where(selection, selectionArgs)
                .update(db, values);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        int count = buildSelectionBuilder(uri)
                .where(selection, selectionArgs)
                .delete(db);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Inserts all rows in one transaction, then notifies once: an observer of the Uri
     * (AudioService's playlist observer) reacts to each notification.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        LogUtils.LOGV(TAG, "bulkInsert(uri=" + uri + ", " + values.length + " rows)");
        final SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSelectionBuilder(uri);
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                builder.insert(db, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return values.length;
    }
}
