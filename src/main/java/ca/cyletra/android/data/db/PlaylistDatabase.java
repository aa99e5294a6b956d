package ca.cyletra.android.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import ca.cyletra.android.data.BaseDatabase;
import ca.cyletra.android.data.BaseModel;
import ca.cyletra.android.data.model.FavouritePlaylistModel;
import ca.cyletra.android.data.model.PlaylistModel;
import ca.cyletra.android.utils.LogUtils;

/**
 * Database for working with the playlist and favourites tables.
 */
public class PlaylistDatabase extends BaseDatabase {
    /**
     * Passed to the superclass as the schema version; onUpgrade below only logs, then defers to
     * the superclass.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "playlist.db";
    private static final String TAG = LogUtils.formatLogTag(PlaylistDatabase.class);

    /**
     * Returned by dataModels(), which hands out this same shared array on every call.
     */
    public static final BaseModel[] MODELS = new BaseModel[]{
            new PlaylistModel(),
            new FavouritePlaylistModel()
    };

    public PlaylistDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public BaseModel[] dataModels() {
        return MODELS;
    }

    /**
     * Add track to favourites table
     * @param args track data
     */
    public void addToFavourites(Bundle args) {
        // A null bundle inserts nothing and does not touch the database.
        if (args != null) {
            ContentValues cvFav = extractContentValues(args);
            getWritableDatabase().insert("favourites", null, cvFav);
            //Close database
            this.close();
        }
    }

    /**
     * Remove ALL track from favourites table
     */
    public void removeFavouritesList() {
        //No where clause to remove all tracks
        getWritableDatabase().delete("favourites", null, null);
        //Close database
        this.close();
    }

    /**
     * Remove track item from favourites table
     * @param id id of the track
     */
    public void removeFromFavourites(String id) {
        // Rows are matched on data1, which addToFavourites fills from "play_source_id", so id must
        // be that value.
        String whereClause = "data1=?";
        String[] whereArgs = new String[]{id};
        getWritableDatabase().delete("favourites", whereClause, whereArgs);
        close();
    }

    /**
     * Get the total number of rows from favourites table
     * @return - number of tracks inside table
     */
    public int getTotalNumberOfRowsFromTableFavourites() {
        // Loads every row only to count them. The database is closed before returning, so the next
        // call reopens it.
        Cursor cursor = getReadableDatabase().query("favourites", null, null, null, null, null, null);
        int numberOfRows = cursor.getCount();
        cursor.close();
        close();
        return numberOfRows;
    }

    /**
     * Check to search favourites table to check if track exists in it
     * @param id id of current track
     * @return boolean result of isFavourite
     */
    public boolean isFavourite(String id) {
        String whereClause = "data1=?";
        boolean isFavourite = false;
        // A null id returns false without opening the database.
        if (id != null) {
            String[] whereArgs = new String[]{id};
            Cursor cursor = getReadableDatabase().query("favourites", null, whereClause, whereArgs, null, null, null);
            int numberOfRows = cursor.getCount();
            cursor.close();
            close();
            isFavourite = (numberOfRows > 0) ? true : false;
        }
        return isFavourite;
    }

    /**
     * Retrieve a reference for showing hero image in the player integrals.
     * @param context context used to open the lineup database
     * @param title title of the lineup item
     * @return image url, or an empty string when none is found
     */
    public String heroPlayerAlbumArt(Context context, String title) {
        // Lineup rows come from NeuroHandler, which stores the item title in data7 and the image
        // url in data12.
        LineupDatabase lineupDatabase = new LineupDatabase(context);
        String[] projection = new String[]{"data12"};
        String whereClause = "data7=?";
        String[] whereArgs = new String[]{title};
        Cursor cursor = lineupDatabase.getReadableDatabase()
                .query("lineup", projection, whereClause, whereArgs, null, null, null);

        cursor.moveToFirst();
        //Initialize heroImageUrl image string field
        String heroImageUrl = "";
        // With no match this returns "". With two or more rows, the second row's image replaces
        // the first and later rows are ignored. There is no orderBy, so which rows come first
        // follows SQLite's returned order.
        if (cursor.getCount()>0){
            heroImageUrl = cursor.getString(0);
            LogUtils.LOGD(TAG, "hero lineup image: " + heroImageUrl);
            if (cursor.moveToNext()) {
                heroImageUrl = cursor.getString(0);
                LogUtils.LOGD(TAG, "hero album image: " + heroImageUrl);
            }
        }
        cursor.close();
        lineupDatabase.close();

        return heroImageUrl;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.LOGD(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        super.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Extract ContentValues from Bundle
     * @param args track data
     * @return values for the favourites table
     */
    private ContentValues extractContentValues(Bundle args) {
        ContentValues cvFav = new ContentValues();
        // Bundle.getString returns null for an absent key, so a missing key stores NULL in that
        // column.
        cvFav.put("data1", args.getString("play_source_id"));
        cvFav.put("data2", args.getString("play_title"));
        cvFav.put("data3", args.getString("play_lineup_artwork"));
        cvFav.put("data6", args.getString("play_genre"));
        cvFav.put("data7", args.getString("play_genre_id"));
        cvFav.put("data5", args.getString("play_type"));
        cvFav.put("data4", args.getString("play_source"));
        // data8 is left out of the insert entirely when the bundle has no order number.
        if (args.containsKey("play_order_number")) {
            cvFav.put("data8", args.getInt("play_order_number"));

        }
        return cvFav;
    }
}
