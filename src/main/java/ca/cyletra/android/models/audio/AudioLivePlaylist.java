package ca.cyletra.android.models.audio;

import ca.cyletra.android.cast.CastMediaInfo;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;

import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A live radio. Its only track is the live stream of the current region (station); it holds no
 * track list.
 */
public class AudioLivePlaylist extends AbstractPlaylist implements Serializable {
    private Region mCurrentRegion;
    private Program mCurrentProgram;

    public AudioLivePlaylist(String id, String name) {
        super();
        mId = id;
        mName = name;
        mType = PLAYLIST_TYPE.LIVE_AUDIO;
        mAnalyticsInfo.id = generateAnalyticsId();
        mAnalyticsInfo.streamType = mType.getType();
    }

    public Region getCurrentRegion() {
        return mCurrentRegion;
    }

    public void setCurrentRegion(Region region) {
        mCurrentRegion = region;
    }

    public Program getCurrentProgram() {
        return mCurrentProgram;
    }

    public void setCurrentProgram(Program program) {
        mCurrentProgram = program;
    }

    /**
     * Returns the live stream of the current region: an audio track with the station's media id
     * and application code, named after the playlist, of endless duration ("-1"). The current
     * track is kept while it is that stream, so its stream URL stays. Null without a region.
     */
    @Override
    public AbstractTrack getNextTrack() {
        if (mCurrentRegion == null) {
            return null;
        }
        if (mCurrentTrack == null || !mCurrentTrack.getId().equals(mCurrentRegion.getMediaId())) {
            mCurrentTrack = new CBCAudioTrack(mCurrentRegion.getMediaId(), mName,
                    mCurrentRegion.getAppCode(), "-1");
        }
        return mCurrentTrack;
    }

    @Override
    public boolean hasLivePlayableItems() {
        return true;
    }

    /**
     * The title of the program on air, or the playlist name without one.
     */
    @Override
    public String buildNotificationMessage() {
        return mCurrentProgram != null ? mCurrentProgram.getProgramTitle() : mName;
    }

    @Override
    public String generateAnalyticsId() {
        // For example, the name "Radio" gives "music|radio|Radio|-1|live-radio|audio|live".
        return "music|radio|" + mName + "|-1|live-radio|audio|" + mType.getType();
    }

    /**
     * The live stream with the playlist name, the playlist artwork and the program's image.
     */
    @Override
    public CastMediaInfo getCastMediaInfo() {
        AbstractTrack track = getCurrentTrack();
        return new CastMediaInfo.CastMediaInfoBuilder()
                .setTitle(mName)
                .setUrl(track != null ? track.getCurrentStreamUrl() : "")
                .setPlaylistImage(mArtwork)
                .setProgramImage(mCurrentProgram != null ? mCurrentProgram.getProgramArtwork() : "")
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
