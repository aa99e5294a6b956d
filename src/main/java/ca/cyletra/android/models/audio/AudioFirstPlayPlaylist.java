/*
 * Holds a first-play audio playlist with album name, artists, image and an exclusive flag, on top
 * of the on-demand audio playlist it extends. The two-argument constructor, which PlaylistBuilder
 * uses, fills in id, name and type and then derives the analytics info from them. readObject
 * rebuilds that info after deserialization. getCastMediaInfo combines the current track with the
 * album image for casting.
 */
package ca.cyletra.android.models.audio;

import ca.cyletra.android.cast.CastMediaInfo;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.utils.LogUtils;

import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AudioFirstPlayPlaylist extends AudioOnDemandPlaylist implements Serializable {
    public static final String KEY_FP_PLAYLIST = "firstplay_playlist";
    private String mAlbumName;
    private String mAlbumArtists;
    private String mAlbumImg;
    private boolean mIsExclusive;

    public AudioFirstPlayPlaylist() {
        super(AbstractPlaylist.PLAYLIST_TYPE.AUDIO_FIRST_PLAY);
        mIsExclusive = false;
    }

    public AudioFirstPlayPlaylist(String id, String name) {
        super();
        mId = id;
        mName = name;
        mIsExclusive = false;
        mType = AbstractPlaylist.PLAYLIST_TYPE.AUDIO_FIRST_PLAY;
        // This has to run after mName and mType are assigned above, because generateAnalyticsId
        // reads both and calls mType.getType(). Run any earlier, it would throw on a null type.
        mAnalyticsInfo.id = generateAnalyticsId();
        mAnalyticsInfo.streamType = mType.getType();
    }

    public void setIsExclusive(boolean active) {
        mIsExclusive = active;
    }

    public boolean getIsExclusive() {
        return mIsExclusive;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    public void setAlbumArtists(String albumArtists) {
        mAlbumArtists = albumArtists;
    }

    public void setAlbumImg(String albumImg) {
        mAlbumImg = albumImg;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public String getAlbumArtists() {
        return mAlbumArtists;
    }

    public String getAlbumImg() {
        return mAlbumImg;
    }

    @Override
    public String generateAnalyticsId() {
        // Joins seven pipe-separated parts. With mName "Top Hits" and the AUDIO_FIRST_PLAY type,
        // whose getType() is "on-demand", the result is "music|firstplay|Top
        // Hits|-1|raw-audio|audio|on-demand". A null name is appended as the text "null".
        StringBuffer analyticsId = new StringBuffer();
        analyticsId.append("music|");
        analyticsId.append("firstplay|");
        analyticsId.append(mName);
        analyticsId.append("|");
        analyticsId.append("-1");
        analyticsId.append("|");
        analyticsId.append("raw-audio");
        analyticsId.append("|");
        analyticsId.append("audio");
        analyticsId.append("|");
        analyticsId.append(mType.getType());

        return analyticsId.toString();
    }

    @Override
    public String toString() {
        return "AudioFirstPlayPlaylist{" +
                "mId='" + mId +
                "'mAlbumName='" + mAlbumName + '\'' +
                ", mAlbumArtists='" + mAlbumArtists + '\'' +
                ", mAlbumImg='" + mAlbumImg + '\'' +
                '}';
    }

    @Override
    public String buildNotificationMessage() {
        return super.buildNotificationMessage();
    }

    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        //always perform the default de-serialization first
        aInputStream.defaultReadObject();

        // the analytics info is transient, so it is rebuilt after deserialization
        mAnalyticsInfo = new VideoInfo();
        // During deserialization the constructors of this Serializable hierarchy do not run, so
        // the base constructor's player name is set again here by hand.
        mAnalyticsInfo.playerName = "ici-video-heartbeat";
        mAnalyticsInfo.id = generateAnalyticsId();
        mAnalyticsInfo.name = mName;
        // This relies on defaultReadObject having restored mType and mName first. Unlike the
        // constructor, it also sets the analytics name.
        mAnalyticsInfo.streamType = mType.getType();
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws ClassNotFoundException, IOException {
        //perform the default serialization for all non-transient, non-static fields
        aOutputStream.defaultWriteObject();
    }

    @Override
    public CastMediaInfo getCastMediaInfo() {
        // With no current track, such as before any track is selected or after getNextTrack runs
        // past the end, the title and URL stay empty strings. The image always comes from the
        // album image, not from the playlist artwork.
        AbstractTrack track = getCurrentTrack();
        String title = "";
        String url = "";
        if (track != null) {
            title = track.getTitle();
            url = track.getCurrentStreamUrl();
        }
        LogUtils.LOGD("AudioFirstPlayPlaylist", "ARTWORKURL (albumImg)" + mAlbumImg);
        return new CastMediaInfo.CastMediaInfoBuilder()
                .setTitle(title)
                .setPlaylistImage(mAlbumImg)
                .setUrl(url)
                .build();
    }
}
