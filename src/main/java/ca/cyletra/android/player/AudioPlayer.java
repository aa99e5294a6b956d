package ca.cyletra.android.player;

/**
 * A player the AudioService drives: the local one (CbcMusicAudioPlayer) or the Cast one
 * (CastPlayer).
 */
public interface AudioPlayer {

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    long getCurrentPosition();

    void seekTo(long positionMs);

    void stop();

    /**
     * Starts at startPositionMs; plays at once when playWhenReady. isResume tells a resume of the
     * media already loaded from a new start.
     */
    void startPlayback(long startPositionMs, boolean playWhenReady, boolean isResume);
}
