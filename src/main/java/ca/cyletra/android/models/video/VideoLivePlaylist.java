package ca.cyletra.android.models.video;

import ca.cyletra.android.cast.CastMediaInfo;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;

import java.io.Serializable;

/**
 * A live video, with a backup video to play when the live one fails.
 */
public class VideoLivePlaylist extends AbstractPlaylist implements Serializable {
    private CBCVideoTrack mBackupTrack;

    public VideoLivePlaylist(String id, String name) {
        super();
        mId = id;
        mName = name;
        mType = PLAYLIST_TYPE.LIVE_VIDEO;
        mAnalyticsInfo.id = generateAnalyticsId();
        mAnalyticsInfo.streamType = mType.getType();
    }

    /**
     * The video to play when the live one fails, or null.
     */
    public CBCVideoTrack getBackupTrack() {
        return mBackupTrack;
    }

    public void setBackupTrack(CBCVideoTrack backupTrack) {
        mBackupTrack = backupTrack;
    }

    @Override
    public boolean hasLivePlayableItems() {
        return true;
    }

    /**
     * The live video's title, or the playlist name before it is current.
     */
    @Override
    public String buildNotificationMessage() {
        return mCurrentTrack != null ? mCurrentTrack.buildNotificationMessage() : mName;
    }

    @Override
    public String generateAnalyticsId() {
        return "music|live-video|" + mName + "|-1|live-video|video|" + mType.getType();
    }

    @Override
    public CastMediaInfo getCastMediaInfo() {
        AbstractTrack track = getCurrentTrack();
        return new CastMediaInfo.CastMediaInfoBuilder()
                .setTitle(track != null ? track.getTitle() : "")
                .setUrl(track != null ? track.getCurrentStreamUrl() : "")
                .setPlaylistImage(mArtwork)
                .build();
    }
}
