package ca.cyletra.android.data.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import ca.cyletra.android.R;
import ca.cyletra.android.data.BaseFeedHandler;
import ca.cyletra.android.data.BaseHelper;
import ca.cyletra.android.data.DataService;
import ca.cyletra.android.data.contract.PlaylistContract;
import ca.cyletra.android.data.handler.DjModuleHandler;
import ca.cyletra.android.utils.LogUtils;
import ca.cyletra.android.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

public class DjModuleHelper extends BaseHelper {

    private static final String TAG = LogUtils.formatLogTag(DjModuleHelper.class);

    public static final String BASE_URI = "djmodule";
    public static final String PATH_PLAYLISTS = "playlists";
    public static final String PATH_UID = "uid";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DataService.AUTHORITY_URI, BASE_URI);
    /**
     * Cached for the whole process and shared by all instances; once set, processUpdate never asks
     * SharedPreferences or the server again.
     */
    public static String sUserId = null;

    /** SharedPreferences */
    private static final String PREF_DJ_MODULE_UID = "pref_dj_module_uid";

    // Given the base URI of the module, append the webRadioId to the end
    public final static Uri buildPlaylistUri(String webRadioId) {
        return CONTENT_URI.buildUpon().appendPath(webRadioId).build();
    }

    // Given a playlist URI, return just the webRadioId
    public static final String getWebRadioId(Uri uri) {
        // Index 1 follows the layout from buildPlaylistUri, BASE_URI then the id. A Uri with fewer
        // than two path segments throws IndexOutOfBoundsException.
        return uri.getPathSegments().get(1);
    }

    // CONSTRUCTOR
    public DjModuleHelper(Context context) {
        super(context);
    }

    /**
     * Takes an Intent for DataService via processUpdate(..) and downloads the data as a string
     * from the web server, calls the Handler to convert the data into ContentValues
     * and then stores them through the ContentResolver.
     */
    @Override
    public boolean processUpdate(Uri uri, Bundle extras) throws IOException {

        // If the uid does not exist, and retrieval was not successful, then return false
        if (sUserId == null && !setUserId()) {
            LogUtils.LOGE(TAG, "retrieval of uid was not successful");
            return false;
        }
        LogUtils.LOGI(TAG, "uid = " + sUserId);

        LogUtils.LOGI(TAG, "processUpdate(..) with uri: " + uri.toString() + " and extras: " + extras.toString());

        // What type of content are we parsing as ContentValues?
        BaseFeedHandler handler = new DjModuleHandler.PlaylistHandler();

        // Should we flush the cache for new entries?
        boolean cacheFlush = extras.getBoolean("key_cache_flush", true);

        // The web radio id the user wants to get playlist data for
        String contentId = getWebRadioId(uri);

        // What is the url to get the playlist data from?
        String contentUrl = mContext.getString(R.string.url_base_dj_module)
                + "/"
                + PATH_PLAYLISTS
                + "/"
                + contentId +

                "?userId=" + sUserId + "&platformId=" + mContext.getString(R.string.config_platform_id);
        LogUtils.LOGD(TAG,"hada contentUrl " + contentUrl);

        // Begin download from the server
        try {
            // Download the playlist list and try to store it
            String responseString;
            ArrayList<ContentValues> values;

            responseString = NetworkUtils.downloadString(contentUrl);
            if (responseString == null) {
                return false;
            } else {
                LogUtils.LOGD(TAG, "hada responsestring " + responseString);
                values = handler.parse(responseString, contentId);
                if (values == null) { // Trouble parsing the Downloaded data
                    return false;
                }
            }

            LogUtils.LOGV(TAG, "ContentValues = " + values.toString());

            // Save the values to the database
            Uri providerUri = PlaylistContract.Playlist.buildPlaylistUri(contentId);
            ContentResolver contentResolver = mContext.getContentResolver();
            // Deleting only after parsing succeeded means a failed download or parse leaves the
            // previous cache intact.
            if (cacheFlush) { // Remove the old cache of data
                int numRows = contentResolver.delete(providerUri, null, null);
                LogUtils.LOGI(TAG, "Deleted " + numRows + " rows");
            }
            int numRows = contentResolver.bulkInsert(providerUri, values.toArray(new ContentValues[0]));
            LogUtils.LOGI(TAG, "Inserted " + numRows + " rows");

        } catch (IOException e) { // Trouble getting the download
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Attempt to retrieve a uid from the dj module server
     * @return boolean Whether the retrieval was successful
     */
    private boolean setUserId() {
        boolean success = true;
        // Access a SharedPreferences file of the DJ Module to load a userid, if one is stored
        SharedPreferences preferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String uid = preferences.getString(PREF_DJ_MODULE_UID, null);
        // If no userid stored, attempt to retrieve the id from the server, and store it if successful
        if (uid == null) {
            // Unlike the playlist URL, this request carries no query parameters.
            String contentUrl = mContext.getString(R.string.url_base_dj_module)
                    + "/"
                    + PATH_UID;
            try {
                uid = NetworkUtils.downloadString(contentUrl);
                if (uid == null || uid.equals("")) {
                    success = false;
                } else {
                    // Fix the uid results (which is passed as a string with quotes around it)
                    uid = uid.replace("\"", "");
                    // Quotes are stripped before caching and saving, so a reply "\"abc\"" becomes
                    // abc in both places.
                    sUserId = uid;
                    // Save the uid to disk
                    preferences.edit().putString(PREF_DJ_MODULE_UID, uid).commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            // A uid already on disk is trusted as-is and never re-fetched.
            sUserId = uid;
        }
        return success;
    }

    /**
     * Starts the DataService, which will attempt to download the playlist data for the given
     * webRadioId and then save that data to the database.
     */
    public static void fetchPlaylistData(Context context, String webRadioId) {
        Intent playlistApiIntent = new Intent(context, DataService.class);
        Bundle extras = new Bundle();
        extras.putString("key_data_uri", buildPlaylistUri(webRadioId).toString());
        playlistApiIntent.putExtras(extras);
        context.startService(playlistApiIntent);
        LogUtils.LOGD(TAG,"hada webradioid " + webRadioId);
    }

    public static void getLocalData(Context context) {
    }

}
