package ca.cyletra.android.ui.player.video;

import android.os.Bundle;

import ca.cyletra.android.ui.BasePresenter;
import ca.cyletra.android.ui.BaseView;

import com.google.android.youtube.player.YouTubePlayer;

/**
 * Contract of the YouTube video player. The presenter also listens to the player's state.
 */
public interface VideoPlayerContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter<View>, BasePresenter.Callback, BasePresenter.VideoPlayerCallback,
            YouTubePlayer.PlayerStateChangeListener {

        void setYTPlayer(YouTubePlayer youtubePlayer);

        /**
         * Builds the video playlist from the fragment's arguments.
         */
        void initPlaylist(Bundle args);

        void setPlayer(Bundle arguments);
    }
}
