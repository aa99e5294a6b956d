/*
 * Exposes playlist and favourites data through one content provider backed by PlaylistDatabase.
 * Each registered URI maps to a SelectionBuilder on either the playlist or the favourites table,
 * filtered by an id that the contract classes pull from the URI. The reading and writing is left
 * to BaseProvider, which receives these builders.
 */
package ca.cyletra.android.data.provider;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import ca.cyletra.android.data.BaseProvider;
import ca.cyletra.android.data.contract.FavouritesContract.Favourites;
import ca.cyletra.android.data.contract.PlaylistContract.Playlist;
import ca.cyletra.android.data.db.PlaylistDatabase;
import ca.cyletra.android.data.utils.SelectionBuilder;
import ca.cyletra.android.utils.LogUtils;

public class PlaylistProvider extends BaseProvider {

    private static final String TAG = LogUtils.formatLogTag(PlaylistProvider.class);

    // UriMatcher codes
    private static final int PLAYLISTS = 100;
    private static final int PLAYLIST_ID = 101;
    private static final int TRACK_ID = 110;
    private static final int FAVOURITES = 111;
    private static final int FAVOURITE_ID = 112;

    // UriMatcher
    static {
        // Both tables share one authority. The bare paths select a whole table, and each wildcard
        // path carries one id to filter by.
        sUriMatcher.addURI("com.syvetro.musique.provider.playlist", "playlist", PLAYLISTS);
        sUriMatcher.addURI("com.syvetro.musique.provider.playlist", "playlist/playlist/*", PLAYLIST_ID);
        sUriMatcher.addURI("com.syvetro.musique.provider.playlist", "playlist/track/*", TRACK_ID);
        sUriMatcher.addURI("com.syvetro.musique.provider.playlist", "favourites", FAVOURITES);
        sUriMatcher.addURI("com.syvetro.musique.provider.playlist", "favourites/fav_playlist/*", FAVOURITE_ID);
    }

    @Override
    protected SQLiteOpenHelper sqLiteOpenHelper() {
        // A new PlaylistDatabase is built on each call, bound to the provider's context.
        return new PlaylistDatabase(getContext());
    }

    @Override
    protected String type(Uri uri) {
        // Every URI, favourites included, reports the same playlist directory MIME type.
        return "vnd.android.cursor.dir/vnd.com.syvetro.musique.provider.playlist.playlist";
    }

    @Override
    protected SelectionBuilder buildSelectionBuilder(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);

        switch(match) {
            case PLAYLISTS:
                return builder.table("playlist");
            case PLAYLIST_ID:
                String playlistId = Playlist.getPlaylistId(uri);
                return builder.table("playlist")
                        .where("data1=?", playlistId);
            case TRACK_ID:
                String trackId = Playlist.getPlaylistTrackId(uri);
                return builder.table("playlist")
                        .where("data3=?", trackId);
            case FAVOURITES:
                return builder.table("favourites");
            case FAVOURITE_ID:
                String favPlaylistId = Favourites.getFavPlaylistId(uri);
                return builder.table("favourites")
                        .where("data1=?", favPlaylistId);
            default:
                // Unregistered URIs throw here instead of defaulting to a whole table.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

}
