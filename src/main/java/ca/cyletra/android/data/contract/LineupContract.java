package ca.cyletra.android.data.contract;

import android.content.ContentResolver;
import android.net.Uri;

import ca.cyletra.android.data.BaseContract;

/**
 * Maps lineup fields onto generic dataN columns. data10 and data11 are skipped (ITEM_URL is data9,
 * ITEM_IMG_LARGE is data12). The withData(17) count below matches the highest column, data17.
 */
public final class LineupContract extends BaseContract {

    /**
    * Authority string
    */
    public static final String AUTHORITY =
           "com.syvetro.musique.provider.lineup";

   /**
    * Content Authority Uri.
    */
    public static final Uri AUTHORITY_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
           + "://" + AUTHORITY);

   /**
    * Interface definition of columns of {@link LineupContract.Lineup}
    */
    protected interface LineupCommonColumns extends DataColumns {
        /**
        * An integer representing the unique id of the lineup
        */
        public static final String LINEUP_ID = "data1";

        /**
        * A string representing the lineup title
        */
        public static final String LINEUP_TITLE = "data2";

        /**
        * A string representing the lineup item id from the web service
        */
        public static final String ITEM_ID = "data3";

        /**
        * A string representing the lineup item type
        */
        public static final String ITEM_TYPE = "data4";

        /**
        * A string representing the lineup item source
        */
        public static final String ITEM_SOURCE = "data5";

        /**
        * A string representing the item source id, which is the source unique identifier
        */
        public static final String ITEM_SOURCE_ID = "data6";

        /**
        * A string representing the lineup item title
        */
        public static final String ITEM_TITLE = "data7";

        /**
        * A string representing the lineup item description
        */
        public static final String ITEM_DESCRIPTION = "data8";

        /**
        * A string representing the lineup item url
        */
        public static final String ITEM_URL = "data9";

        /**
        * A string representing the lineup item large image url
        */
        public static final String ITEM_IMG_LARGE = "data12";


        /**
        * A string representing the lineup item kicker
        */
        public static final String ITEM_KICKER = "data13";

        /**
        * A string representing the lineup item last updated
        */
        public static final String ITEM_LAST_UPDATED = "data14";

        /**
        * An integer representing whether the lineup item is the one being played or paused
        */
        public static final String ITEM_PLAYBACK_STATE = "data15";

        /**
        * A string representative of the music genre associated to the lineup item
        */
        public static final String ITEM_GENRE = "data16";

        /**
        * A integer representative of the music genre id associated to the lineup item
        */
        public static final String ITEM_GENRE_ID = "data17";

    }

    /**
     * All Uri builders here start from CONTENT_URI, whose first segment is the table name. Every
     * getter therefore counts ids from index 2.
     */
    public static final class Lineup implements BaseColumns, LineupCommonColumns {
        /**
        * path fragment for lineup column
        */
        public static final String PATH_LINEUP = "lineup";

        /**
        * path fragment for lineup item column
        */
        public static final String PATH_ITEM = "item";

        /**
        * path fragment for lineup_id_item_id column
        */
        public static final String PATH_LINEUP_ID_ITEM_ID = "lineup_id_item_id";

        /**
        * path fragment for the playback current item
        */
        public static final String PATH_CURRENT_ITEM = "current_item";

        /**
        * The table name.
        */
        public static final String TABLE_NAME = "lineup";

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
        * Live Radio type
        */
        public static final String TYPE_LIVE_RADIO = "live_radio";

        /**
        * Web Radio type
        */
        public static final String TYPE_WEB_RADIO = "web_radio";

        /**
        * Possible playback states of a lineup item
        */
        public static final int PLAYBACK_STATE_NOT_CURRENT = 0;
        /**
         * Values stored in ITEM_PLAYBACK_STATE.
         */
        public static final int PLAYBACK_STATE_CURRENT = 1;

        /**
        * The projection builder used to build both proj and type.
        */
        private static final ProjBuilder sProjBuilder = ProjBuilder.init()
               .withData(17);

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
        private Lineup() {
        }

        // manipulation from the lineup table point of view
        public static Uri buildLineupUri(String lineupId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_LINEUP).appendPath(lineupId).build();
        }

        public static String getLineupId(Uri uri) {
            // Returns index 2 without checking segment 1. On an item or lineup_id_item_id Uri it
            // returns that Uri's third segment instead.
            return uri.getPathSegments().get(2);
        }

        // manipulation from the lineup items table point of view
        public static Uri buildLineupItemUri(String itemId) {
            // Example: "9" gives .../lineup/item/9.
            return CONTENT_URI.buildUpon().appendPath(PATH_ITEM).appendPath(itemId).build();
        }

        public static String getLineupItemId(Uri uri) {
            // Same index as getLineupId. The two differ only by which Uri the caller passes.
            return uri.getPathSegments().get(2);
        }

        // manipulation from the lineup_id_item_id table point of view
        public static Uri buildLineupIdItemIdUri(String lineupId, String itemId) {
            // Example: ("7", "9") gives .../lineup/lineup_id_item_id/7/9. The lineup id sits at
            // index 2 and the item id at index 3.
            return CONTENT_URI.buildUpon().appendPath(PATH_LINEUP_ID_ITEM_ID).appendPath(lineupId).appendPath(itemId).build();
        }

        public static String getItemIdForLineupId(Uri uri) {
            // Needs a four-segment Uri from buildLineupIdItemIdUri. Shorter Uris throw
            // IndexOutOfBoundsException.
            return uri.getPathSegments().get(3);
        }

        // manipulation from the CurrentItem Table point of view
        public static Uri buildCurrentItemUri() {
            // Bare form with no ids, .../lineup/current_item.
            return CONTENT_URI.buildUpon().appendPath(PATH_CURRENT_ITEM).build();
        }

        public static Uri buildSetCurrentItemUri(String rowId, String lineupId) {
            // Example: ("3", "7") gives .../lineup/current_item/3/7. The row id is at index 2 and
            // the lineup id at index 3.
            return CONTENT_URI.buildUpon().appendPath(PATH_CURRENT_ITEM).appendPath(rowId).appendPath(lineupId).build();
        }

        public static String getCurrentLineupItemRowId(Uri uri) {
            // Only valid on Uris from buildSetCurrentItemUri. The bare current-item Uri has just
            // two segments.
            return uri.getPathSegments().get(2);
        }

        public static String getCurrentLineupItemLineupId(Uri uri) {
            // Same four-segment requirement as getCurrentLineupItemRowId.
            return uri.getPathSegments().get(3);
        }

    }

}
