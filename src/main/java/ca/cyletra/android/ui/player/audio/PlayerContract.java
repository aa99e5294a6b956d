/*
 * Declares the view and presenter pair for the audio player. The presenter handles playback, skip
 * rules and metadata, and pushes results back through the view's update methods for artwork, track
 * info, seekbar and skip buttons. The View interface also holds one PlayerSkipObservable field.
 * Interface fields are static, so every implementing view shares that single observable for skip
 * commands such as disable_skip.
 */
package ca.cyletra.android.ui.player.audio;

import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;

import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.ui.BasePresenter;
import ca.cyletra.android.ui.BaseView;
import ca.cyletra.android.utils.PlayerSkipObservable;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface PlayerContract {

    interface View extends BaseView<Presenter> {
        void updateAlbumArt(AbstractTrack currentItem);

        void updateErrorArtwork();

        void showLoadingMsg(AbstractPlaylist currentPlaylist);

        void updateTopBlockInfo(String topInfo, boolean enable);

        void activateTopBlockTextView(boolean enable);

        void resetTopBlockInfo();

        void enableSkipNext();

        void disableSkipNext();

        void enableSkipBack();

        void disableSkipBack();

        void disableSkipBackEnableSkipNext();

        void enableSkip();

        void disableSkip();

        void showPlay(boolean animate);

        void showPause(boolean animate);

        void updateTrackInfo(AbstractPlaylist currentPlaylist, AbstractTrack currentItem);

        void updateSkipCountVisibility(boolean visible);

        void updateSkipCountColor(int skipsLeft);

        void updateGenreBorder(String genre);

        void setContextualAnalyticsData(AbstractPlaylist playlist);

        void setupClicksAndListeners();

        void updateSeekbarText(String formattedPosition);

        /**
         * Takes PlayerPresenter's STATE values; LiveRadioFragment sets LOADING while it declares
         * its views.
         */
        void updateSeekbarState(PlayerPresenter.STATE state);

        /**
         * Sets the radio to play.
         * @param mediaID
         */
        void setRadio(String mediaID);

        // Shared observable that carries skip commands to the player views.
        PlayerSkipObservable skipObservable = new PlayerSkipObservable();

    }

    /**
     * Also extends the receiver, toolbar and general callbacks of BasePresenter, so one presenter
     * gets those events besides the player calls.
     */
    interface Presenter extends BasePresenter<View>, BasePresenter.ReceiversCallback, BasePresenter.ToolbarCallback, BasePresenter.Callback {

        void onSkipNext();

        void onSkipBack();

        void onPlayPause();

        void updateSkip();

        void checkSkip();

        void disablePlaybackControls();

        void enablePlaybackControls();

        void updatePausePlayButton();

        PlaybackStateCompat getPlaybackState();

        String setTopBlockInfo();

        String getFormattedMediaCurrentPosition();

        void initMediaPlayer();

        void initPlayerMeta();

        /**
         * LiveRadioFragment passes its fragment arguments here from onCreate.
         */
        void initPlaylist(Bundle args);

        void fetchData();

        void setGenreBorder();

        void resetSkipCount();

        void setAnalyticsData();

        void displayErrorMsg(String message);

        void resumeSeekbarTimer(int duration);

        void onResume();
    }
}
