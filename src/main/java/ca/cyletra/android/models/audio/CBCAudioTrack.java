package ca.cyletra.android.models.audio;

import ca.cyletra.android.models.AbstractTrack;

import com.adobe.primetime.va.plugins.videoplayer.ChapterInfo;

/**
 * A song or jingle of an audio playlist, streamed from the media server. Performers and composers
 * are "" until set (jingles have none).
 */
public class CBCAudioTrack extends AbstractTrack {
    private String mPerformers = "";
    private String mComposers = "";
    private String mAlbumTitle;
    private boolean mAlbumCoverArtExists;
    private String mAlbumLibraryId;
    /**
     * Not serialized; only songs get one (setAnalyticsInfo).
     */
    private transient ChapterInfo mAnalyticsInfo;

    public CBCAudioTrack(String id, String title, String appCode, String duration) {
        super(id, title, appCode, duration);
        mType = TRACK_TYPE.AUDIO;
        mSource = TRACK_SOURCE.MEDIANET;
    }

    public String getPerformers() {
        return mPerformers;
    }

    public void setPerformers(String performers) {
        mPerformers = performers;
    }

    public String getComposers() {
        return mComposers;
    }

    public void setComposers(String composers) {
        mComposers = composers;
    }

    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        mAlbumTitle = albumTitle;
    }

    public void setAlbumCoverArtExists(boolean exists) {
        mAlbumCoverArtExists = exists;
    }

    public void setAlbumLibraryId(String libraryId) {
        mAlbumLibraryId = libraryId;
    }

    /**
     * Sets the URL of the album cover, the base of getScaledImage.
     */
    public void setAlbumThumbnail(String url) {
        mImage = url;
    }

    /**
     * Makes this track a chapter for the heartbeat analytics, named after its title.
     */
    public void setAnalyticsInfo() {
        mAnalyticsInfo = new ChapterInfo();
        mAnalyticsInfo.name = mTitle;
    }

    /**
     * Returns the chapter set by setAnalyticsInfo, or null.
     */
    public ChapterInfo getAnalyticsInfo() {
        return mAnalyticsInfo;
    }

    /**
     * "title - performers", or the title alone when there are no performers.
     */
    @Override
    public String buildNotificationMessage() {
        return mPerformers.isEmpty() ? mTitle : mTitle + " - " + mPerformers;
    }
}
