package ca.cyletra.android.ui;

import android.os.Bundle;
import android.view.View;

import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.models.video.VideoLivePlaylist;

/**
 * <p/>
 * This specifies the contract between the view and the presenter.
 * <p/>
 */
public interface BasePresenter<T> {

    /**
     * This method should be used to free up any resources held by the presenter.
     */
    void onDestroy();

    /**
     * The view this presenter drives. MainContract.Presenter binds T to MainContract.View.
     */
    T view();

    /**
     * Extended by MainContract.Presenter so the presenter receives play button taps from either
     * player view.
     */
    interface PlaybuttonCallback {
        /**
         * This method will be called when the player button is tapped (either in the
         * compressed view, or in the expanded view).
         *
         * @param bundle This is the current data of the playing media, in {@link Bundle} form.
         */
        void onPlayTapped(Bundle bundle);
    }

    /**
     * Data-loading hooks. loadStations has two forms: one without a result, and one that hands the
     * loaded stations to a StationCallback.
     */
    interface DataCallback {
        /**
         * This method will prepare the service to start loading the latest
         * show information from the data api.
         */
        void loadData();

        /**
         * This method will prepare the service to start loading the latest
         * stations in the CBC Playlist via {@link ca.cyletra.android.core.CbcPlaylistManager}.
         */
        void loadStations();

        /**
         * This method will prepare the service to start loading the latest
         * stations in the CBC Playlist, with a callback.
         *
         * @param callback the callback that will be used to return the stations after they're loaded.
         */
        void loadStations(CbcPlaylistManager.StationCallback callback);

    }

    /**
     * Menu, equalizer and top-fragment events. MainContract.Presenter extends this interface to
     * react to them.
     */
    interface Callback {
        /**
         * This method will be called when the menu is tapped and it should open the side menu.
         */
        void onMenuTapped();

        /**
         * This method will be called when the equalizer is tapped.
         */
        void onEqualizerTapped();

        /**
         * This method will be used to update the presenter when a top fragment is opened.
         */
        void onTopFragmentOpen();

        /**
         * This method will be used to update the presenter when a top fragment is closed.
         */
        void onTopFragmentClose();
    }

    /**
     * Shared by MainContract.View and MainContract.Presenter, so toolbar scroll and opacity calls
     * have the same shape on both sides.
     */
    interface ToolbarCallback {

        /**
         * This method updates the alpha value of the toolbar.
         *
         * @param alpha The new alpha value for the toolbar.
         */
        void updateToolbarOpacity(float alpha);

        /**
         * This method will reset the toolbar to have it's default opacity.
         */
        void resetToolbarOpacity();

        /**
         * This method will be called when the list is scrolled, and will provide the two y-values
         * that can be used to determine where to scroll the view to.
         *
         * @param firstVisibleItemY The y-position of the top of the first visible item in the scroll view.
         * @param accumulativeY     The y-position that corresponds to the total height of the view being
         *                          scrolled.
         */
        void onScroll(int firstVisibleItemY, int accumulativeY, View toolbar);

        /**
         * Pairs with unregisterToolbar(View), which is called for the same toolbar.
         */
        void registerToolbar(View toolbar);

        void unregisterToolbar(View toolbar);
    }

    /**
     * Extended by MainContract.Presenter to react to failed live video playback.
     */
    interface VideoPlayerCallback {
        /**
         * This method will be called when the video player has an issue loading video playback.
         *
         * @param playlist The {@link VideoLivePlaylist} object whose playback failed.
         */
        void onVideoPlaybackError(VideoLivePlaylist playlist);
    }


    /**
     * MainContract.Presenter does not extend this interface. It declares registerReceivers() and
     * unregisterReceivers() itself, with the same signatures.
     */
    interface ReceiversCallback {

        /**
         * This method should be used to register the {@link android.content.BroadcastReceiver} objects
         * used by {@link BasePresenter}.
         */
        void registerReceivers();

        /**
         * This method should be used to unregister the {@link android.content.BroadcastReceiver} objects registered with {@link BasePresenter}.
         */
        void unregisterReceivers();
    }
}
