package ca.cyletra.android.data.handler;

import android.content.ContentValues;

import ca.cyletra.android.data.BaseFeedHandler;
import ca.cyletra.android.utils.LogUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holder for the DJ-module parsers.
 */
public class DjModuleHandler {

    /**
     * Parses a web radio's playlist answer
     * ({"id", "title", "tracks": [{"id", "type", "title", ...}]}) into playlist table rows.
     */
    public static final class PlaylistHandler extends BaseFeedHandler {
        private static final String TAG = LogUtils.formatLogTag(PlaylistHandler.class);

        /**
         * One row per track, in the answer's order. An answer without a tracks array is not a
         * playlist (null).
         */
        @Override
        public ArrayList<ContentValues> parse(String jsonString, String contentId) {
            try {
                JsonNode playlist = new ObjectMapper().readTree(jsonString);
                if (playlist == null || !playlist.at("/tracks").isArray()) {
                    LogUtils.LOGI(TAG, "no tracks in the answer for " + contentId);
                    return null;
                }
                String playlistTitle = playlist.at("/title").asText();
                ArrayList<ContentValues> cvs = new ArrayList<>();
                for (JsonNode track : playlist.at("/tracks")) {
                    ContentValues cv = new ContentValues();
                    cv.put("data1", contentId); //PLAYLIST_ID
                    cv.put("data2", playlistTitle); //PLAYLIST_TITLE
                    cv.put("data3", track.at("/id").asText()); //TRACK_ID
                    cv.put("data4", track.at("/type").asText()); //TRACK_TYPE
                    cv.put("data5", track.at("/title").asText()); //TRACK_TITLE
                    cv.put("data6", track.at("/performers").asText()); //TRACK_PERFORMERS
                    cv.put("data7", track.at("/composers").asText()); //TRACK_COMPOSERS
                    // milliseconds as integer text, "0" when unknown
                    cv.put("data8", String.valueOf(track.at("/duration").asLong())); //TRACK_DURATION
                    cv.put("data9", track.at("/albumTitle").asText()); //ALBUM_TITLE
                    cv.put("data10", track.at("/applicationCode").asText()); //APPLICATION_CODE
                    cv.put("data11", track.at("/albumCoverArtExists").asText()); //"true" or "false"
                    cv.put("data12", track.at("/albumLibraryId").asText()); //ALBUM_LIBRARY_IDENTIFIER
                    cvs.add(cv);
                }
                return cvs;
            } catch (IOException e) {
                LogUtils.LOGI(TAG, "IOException: " + e);
            }
            return null;
        }
    }
}
