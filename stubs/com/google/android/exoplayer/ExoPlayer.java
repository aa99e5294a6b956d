// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.ExoPlayer (not served): the player
// states, the listener and the factory; the engine behind it is ExoPlayerImpl.
package com.google.android.exoplayer;

/**
 * A player that plays no sound: it loads its renderers' streams, reports the states of ExoPlayer 1
 * and moves its position with the clock while it plays.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** A length or position that is not known (a live stream has no length). */
    long UNKNOWN_TIME = -1;

    /** Told on the player's thread. */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        /** The player reports on the calling thread, which must have a Looper. */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl();
        }
    }

    void addListener(Listener listener);

    /** Loads the renderers' streams off the calling thread; states go PREPARING, BUFFERING, READY. */
    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    int getPlaybackState();

    long getCurrentPosition();
}
