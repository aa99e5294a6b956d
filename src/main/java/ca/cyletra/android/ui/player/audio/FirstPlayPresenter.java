/*
 * Controls playback for a fixed playlist that wraps around at both ends, and keeps the fragment in
 * step with the audio service. initPlaylist stores the playlist from the fragment arguments in the
 * shared playlist manager. Every later call reads it back through getCurrentPlaylist, which also
 * caches it in mCurrentPlaylist for the methods that read that field directly. User actions become
 * media-controller transport commands or playlist-manager requests. Service callbacks such as
 * preparing, buffering and error post view updates to the main looper, so the view is only touched
 * on the UI thread.
 */
package ca.cyletra.android.ui.player.audio;

import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.ui.MainContract;
import ca.cyletra.android.utils.LogUtils;

import com.google.common.base.Preconditions;

import java.util.ArrayList;

public class FirstPlayPresenter
        extends PlayerPresenter
        implements FirstPlayPlayerContract.Presenter {

    private final String TAG = FirstPlayPresenter.class.getName();

    /**
     * Holds the same object the superclass gets, typed as the first-play view so that methods like
     * setAdapters and updateAdapterCurrentTrack can be called.
     */
    @NonNull
    private FirstPlayPlayerContract.View mPlayerView;
    /**
     * A cache written by each getCurrentPlaylist call; onSkipBack, onSkipNext, updateBuffering and
     * the initMediaPlayer runnable read whatever the last such call stored.
     */
    @NonNull
    private AudioFirstPlayPlaylist mCurrentPlaylist;


    public FirstPlayPresenter(@NonNull FirstPlayPlayerContract.View playerView,
                              @NonNull CbcApplication application,
                              @NonNull MainContract.Presenter mainPresenter,
                              @NonNull CbcPlaylistManager playlistManager,
                              @NonNull AudioService audioService,
                              @NonNull DjModuleHelper djModuleHelper) {
        super(playerView, application, mainPresenter, playlistManager, audioService, djModuleHelper);
        mPlayerView = playerView;

    }

    @Override
    public AudioFirstPlayPlaylist getCurrentPlaylist() {
        if (mPlaylistManager != null) {
            mCurrentPlaylist = (AudioFirstPlayPlaylist) mPlaylistManager.getCurrentPlaylist();
            return mCurrentPlaylist;
        }
        return null;
    }


    @Override
    public void initPlaylist(Bundle arguments) {
        LogUtils.LOGD(TAG, "initPlaylist");
        // If the "playlist" argument is missing, checkNotNull throws a NullPointerException with
        // this message, so the fragment fails in onCreate instead of playing nothing.
        AudioFirstPlayPlaylist playlist =
                (AudioFirstPlayPlaylist) arguments.getSerializable("playlist");
        // Validate arguments
        Preconditions.checkNotNull(playlist, "current playlist can't be null");
        mPlaylistManager.setPlaylist(playlist);

    }

    @Override
    public void initMediaPlayer() {
        LogUtils.LOGD(TAG, "initMediaPlayer");

        if (getCurrentPlaylist() != null) {
            // The track is taken now, but the decision runs later on the main thread, so it uses
            // this snapshot even if the manager moves on in between.
            final AbstractTrack currentTrack = getCurrentPlaylist().getCurrentTrack();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // If this is the first playback, or there is no track yet, the view shows
                    // loading and a first track is fetched; otherwise the current track's playing
                    // state is restored.
                    if ((mFirstPlayback == true) || (currentTrack == null)) {
                        // Loading Currently Live
                        mPlayerView.showLoadingMsg(mCurrentPlaylist);
                        mPlayerView.showPause(false);
                        fetchData();
                    } else {
                        if (currentTrack != null) {
                            mPlayerView.showLoadingMsg(mCurrentPlaylist);

                            updatePrepared(null);

                            updatePausePlayButton();

                            mPlayerView.updateSeekbarState(PlayerPresenter.STATE.PLAYING);

                            // Update the Seekbar
                            resumeSeekbarTimer(Integer.parseInt(currentTrack.getDuration()));

                            // Update Skip
                            updateSkip();
                        }
                    }
                }
            });

        }
        // Runs straight away, before the posted runnable, so the list is filled while the loading
        // or restore step is still queued.
        initAdapters();
    }

    @Override
    public void updateSkip() {
        LogUtils.LOGD(TAG, "updateSkip");
        if (getCurrentPlaylist() != null) {
            AbstractTrack currentTrack = getCurrentPlaylist().getCurrentTrack();
            if (currentTrack != null) {
                mPlayerView.enableSkip();
            }
        }
    }

    @Override
    public void fetchData() {
        LogUtils.LOGD(TAG, "fetchData");
        // Only asks the manager; nothing is returned here.
        mPlaylistManager.getFirstTrack();
    }

    @Override
    public void playTrack(AbstractTrack track, boolean reset) {
        LogUtils.LOGD(TAG, "playTrack");

        AbstractPlaylist currentPlaylist = getCurrentPlaylist();
        if (currentPlaylist != null) {
            // We won't reset the track if it is already the current one
            if ((reset == false) && (currentPlaylist.getCurrentTrack() != null) &&
                    (currentPlaylist.getCurrentTrack().equals(track))) {
                if (mAudioService.getMediaController().getPlaybackState().getState() == PlaybackState.STATE_PAUSED) {
                    mAudioService.getMediaController().getTransportControls().play();
                } else {
                    mAudioService.getMediaController().getTransportControls().pause();
                }
            } else {
                mPlaylistManager.getNextTrack(track);
            }
        }
    }

    @Override
    public void initAdapters() {
        LogUtils.LOGD(TAG, "initAdapters");
        // Both arguments come from the manager at call time, and the current track may be null.
        mPlayerView.setAdapters(getCurrentPlaylist(), getCurrentPlaylist().getCurrentTrack());
    }

    @Override
    public void setBackgroundImage() {
        LogUtils.LOGD(TAG, "setBackgroundImage");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getCurrentPlaylist() != null) {
                    // Skipped when there is no playlist, so the background stays as it was.
                    mPlayerView.updateBgAlbumArt(getCurrentPlaylist().getAlbumImg());
                }
            }
        });

    }

    @Override
    public void onSkipBack() {
        LogUtils.LOGD(TAG, "onSkipBack");
        if (getCurrentPlaylist() != null && mAudioService != null) {
            long currentMediaPosition = mAudioService.getMediaCurrentPosition();
            AbstractTrack currentTrack = mCurrentPlaylist.getCurrentTrack();
            if (currentMediaPosition > 2000) {
                playTrack(currentTrack, true);
            } else {
                ArrayList<AbstractTrack> tracks = mCurrentPlaylist.getTracks();
                int index = tracks.indexOf(currentTrack);
                //go back to end of playlist if currently at start of playlist
                if (index == 0) {
                    AbstractTrack lastTrack = tracks.get(tracks.size() - 1);
                    playTrack(lastTrack, false);
                } else if (index > 0) {
                    mAudioService.getMediaController().getTransportControls().skipToPrevious();
                }
            }
        }
    }

    @Override
    public void onSkipNext() {
        LogUtils.LOGD(TAG, "onSkipNext");
        // We continue through the playlist and wrap to its first track at the end
        if (getCurrentPlaylist() != null) {
            AbstractTrack currentTrack = mCurrentPlaylist.getCurrentTrack();
            int index = getCurrentPlaylist().getTracks().indexOf(currentTrack);
            if ((mAudioService != null) && (mPlaylistManager != null)) {
                // With 5 tracks, index 3, or -1 when the track is not found, sends skipToNext.
                // Index 4 wraps to track 0 with reset false, so it is loaded rather than toggled.
                if (index < mCurrentPlaylist.getTracks().size() - 1) {
                    mAudioService.getMediaController().getTransportControls().skipToNext();
                } else if (index == mCurrentPlaylist.getTracks().size() - 1) {
                    playTrack(mCurrentPlaylist.getTracks().get(0), false);
                }
            }
        }
    }

    /**
     * Posts the highlight change so the list adapter is only touched on the main thread, and does
     * nothing when there is no current track.
     */
    private void updateAdapterCurrentTrack() {
        LogUtils.LOGD(TAG, "updateAdapterCurrentTrack");
        if (getCurrentPlaylist() != null) {
            final AbstractTrack currentTrack = getCurrentPlaylist().getCurrentTrack();
            if (currentTrack != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerView.updateAdapterCurrentTrack(currentTrack);
                    }
                });
            }
        }
    }

    @Override
    public void updatePause() {


    }


    @Override
    public void updatePreparing() {
        LogUtils.LOGD(TAG, "updatePreparing");

        // Post to the main thread
        // Switch the UI to Loading Mode
        Handler h = new Handler(Looper.getMainLooper());
        // The loading state is posted, but the adapter highlight and the skip buttons are updated
        // right after it, within this call.
        h.post(new Runnable() {
            @Override
            public void run() {
                mPlayerView.updateSeekbarState(PlayerPresenter.STATE.LOADING);
            }
        });
        updateAdapterCurrentTrack();
        updateSkip();
    }

    @Override
    public void updatePlaybackComplete() {
        LogUtils.LOGD(TAG, "updatePlaybackComplete");
        // On completion only the play/pause button is refreshed; moving to the next track is left
        // to the service and the manager.
        updatePausePlayButton();
    }

    @Override
    public void updatePlaybackError(Intent intent) {
        LogUtils.LOGD(TAG, "updatePlaybackError");
        // Passes an empty message, then posts the error seek-bar state and error artwork.
        displayErrorMsg("");

        updatePausePlayButton();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPlayerView.updateSeekbarState(PlayerPresenter.STATE.ERROR);
                mPlayerView.updateErrorArtwork();
            }
        });
    }

    @Override
    public void updateBuffering() {
        LogUtils.LOGD(TAG, "updateBuffering");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Specific to the Player View
                String title = "<b>" + mCurrentPlaylist.getName().toUpperCase() + "  </b> " + mApplication.getString(R.string.buffering_label);
                mPlayerView.updateTopBlockInfo(title, false);
                mPlayerView.updateSeekbarState(PlayerPresenter.STATE.BUFFERING);
            }
        });

    }

    // SCrolling Methods

    @Override
    public void resetToolbarOpacity() {
        // Toolbar opacity belongs to the main presenter, so the reset is passed on to it.
        mMainPresenter.resetToolbarOpacity();
    }


    @Override
    public void onResume() {
        LogUtils.LOGD(TAG, "onResume");
        // The seek-bar timer restarts only while the network is connected and a current track
        // exists; otherwise resume changes nothing.
        if (mAudioService.isNetworkDisconnected() == false) {
            if (getCurrentPlaylist() != null) {
                AbstractTrack track = getCurrentPlaylist().getCurrentTrack();
                if (track != null) {
                    resumeSeekbarTimer(Integer.parseInt(track.getDuration()));
                }
            }
        }
    }
}
