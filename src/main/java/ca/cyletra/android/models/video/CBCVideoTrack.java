package ca.cyletra.android.models.video;

import ca.cyletra.android.models.AbstractTrack;

/**
 * A video, played by the YouTube player from its id.
 */
public class CBCVideoTrack extends AbstractTrack {

    public CBCVideoTrack(String id, String title, String appCode, String duration) {
        super(id, title, appCode, duration);
        mType = TRACK_TYPE.VIDEO;
        mSource = TRACK_SOURCE.YOUTUBE;
    }
}
