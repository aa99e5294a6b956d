// Stand-in for the Cast SDK's com.google.android.gms.cast.MediaStatus (play-services-cast; the
// served versions need AndroidX): the receiver's player state.
package com.google.android.gms.cast;

public final class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;

    /**
     * Only these two values are kept. The Cast SDK's status also carries the stream position,
     * volume and media info.
     */
    private final int mPlayerState;
    private final int mIdleReason;

    public MediaStatus(int playerState, int idleReason) {
        mPlayerState = playerState;
        mIdleReason = idleReason;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }
}
