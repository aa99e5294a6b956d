/*
 * Takes a playback request holding the media's type, id and optional details.
 */
package ca.braretec.mob.videofx.playback.contracts;

import ca.braretec.mob.mediafx.entities.MediaPlaybackRequestEntity;

/**
 * Plays a requested media.
 */
public interface MediaPlaybackProviderInterface {

    void launchPlayback(MediaPlaybackRequestEntity request);
}
