package ca.cyletra.android.models.video;

/**
 * A live video, with a backup video to play when the live one fails.
 */
public class VideoLivePlaylist extends VideoPlaylist {
    private CBCVideoTrack mBackupTrack;

    public VideoLivePlaylist(String id, String name) {
        super(id, name);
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

    @Override
    public String generateAnalyticsId() {
        return "music|live-video|" + mName + "|-1|live-video|video|" + mType.getType();
    }
}
