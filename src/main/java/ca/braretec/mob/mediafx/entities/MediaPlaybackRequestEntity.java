package ca.braretec.mob.mediafx.entities;

/**
 * A request to play a media: its type ("ondemand" or "live"), its id, and optional details.
 */
public class MediaPlaybackRequestEntity {

    private final String mMediaType;
    private final String mMediaId;
    private final String mTitle;
    private final String mDescription;
    private final String mImageUrl;
    private final Long mStartPositionMs;

    public MediaPlaybackRequestEntity(String mediaType, String mediaId, String title, String description,
                                      String imageUrl, Long startPositionMs) {
        mMediaType = mediaType;
        mMediaId = mediaId;
        mTitle = title;
        mDescription = description;
        mImageUrl = imageUrl;
        mStartPositionMs = startPositionMs;
    }
}
