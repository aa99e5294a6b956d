/*
 * Builds a concrete playlist from a stored id, name, playlist type and Android context. The
 * constructor only records these values, and build() switches on the type to pick one of five
 * playlist classes. Each class gets the id and name, and only on-demand audio also gets the
 * context. Each call to build() creates a new instance.
 */
package ca.cyletra.android.models;

import android.content.Context;

import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.audio.AudioLivePlaylist;
import ca.cyletra.android.models.audio.AudioOnDemandPlaylist;
import ca.cyletra.android.models.video.VideoLivePlaylist;
import ca.cyletra.android.models.video.VideoPlaylist;
import ca.cyletra.android.utils.LogUtils;

/**
 * Builds the playlist based on the corresponding building patern for the specified playlist type
 */
public class PlaylistBuilder {

    private AbstractPlaylist.PLAYLIST_TYPE mPlaylistType;
    private static String TAG = PlaylistBuilder.class.getName();
    private String mId;
    private String mName;
    private Context mContext;

    public PlaylistBuilder(String id, String name, AbstractPlaylist.PLAYLIST_TYPE type, Context context) {
        mPlaylistType = type;
        mId = id;
        mName = name;
        mContext = context;
    }

    public AbstractPlaylist build() {
        AbstractPlaylist playlist = null;
        switch (mPlaylistType) {
            case AUDIO_FIRST_PLAY:
                playlist = new AudioFirstPlayPlaylist(mId, mName);
                break;
            case AUDIO:
                playlist = new AudioOnDemandPlaylist(mId, mName, mContext);
                break;
            case LIVE_AUDIO:
                playlist = new AudioLivePlaylist(mId, mName);
                break;
            case VIDEO:
                playlist = new VideoPlaylist(mId, mName);
                break;
            case LIVE_VIDEO:
                playlist = new VideoLivePlaylist(mId, mName);
                break;
            // YOUTUBE_VIDEO has no case here, so it reaches default, is logged, and build()
            // returns null; callers must handle that null. A null type makes the switch throw a
            // NullPointerException instead.
            default:
                LogUtils.LOGD(TAG, "can't build playlist !!!! playlist Type is unknown");
                break;
        }
        return playlist;
    }
}
