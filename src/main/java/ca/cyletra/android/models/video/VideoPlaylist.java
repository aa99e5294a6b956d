/*
 * Models a playlist of on-demand videos and is also the base of the live video. The constructor
 * fills the id, name and type, then derives the analytics id and stream type from them. The
 * overrides report no live items and build the notification line and the Cast info from the
 * current track.
 */
package ca.cyletra.android.models.video;

import ca.cyletra.android.cast.CastMediaInfo;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;

import java.io.Serializable;

/**
 * On-demand videos (and the base of the live video).
 */
public class VideoPlaylist extends AbstractPlaylist implements Serializable {

    public VideoPlaylist(String id, String name) {
        super();
        mId = id;
        mName = name;
        mType = PLAYLIST_TYPE.VIDEO;
        // Must run after mName and mType are set, since generateAnalyticsId reads both; e.g. the
        // name "Clips" gives "music|video|Clips|-1|raw-video|video|" followed by mType.getType().
        mAnalyticsInfo.id = generateAnalyticsId();
        mAnalyticsInfo.streamType = mType.getType();
    }

    @Override
    public boolean hasLivePlayableItems() {
        return false;
    }

    /**
     * The current video's title, or the playlist name before any video.
     */
    @Override
    public String buildNotificationMessage() {
        return mCurrentTrack != null ? mCurrentTrack.buildNotificationMessage() : mName;
    }

    @Override
    public String generateAnalyticsId() {
        return "music|video|" + mName + "|-1|raw-video|video|" + mType.getType();
    }

    @Override
    public CastMediaInfo getCastMediaInfo() {
        AbstractTrack track = getCurrentTrack();
        // Before any track there is no title or stream, so both go to the builder as "".
        return new CastMediaInfo.CastMediaInfoBuilder()
                .setTitle(track != null ? track.getTitle() : "")
                .setUrl(track != null ? track.getCurrentStreamUrl() : "")
                .setPlaylistImage(mArtwork)
                .build();
    }
}
