package ca.cyletra.android.models;

import android.support.v4.media.MediaMetadataCompat;

import ca.cyletra.android.utils.Helper;

import java.io.Serializable;

/**
 * A playable item of a playlist. Tracks are equal when their ids are, so a playlist finds a track
 * again by id (List.indexOf).
 */
public abstract class AbstractTrack implements Serializable {

    public enum TRACK_TYPE {
        AUDIO, VIDEO
    }

    /**
     * Where the stream comes from: the YouTube player or the media server, live or on demand.
     */
    public enum TRACK_SOURCE {
        YOUTUBE_LIVE, YOUTUBE, MEDIANET, MEDIANET_LIVE
    }

    protected String mId;
    protected String mTitle;
    protected String mAppCode;
    protected String mDuration;
    protected TRACK_TYPE mType;
    protected TRACK_SOURCE mSource;
    /**
     * Artwork URL, or null when the track has none.
     */
    protected String mImage;
    private boolean mIsLogged;
    private String mCurrentStreamUrl;

    /**
     * @param id       the media server's id of the track
     * @param appCode  the media server's application code; one containing "wamid" marks a station
     *                 identification jingle
     * @param duration length in milliseconds as integer text: "0" when unknown (also for null),
     *                 "-1" for a live stream
     */
    public AbstractTrack(String id, String title, String appCode, String duration) {
        mId = id;
        mTitle = title;
        mAppCode = appCode;
        mDuration = duration != null ? duration : "0";
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAppCode() {
        return mAppCode;
    }

    public String getDuration() {
        return mDuration;
    }

    public TRACK_TYPE getType() {
        return mType;
    }

    public TRACK_SOURCE getSource() {
        return mSource;
    }

    /**
     * Whether the play of this track has been logged to the DJ module.
     */
    public boolean isLogged() {
        return mIsLogged;
    }

    public void setIsLogged(boolean logged) {
        mIsLogged = logged;
    }

    /**
     * The stream URL the media server gave for this track, or null before it answered.
     */
    public String getCurrentStreamUrl() {
        return mCurrentStreamUrl;
    }

    public void setCurrentStreamUrl(String url) {
        mCurrentStreamUrl = url;
    }

    /**
     * Whether this is a station identification jingle rather than a song.
     */
    public boolean isId() {
        return mAppCode.contains("wamid");
    }

    /**
     * Returns the artwork URL for an image of that width in pixels, or null without artwork.
     */
    public String getScaledImage(int widthPx) {
        return Helper.getScaledImage(mImage, widthPx);
    }

    /**
     * Returns the line of text that stands for this track in the notification.
     */
    public String buildNotificationMessage() {
        return mTitle;
    }

    /**
     * Builds the media session's metadata for this track.
     */
    public MediaMetadataCompat getMetadata() {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, buildNotificationMessage())
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, mImage)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Long.parseLong(mDuration))
                .build();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractTrack && mId != null && mId.equals(((AbstractTrack) o).mId);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }
}
