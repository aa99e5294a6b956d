/*
 * Hosts the YouTube player and connects it to a VideoPlayerPresenter. onAttach builds a new
 * presenter from the host activity's main presenter, so the presenter exists by the time onCreate
 * passes the fragment arguments to initPlaylist. initPlayer initializes the player with the API
 * key from the arguments. On success it registers the presenter as state listener and player
 * holder, and loads the video unless the player was restored. onResume reports the fragment as
 * open to the presenter.
 */
package ca.cyletra.android.ui.player.video;

import android.content.Context;
import android.os.Bundle;

import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.ui.MainContract;
import ca.cyletra.android.utils.LogUtils;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Using Youtube Player Support Fragment
 */
public class YouTubeVideoFragment extends YouTubePlayerSupportFragment implements VideoPlayerContract.View {
    private static final String TAG = YouTubeVideoFragment.class.getName();
    private VideoPlayerContract.Presenter mVideoPlayerPresenter;


    /**
     * The arguments should carry the VideoPlayerPresenter keys: the video id and title, the API
     * key and an optional backup track.
     */
    public static YouTubeVideoFragment newInstance(Bundle arguments) {
        YouTubeVideoFragment fragment = new YouTubeVideoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a MainContract.View host, no presenter is created, and onCreate then skips
        // initPlaylist.
        if (context instanceof MainContract.View) {
            MainContract.View mainView = (MainContract.View)context;
            instantiatePresenter(mainView.getPresenter());
        } else {
            LogUtils.LOGE(TAG, "Activity doesn't implement MainContract.View");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogUtils.LOGD(TAG, TAG + " onCreate() Called. - Tavrin");
        Bundle args = getArguments();
        if (mVideoPlayerPresenter != null) {
            LogUtils.LOGD(TAG, "videopresenter NOT null, init PL(args)");
            mVideoPlayerPresenter.initPlaylist(args);
        }

    }

    public void initPlayer() {
        LogUtils.LOGD(TAG, "initPlayer");

        // Both values come from the same arguments given to newInstance, not from the presenter's
        // playlist.
        final String apiKey = getArguments().getString(VideoPlayerPresenter.KEY_YT_API_KEY);
        // The video of the item played (or its backup), as the presenter reads it.
        final String videoId = getArguments().getString(VideoPlayerPresenter.KEY_VIDEO_ID);

        LogUtils.LOGD(TAG, "videoId: " + videoId);
        // Initialization is asynchronous; one of the two callbacks below runs later.
        initialize(apiKey, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                LogUtils.LOGD(TAG, "onInitializationSuccess - Youtube");

                // The presenter receives load, ad, start, end and error events; its onLoaded
                // starts playback once setYTPlayer has run.
                youTubePlayer.setPlayerStateChangeListener(mVideoPlayerPresenter);
                // The presenter, new on every attach, always gets the player. A restored player
                // keeps its earlier video and state, so it is not reloaded.
                mVideoPlayerPresenter.setYTPlayer(youTubePlayer);
                if (!wasRestored) {
                    youTubePlayer.setFullscreenControlFlags(5);
                    youTubePlayer.loadVideo(videoId);
                    youTubePlayer.setFullscreen(true);
                    youTubePlayer.play();
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // Failure is only logged, so the presenter never receives a player and its
                // onLoaded does nothing.
                LogUtils.LOGD(TAG, "onInitializationFailure - Youtube");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.LOGD(TAG, "onResume");
        // Forwards through the presenter to the main presenter's onTopFragmentOpen.
        mVideoPlayerPresenter.onTopFragmentOpen();
    }

    @Override
    public VideoPlayerContract.Presenter getPresenter() {
        // The presenter is held only in mVideoPlayerPresenter, set by instantiatePresenter; this
        // accessor and setPresenter below neither expose nor replace it.
        return null;
    }

    @Override
    public void setPresenter(VideoPlayerContract.Presenter presenter) {

    }

    @Override
    public void instantiatePresenter(MainContract.Presenter mainPresenter) {
        CbcApplication application = CbcApplication.getInstance();
        CbcPlaylistManager playlistManager = application.getPlaylistManager();
        // Each call replaces any earlier presenter, so callbacks registered with the old one are
        // not moved over.
        mVideoPlayerPresenter = new VideoPlayerPresenter(this, application, mainPresenter, playlistManager);
    }
}
