package ca.cyletra.android.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * App-wide keys and ids. The strings are used as bundle, intent and storage keys, so changing a
 * value orphans any data saved or passed under the old one.
 */
public class Constants {


    public static final String APP_PACKAGE= "ca.cyletra.android";

    /**
     * This is not final, so any code can change it at runtime.
     */
    public static boolean isDevEnvironment = false;

    public static class PaperDB {

        public static final String MEDIA_ID = "MEDIA_ID";
        public static final String MEDIA_SOURCE = "MEDIA_SOURCE";
        /**
         * Unlike its siblings this is not final and can be reassigned.
         */
        public static String YOUTUBE_VIDEO_ID = "YOUTUBE_VIDEO_ID";
    }

    public static final String KEY_TWITTER_CONSUMER = "";

    public static final String KEY_TWITTER_CONSUMERSECRET = "";

    public static final String KEY_YOUTUBE_DEVELOPER = "";

    public static final String KEY_LIVE_STREAM = "key_live_stream";
    /**
     * Key for storing deviceId
     */
    public static final String KEY_DEVICE_ID = "key_device_id";

    /**
     * Key for fragment container view.
     */
    public static final String KEY_FRAG_CONTAINER = "key_frag_container";

    /**
     * The stored key is "key_adapter_key", not a name built from the constant.
     */
    public static final String KEY_ADAPTER_TYPE= "key_adapter_key";

    /**
     * Key for fragment type.
     */
    public static final String KEY_FRAG_TYPE = "key_frag_type";

    /**
     * Key for uri string.
     */
    public static final String KEY_URI_STRING = "key_uri_string";

    /**
     * Key for extra uri.
     */
    public static final String KEY_DATA_URI = "key_data_uri";

    /**
     * Key for whether we need to add layout as header with it or not.
     */
    public static final String KEY_INCLUDE_APP_BAR = "key_include_app_bar";

    /**
     * Key for index.
     */
    public static final String KEY_INDEX = "key_index";

    /**
     * Key for Swipe Refresh view to adjust the offset.
     */
    public static final String KEY_SWIPE_REFRESH_OFFSET = "offset";

    /**
     * Key for cursor projection params.
     */
    public static final String KEY_PROJECTION = "key_projection";

    /**
     * Key for cursor selection params.
     */
    public static final String KEY_SELECTION = "key_selection";

    /**
     * Key for cursor selection args params.
     */
    public static final String KEY_SELECTION_ARGS = "key_selection_args";

    /**
     * Key for cursor sort order
     */
    public static final String KEY_SORT_ORDER = "key_sort_order";

    /**
     * Key for tab title column name.
     */
    public static final String KEY_TAB_TITLE_COLUMN_NAME = "key_tab_title_column_name";

    /**
     * Key for cursor loader id.
     */
    public static final int LOADER_ID_LINEUP = 0;

    /**
     * Fragment type base.
     */
    public static final int FRAG_TYPE_MAIN = 1;

    /**
     * Fragment types are separate ids (1, 2, 3, 4, 8), not a continuous range, so don't loop over
     * them or use them as array indexes.
     */
    public static final int FRAG_TYPE_PLAYER = 2;

    public static final int FRAG_TYPE_PLAYER_LIVE = 3;

    public static final int FRAG_TYPE_PLAYER_FP = 4;

    public static final int FRAG_TYPE_PLAYER_VIDEO = 8;


    /**
     * Fragment container base
     */
    public static final int FRAG_CONTAINER_MAIN = 1;

    /**
     * Container ids use the same numbers as FRAG_TYPE_* (both players are 2), so a type and a
     * container must not share one field.
     */
    public static final int FRAG_CONTAINER_PLAYER = 2;

    public static final int FRAG_CONTAINER_TEMP = 3;

    public static final int FRAG_MENU = 5;

    public static final int FRAG_GEO = 6;

    public static final int FRAG_FAVOURITES = 7;

    public static final String KEY_CONTENT_ID="key_content_id";



    public static final long MAX_CONNECTIVITY_LOST_TIME = 10000;

    public static final String KEY_PLAYLIST_TYPE = "playlist_type";
    public static final String KEY_PLAYLIST_MANAGER_BUNDLE = "playlist_manager_bundle";
    /**
     * Key for cursor loader id.
     */
    public static final int LOADER_ID_PLAYLIST = 1;
    public static final String KEY_PLAYLIST_ID = "playlist_id";

    public static final int CAST_ALBUM_ART_SIZE = 384;

    public static final String CURRENT_ITEM_ID = "current_item_id";
    public static final String CURRENT_PLAYLIST_ITEM = "current_playlist_item";

    public static final String MEDIA_INFO = "media_info";

    public static final String STATIONS="live_radio_stations";
    public static final String STATIONS_INT="live_radio_stations_int";
    public static final String REFRESH_LINEUPS="refresh_lineups";

    /**
     * final fixes only the reference. The HashSet can still be changed, and lookups are exact,
     * case-sensitive string matches.
     */
    public static final Set<String> CLASSICAL_STREAM = new HashSet<>(Arrays.asList(
        "75124779-D4B3-E511-BB85-0050568B003D",
        "67124779-D4B3-E511-BB85-0050568B003D"));

    public static final String AUDIO_BUNDLE="audio_bundle";
}
