/*
 * Exercises PlaylistProvider, registered under PlaylistContract.AUTHORITY before each test, and
 * PlaylistDatabase over it. One test counts observer notifications for a bulk insert of three
 * playlist rows; the other builds eleven favourites, rewrites them in a dragged order, removes one
 * and reads one back by id. The column helper reads results through the ContentResolver with an
 * optional sort order, as the app's screens read them.
 */
package ca.cyletra.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ca.cyletra.android.data.contract.FavouritesContract.Favourites;
import ca.cyletra.android.data.contract.PlaylistContract;
import ca.cyletra.android.data.contract.PlaylistContract.Playlist;
import ca.cyletra.android.data.db.PlaylistDatabase;
import ca.cyletra.android.data.provider.PlaylistProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist provider and PlaylistDatabase as the app's callers use them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistProviderTest {
    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Registers the provider under the contract's authority so the resolver's queries and
        // inserts reach it.
        Robolectric.setupContentProvider(PlaylistProvider.class, PlaylistContract.AUTHORITY);
        mResolver = mContext.getContentResolver();
    }

    private List<String> column(Uri uri, String[] proj, String sortOrder, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = mResolver.query(uri, proj, null, null, sortOrder)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /** A sync's bulk insert is one change for AudioService's observer of the playlist Uri. */
    @Test
    public void bulkInsertNotifiesOnce() {
        Uri uri = Playlist.buildPlaylistUri("wr1");
        // A one-element array so the anonymous observer can change the count.
        final int[] changes = {0};
        // Watches only this exact uri (notifyForDescendants false), and its onChange runs on the
        // main looper.
        mResolver.registerContentObserver(uri, false, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        // Three rows of station wr1 with data3 ids 1, 2 and 3.
        ContentValues[] rows = new ContentValues[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("data1", "wr1");
            rows[i].put("data3", String.valueOf(i + 1));
        }

        assertEquals(3, mResolver.bulkInsert(uri, rows));
        // Runs the queued onChange calls; without idling the count would still read zero.
        shadowOf(Looper.getMainLooper()).idle();

        // Three inserted rows, one notification.
        assertEquals(1, changes[0]);
        assertEquals(Arrays.asList("1", "2", "3"), column(uri, Playlist.PROJ, null, "data3"));
    }

    /** Add, reorder (FavouriteAdapter.updateDB) and remove, read back as FavouritesFragment and by id. */
    @Test
    public void favouritesAddReorderRemove() {
        List<Bundle> favourites = new ArrayList<>();
        // Eleven favourites wr0 to wr10 titled Radio a to Radio k, each added through a new
        // PlaylistDatabase.
        for (int i = 0; i < 11; i++) {
            Bundle fav = new Bundle();
            fav.putString("play_source_id", "wr" + i);
            // 'a' + 1 gives 'b', so wr1 is titled Radio b, which the last check reads back.
            fav.putString("play_title", "Radio " + (char) ('a' + i));
            favourites.add(fav);
            new PlaylistDatabase(mContext).addToFavourites(fav);
        }
        PlaylistDatabase db = new PlaylistDatabase(mContext);
        assertTrue(db.isFavourite("wr3"));
        assertEquals(11, db.getTotalNumberOfRowsFromTableFavourites());

        // drag the last favourite to the top: the list is written back with its order numbers
        favourites.add(0, favourites.remove(10));
        // The table is emptied first, so the rewritten rows do not sit beside the old ones.
        db.removeFavouritesList();
        for (int i = 0; i < favourites.size(); i++) {
            // The order read back with data8 ASC follows these numbers: wr10 gets 0, wr0 gets 1.
            favourites.get(i).putInt("play_order_number", i);
            db.addToFavourites(favourites.get(i));
        }
        List<String> ids = column(Favourites.CONTENT_URI, Favourites.PROJ, "data8 ASC", "data1");
        assertEquals(Arrays.asList("wr10", "wr0", "wr1", "wr2", "wr3", "wr4", "wr5", "wr6", "wr7", "wr8", "wr9"), ids);

        db.removeFromFavourites("wr5");
        assertFalse(db.isFavourite("wr5"));
        // Eleven minus wr5 leaves ten.
        assertEquals(10, column(Favourites.CONTENT_URI, Favourites.PROJ, "data8 ASC", "data1").size());

        // a favourite read by id comes from the favourites table, not from the web radio's tracks
        ContentValues track = new ContentValues();
        track.put("data1", "wr1");
        track.put("data2", "Tracks of wr1");
        // A track row for wr1 with another data2, so a read from the tracks would show that text
        // instead.
        mResolver.insert(Playlist.buildPlaylistUri("wr1"), track);
        assertEquals(Arrays.asList("Radio b"), column(Favourites.buildFavPlaylistUri("wr1"), Favourites.PROJ, null, "data2"));
    }
}
