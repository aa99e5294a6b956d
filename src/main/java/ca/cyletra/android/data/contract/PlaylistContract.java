package ca.cyletra.android.data.contract;

import android.content.ContentResolver;
import android.net.Uri;

import ca.cyletra.android.data.BaseContract;

/**
 * Uses the same authority string as FavouritesContract, so both resolve to one provider. Column
 * names are generic dataN slots mapped per contract.
 */
public class PlaylistContract extends BaseContract {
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
     * Interface definition of columns of {@link PlaylistContract.Playlist}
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
         * An integer representing the track id
         */
        public static final String TRACK_ID = "data3";

        /**
         * A String for the type of track
         */
        public static final String TRACK_TYPE = "data4";

        /**
         * An String representing the track title
         */
        public static final String TRACK_TITLE = "data5";


        /**
         * An String representing the performers info
         */
        public static final String TRACK_PERFORMERS = "data6";

        /**
         * An String representing the composers info
         */
        public static final String TRACK_COMPOSERS = "data7";

        /**
         * An String representing the track duration
         */
        public static final String TRACK_DURATION = "data8";


        /**
         * An String representing the album title
         */
        public static final String ALBUM_TITLE = "data9";

        /**
         * An integer representing the application code
         */
        public static final String APPLICATION_CODE = "data10";

        /**
         * A boolean saying if there is an album cover art associated to the album (true), if not (false)
         */
        public static final String KEY_ALBUM_COVERT_ART_EXIST = "data11";

        /**
         * An integer representing the album cd id.
         */
        public static final String KEY_ALBUM_LIBRARY_IDENTIFIER = "data12";

        /**
         * An integer representing the favourite state of the playlist
         */
        public static final String PLAYLIST_FAVOURITE = "data13";

    }

    /**
     * Columns run data1 to data13 without gaps, matching the withData(13) count below.
     */
    public static final class Playlist implements BaseColumns, PlaylistCommonColumns {

        /**
         * Path fragment
         */
        public static final String PATH_PLAYLIST = "playlist";
        /**
         * The table name.
         */
        public static final String TABLE_NAME = "playlist";
        /**
         * The Uri.
         */
        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon()
                .appendPath(TABLE_NAME).build();

        /**
         * The Uri.
         */
        public static final Uri URI = CONTENT_URI;
        /**
         * Track Uri Path Fragment
         */

        public static final String PATH_TRACK = "track";
        /**
         * The projection builder used to build both proj and type.
         */
        private static final ProjBuilder sProjBuilder = ProjBuilder.init()
                .withData(13);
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
        private Playlist() {
        }

        public static Uri buildPlaylistUri(String playlistId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_PLAYLIST)
                    .appendPath(playlistId).build();
        }

        public static String getPlaylistId(Uri uri) {
            // Reads index 2 of [playlist, playlist, 5] without checking segment 1. It also returns
            // the track id when given a track Uri.
            return uri.getPathSegments().get(2);
        }

        public static Uri buildPlaylistTrackUri(String trackId) {
            // Example: "12" gives .../playlist/track/12. appendPath encodes the id, so reserved
            // characters stay inside one segment.
            return CONTENT_URI.buildUpon().appendPath(PATH_TRACK)
                    .appendPath(trackId).build();
        }

        public static String getPlaylistTrackId(Uri uri) {
            // Same index as getPlaylistId. Fewer than three segments throws
            // IndexOutOfBoundsException.
            return uri.getPathSegments().get(2);
        }
    }

}
