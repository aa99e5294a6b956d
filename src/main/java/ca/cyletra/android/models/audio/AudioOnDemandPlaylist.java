package ca.cyletra.android.models.audio;

import android.content.Context;

import ca.cyletra.android.cast.CastMediaInfo;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.Genre;
import ca.cyletra.android.utils.Constants;

import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A web radio: tracks chosen by the DJ module, fetched a batch at a time.
 */
public class AudioOnDemandPlaylist extends AbstractPlaylist implements Serializable {
    private Genre mGenre;
    private ArrayList<Genre> mGenres;

    /**
     * An empty playlist with no id or name; the analytics id and stream type stay unset.
     */
    public AudioOnDemandPlaylist() {
        super();
        mType = PLAYLIST_TYPE.AUDIO;
    }

    /**
     * For subclasses of another type; the analytics id and stream type stay unset.
     */
    public AudioOnDemandPlaylist(PLAYLIST_TYPE type) {
        super();
        mType = type;
    }

    /**
     * The context is not kept, since the playlist is Serializable.
     */
    public AudioOnDemandPlaylist(String id, String name, Context context) {
        super();
        mId = id;
        mName = name;
        mType = PLAYLIST_TYPE.AUDIO;
        mAnalyticsInfo.id = generateAnalyticsId();
        mAnalyticsInfo.streamType = mType.getType();
    }

    /**
     * The genre the playlist was opened with (its colour borders the player), or null.
     */
    public Genre getGenre() {
        return mGenre;
    }

    public void setGenre(Genre genre) {
        mGenre = genre;
    }

    /**
     * The genres of the lineup row the playlist was opened from, or null.
     */
    public ArrayList<Genre> getGenres() {
        return mGenres;
    }

    public void setGenres(ArrayList<Genre> genres) {
        mGenres = genres;
    }

    /**
     * Classical web radios show the composers first.
     */
    public boolean isClassical() {
        return Constants.CLASSICAL_STREAM.contains(mId);
    }

    @Override
    public boolean hasLivePlayableItems() {
        return false;
    }

    /**
     * The current track's message, or the playlist name before any track.
     */
    @Override
    public String buildNotificationMessage() {
        return mCurrentTrack != null ? mCurrentTrack.buildNotificationMessage() : mName;
    }

    @Override
    public String generateAnalyticsId() {
        // For example, the name "Jazz" gives "music|webradio|Jazz|-1|raw-audio|audio|on-demand".
        return "music|webradio|" + mName + "|-1|raw-audio|audio|" + mType.getType();
    }

    /**
     * The current track's title and stream, with the playlist artwork.
     */
    @Override
    public CastMediaInfo getCastMediaInfo() {
        AbstractTrack track = getCurrentTrack();
        return new CastMediaInfo.CastMediaInfoBuilder()
                .setTitle(track != null ? track.getTitle() : "")
                .setUrl(track != null ? track.getCurrentStreamUrl() : "")
                .setPlaylistImage(mArtwork)
                .build();
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // the analytics info is transient, so it is rebuilt after deserialization
        mAnalyticsInfo = new VideoInfo();
        mAnalyticsInfo.playerName = "ici-video-heartbeat";
        mAnalyticsInfo.id = generateAnalyticsId();
        mAnalyticsInfo.name = mName;
        mAnalyticsInfo.streamType = mType.getType();
    }
}
