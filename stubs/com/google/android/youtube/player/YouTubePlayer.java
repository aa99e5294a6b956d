// Stand-in for the YouTube Android Player API, which no Maven registry serves (only the members
// the app calls).
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setFullscreenControlFlags(int flags);

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void play();

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        /** The video service does not know the video. */
        NOT_PLAYABLE,
        /** The video service could not be reached. */
        NETWORK_ERROR
    }
}
