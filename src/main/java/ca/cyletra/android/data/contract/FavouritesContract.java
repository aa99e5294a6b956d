package ca.cyletra.android.data.contract;

import android.content.ContentResolver;
import android.net.Uri;

import ca.cyletra.android.data.BaseContract;

/**
 * Uses the same authority string as PlaylistContract, so favourites and playlists resolve to one
 * provider. Column names data1 to data8 are generic and only mean what this contract maps them to.
 */
public class FavouritesContract extends BaseContract {
    /**
     * Authority string for playlist content provider
     */
    public static final String AUTHORITY =
            "com.syvetro.musique.provider.playlist";

    /**
     * Content authority Uri.
     */
    public static final Uri AUTHORITY_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
            + "://" + AUTHORITY);

    /**
     * Interface definition of columns of {@link FavouritesContract.Favourites}
     */
    protected interface PlaylistCommonColumns extends DataColumns {
        /**
         * An integer representing playlist ID.
         */
        public static final String PLAYLIST_ID = "data1";

        /**
         * A String indicating the title of the playlist.
         */
        public static final String PLAYLIST_TITLE = "data2";

        /**
         * A string representing the image url associated to the playlist.
         */
        public static final String PLAYLIST_IMAGE = "data3";

        /**
         * A string indicating where the playlist content data is coming from.
         */
        public static final String PLAYLIST_SOURCE = "data4";

        /**
         * A string indicating the type of matter associated to the playlist.
         */
        public static final String PLAYLIST_TYPE = "data5";

        /**
         * A string representative of the music genre associated to the playlist.
         */
        public static final String PLAYLIST_GENRE = "data6";

        /**
         * A integer representative of the music genre id associated to the playlist.
         */
        public static final String PLAYLIST_GENRE_ID = "data7";

        /**
         * A string representing the order of the playlist among the favourites.
         */
        public static final String PLAYLIST_ORDER = "data8";

    }

    /**
     * All the information needed to store the list of playlist items that represents the favourites
     */

    public static final class Favourites implements BaseColumns, PlaylistCommonColumns {

        /**
         * Path fragment for favourites playlist
         */
        public static final String PATH_FAVOURITES = "fav_playlist";
        /**
         * The table name.
         */
        public static final String TABLE_NAME = "favourites";
        /**
         * The Uri.
         */
        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon()
                .appendPath(TABLE_NAME).build();

        /**
         * The projection builder used to build both proj and type.
         */
        private static final ProjBuilder sProjBuilder = ProjBuilder.init()
                .withData(8);
        /**
         * The projection / columns.
         */
        public static final String[] PROJ = sProjBuilder.buildProj();
        /**
         * The projection / columns.
         */
        public static final String[] TYPE = sProjBuilder.buildType();

        /**
         * Holds constants and Uri helpers only; never instantiated.
         */
        private Favourites() {
        }

        public static Uri buildFavPlaylistUri(String playlistId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_FAVOURITES)
                    .appendPath(playlistId).build();
        }

        /**
         * Segments of the built Uri are [favourites, fav_playlist, 42], so the id is index 2.
         * Segment 1 is not checked. A Uri with fewer than three segments throws
         * IndexOutOfBoundsException.
         */
        public static String getFavPlaylistId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

}
