/*
 * Presents the audio player screen: it turns playlist state from the playlist manager and playback
 * state from the audio service into calls on the player view. Audio service events arrive through
 * a UI update receiver, and network changes and data errors through their own receivers.
 * registerReceivers must run before those callbacks can arrive, and unregisterReceivers releases
 * the receivers again. Skip availability is worked out from the allow-skipping flag, the manager's
 * skip budget and the current track, and a one-hour timer restores the budget once it runs out.
 * After onDestroy, the presenter's references are nulled, so the null-guarded methods do nothing
 * and getCurrentPlaylist hands back an empty playlist.
 */
package ca.cyletra.android.ui.player.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.data.DataReceiver;
import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.Genre;
import ca.cyletra.android.models.PlaylistBuilder;
import ca.cyletra.android.models.audio.AudioOnDemandPlaylist;
import ca.cyletra.android.models.audio.CBCAudioTrack;
import ca.cyletra.android.receivers.ConnectionChangeReceiver;
import ca.cyletra.android.receivers.UIUpdateReceiver;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.ui.MainContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import static ca.cyletra.android.utils.LogUtils.LOGD;
import static com.google.common.base.Preconditions.checkNotNull;

public class PlayerPresenter implements PlayerContract.Presenter, DataReceiver.DataContract.listener,
    UIUpdateReceiver.UIUpdateListener, ConnectionChangeReceiver.ConnectionContract.listener {

    /**
     * Public bundle key names; initPlaylist below reads its own literal keys, not these.
     */
    public static final String KEY_PLAYLIST = "playlist";
    public static final String KEY_PLAYLIST_GENRE = "playlist_genre";
    public static final String KEY_PLAYLIST_GENRE_LIST = "playlist_genre_list";
    public static final String KEY_PLAYLIST_SOURCE = "playlist_source";
    public static final String KEY_PLAYLIST_MEDIA_ID = "playlist_media_id";
    public static final String KEY_PLAYLIST_ALLOW_SKIP = "allow_skipping";
    public static final String KEY_PLAYLIST_FIRST_PLAYBACK = "first_playback";
    public static final String KEY_PLAYLIST_NAME = "playlist_name";
    public static final String KEY_PLAYLIST_ID = "playlist_id";
    public static final String KEY_PLAYLIST_GENRE_CONTEXT = "playlist_genre_context";
    private final String TAG = PlayerPresenter.class.getName();
    /**
     * Last playlist read from the manager, refreshed on each getCurrentPlaylist call while the
     * manager is set.
     */
    protected AbstractPlaylist mCurrentPlaylist;
    @NonNull
    protected transient CbcApplication mApplication;
    @NonNull
    protected MainContract.Presenter mMainPresenter;
    /**
     * When true, initMediaPlayer fetches tracks even if the playlist already has a current track.
     */
    protected boolean mFirstPlayback;
    @NonNull
    protected CbcPlaylistManager mPlaylistManager;
    @NonNull
    protected AudioService mAudioService;
    @NonNull
    private PlayerContract.View mPlayerView;

    /**
     * Track whose duration was last used to refresh the end time when resuming from onPlayPause.
     */
    private AbstractTrack mCurrentTrack;

    private Runnable mSessionTimer;
    /**
     * When true, skip buttons are not limited by the manager's skip budget; updateSkip then leaves
     * the buttons alone, and checkSkip and onConnected enable skip next.
     */
    private boolean mAllowSkipping = false;

    @NonNull
    private DataReceiver mDataReceiver;
    @NonNull
    private DjModuleHelper mDjModuleHelper;
    @NonNull
    private ConnectionChangeReceiver mConnectionReceiver;
    @NonNull
    private UIUpdateReceiver mUiUpdateReceiver;
    @NonNull
    private Uri mPlaylistUri;
    private Handler mTimerHandler = new Handler();
    @NonNull
    private Handler mHandlerSkipLimit = new Handler();
    /**
     * Track id last written to the top block by updatePrepared; buffering, completion and error
     * reset it to "" so the next prepared event redraws the text.
     */
    private String mTopBlock = "";

    /**
     * Each collaborator is checked with checkNotNull, so a null argument throws
     * NullPointerException with the given message. The data and connection receivers are created
     * here, but the UI update receiver is created lazily on registration.
     */
    public PlayerPresenter(@NonNull PlayerContract.View playerView, @NonNull CbcApplication application,
                           @NonNull MainContract.Presenter mainPresenter, @NonNull CbcPlaylistManager playlistManager, @NonNull AudioService audioService,
                           @NonNull DjModuleHelper djModuleHelper) {
        this.mPlayerView = checkNotNull(playerView, "player view can't be null");
        this.mMainPresenter = checkNotNull(mainPresenter, "mainPresenter can't be null");
        this.mApplication = checkNotNull(application, "application can't be null");
        this.mAudioService = checkNotNull(audioService, "audioservice can't be null");
        this.mPlaylistManager = checkNotNull(playlistManager, "playlistmanager can't be null");
        this.mDjModuleHelper = checkNotNull(djModuleHelper, "djModuleHelper can't be null");
        this.mDataReceiver = new DataReceiver(this);
        this.mConnectionReceiver = new ConnectionChangeReceiver(this);
    }

    /**
     * A null timestamp gives "", while a non-numeric string makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static String formatDate(String timestamp) {
        if (timestamp == null) {
            return "";
        }
        int milliseconds = Integer.parseInt(timestamp);
        return formatDate(milliseconds);
    }

    /**
     * Convert timestamp to formatted String.
     *
     * @param milliseconds time in milliseconds
     * @return formatted String
     */
    public static String formatDate(int milliseconds) {
        // The format holds minutes and seconds of the hour in UTC, so 185000 ms gives "03:05" and
        // hours are dropped: 3725000 ms gives "02:05".
        Date date = new Date();
        date.setTime(milliseconds);
        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return timeFormat.format(date);
    }

    /**
     * Returns the manager's current playlist and caches it; once the manager is nulled by
     * onDestroy, an empty AudioOnDemandPlaylist is returned so callers still get an object.
     */
    protected AbstractPlaylist getCurrentPlaylist() {
        AbstractPlaylist currentPlaylist;
        if (mPlaylistManager != null) {
            currentPlaylist = mPlaylistManager.getCurrentPlaylist();
            mCurrentPlaylist = currentPlaylist;
        } else {
            currentPlaylist = new AudioOnDemandPlaylist();
        }
        return currentPlaylist;
    }

    private void registerUiUpdateReceiver() {
        LOGD(TAG, "registerUiUpdateReceiver");
        // Reuses an existing receiver, or creates one if unregisterReceivers or onDestroy cleared
        // it.
        if (mUiUpdateReceiver == null) {
            mUiUpdateReceiver = new UIUpdateReceiver(this);
        }
        // Subscribes to the nine AudioService UI actions; the receiver dispatches them to the
        // update methods in the Intent Receiver section below.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_METADATA");
        intentFilter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_PAUSE");
        intentFilter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_PLAYBACK_COMPLETE");
        intentFilter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_PLAYBACK_ERROR");
        intentFilter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_PREPARED");
        intentFilter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_PREPARING");
        intentFilter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_BUFFERING");
        intentFilter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_PLAYBACK_STOP");
        intentFilter.addAction("ca.cyletra.android.services.AudioService.UPDATE_TRACK_ACTION");

        // Uses a local broadcast, so only broadcasts sent in this app process reach the receiver.
        LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).registerReceiver(mUiUpdateReceiver, intentFilter);
    }

    public void setPlaylistUri(Uri playlistUri) {
        mPlaylistUri = playlistUri;
    }

    public void setFirstPlayback(boolean firstPlayback) {
        mFirstPlayback = firstPlayback;
    }

    public void setAllowSkipping(boolean active) {
        mAllowSkipping = active;
    }

    @Override
    public void onSkipNext() {
        // Skip next goes to the media session only for on-demand playlists. Unless skipping is
        // freely allowed, updateSkip then refreshes the buttons and skip count against the budget.
        AbstractPlaylist currentPlaylist = mPlaylistManager.getCurrentPlaylist();
        if (mAudioService != null && mPlaylistManager != null && currentPlaylist instanceof AudioOnDemandPlaylist) {
            mAudioService.getMediaController().getTransportControls().skipToNext();
            if (!mAllowSkipping) {
                updateSkip();
            }
        }
    }

    @Override
    public void onSkipBack() {
    }

    @Override
    public void registerReceivers() {
        LOGD(TAG, "registerReceivers");
        Context context;
        // Picks a context from the application or, failing that, from the audio service; with
        // neither, nothing is registered.
        if (mApplication != null) {
            context = mApplication.getApplicationContext();
        } else if (mAudioService != null) {
            context = mAudioService.getApplicationContext();
        } else {
            return;
        }
        registerUiUpdateReceiver();
        // Recreates receivers nulled by an earlier unregisterReceivers, so a register/unregister
        // pair can be repeated across view lifecycles.
        if (mDataReceiver == null) {
            mDataReceiver = new DataReceiver(this);
        }
        if (mConnectionReceiver == null) {
            mConnectionReceiver = new ConnectionChangeReceiver(this);
        }
        // Data results and errors for this screen arrive on this local action and reach
        // onDataError and onDataSuccess.
        LocalBroadcastManager.getInstance(context).registerReceiver(mDataReceiver, new IntentFilter("com.syvetro.musique.data.RECEIVER"));
        mApplication.registerConnectionReceivers(mConnectionReceiver);

    }

    @Override
    public void unregisterReceivers() {
        LOGD(TAG, "unregisterReceivers");
        if (mApplication != null) {
            // Each receiver is removed from its broadcaster, detached from this listener and then
            // nulled, so registerReceivers builds fresh ones next time.
            Context context = mApplication.getApplicationContext();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mDataReceiver);
            mDataReceiver.unregisterListener();
            mDataReceiver = null;
            mApplication.unRegisterConnectionReceivers(mConnectionReceiver);
            mConnectionReceiver.unregisterListener();
            mConnectionReceiver = null;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mUiUpdateReceiver);
            mUiUpdateReceiver.unregisterListener();
            mUiUpdateReceiver = null;
        }
    }

    /**
     * Reset the skip count
     */
    @Override
    public void resetSkipCount() {
        LOGD(TAG, "resetSkipCount");
        if (mPlaylistManager != null) {
            mPlaylistManager.resetSkipCount();
        }
    }

    @Override
    public void checkSkip() {
        // Without free skipping and with no budget left, both skip buttons are disabled; otherwise
        // only skip next is enabled.
        if (mPlaylistManager != null) {
            if (!mAllowSkipping && !mPlaylistManager.isAllowedToSkip()) {
                mPlayerView.disableSkip();
            } else {
                mPlayerView.disableSkipBackEnableSkipNext();
            }
        }
    }

    @Override
    public void updateSkip() {
        LOGD(TAG, "updateSkip");
        // Only limited playlists without live items are handled; with free skipping or live items,
        // the buttons are left as they are.
        if (!mAllowSkipping && !getCurrentPlaylist().hasLivePlayableItems()) {
            if (mPlaylistManager.isAllowedToSkip()) {
                AbstractTrack currentTrack = getCurrentPlaylist().getCurrentTrack();
                // Tracks whose isId() is true keep the buttons set elsewhere, such as the delayed
                // enable in updatePreparing.
                if (currentTrack != null && !currentTrack.isId()) {
                    mPlayerView.enableSkipNext();
                    mPlayerView.disableSkipBack();
                    // The remaining skip count is shown only after at least one skip has been
                    // used; its colour depends on how many are left.
                    if (mPlaylistManager.getCurrentSkipCount() > 0) {
                        mPlayerView.updateSkipCountVisibility(true);
                        mPlayerView.updateSkipCountColor(mPlaylistManager.getSkipCountLeft());
                    } else {
                        mPlayerView.updateSkipCountVisibility(false);
                    }
                }
            } else {
                //The user is not allowed to skip anymore

                // We disable the skip button and hide the skip count
                mPlayerView.disableSkip();
                mPlayerView.updateSkipCountVisibility(false);
                // Set the skip count handler to one hour
                mHandlerSkipLimit.postDelayed(mSkipHandlerRunnable, 3600000);
            }
        }
    }

    @Override
    public void initPlaylist(Bundle arguments) {
        LOGD(TAG, "initPlaylist");

        // The bundle must carry these keys; the playlist is built as an AUDIO type and cast to
        // AudioOnDemandPlaylist, with genre list, artwork and an optional genre copied on.
        final String playlistId = arguments.getString("play_source_id");
        final String playlistName = arguments.getString("play_title");
        final String playlistArtwork = arguments.getString("play_lineup_artwork");
        final ArrayList<Genre> genreList = (ArrayList<Genre>) arguments.getSerializable("play_genre_list");
        final Genre playlistGenre = (Genre) arguments.getSerializable("play_genre_obj");
        final PlaylistBuilder pBuilder = new PlaylistBuilder(playlistId, playlistName,
                AbstractPlaylist.PLAYLIST_TYPE.AUDIO, mApplication);
        AudioOnDemandPlaylist output = (AudioOnDemandPlaylist) pBuilder.build();
        output.setGenres(genreList);
        output.setArtwork(playlistArtwork);
        if(playlistGenre!=null)
            output.setGenre(playlistGenre);

        // setPlaylist reports whether the new playlist matches the current one; the skip count
        // resets only for a different playlist, so reopening the same one keeps the used skips.
        boolean isSame = mPlaylistManager.setPlaylist(
                output);

        if (!isSame) {
            resetSkipCount();
        }
    }

    @Override
    public void initMediaPlayer() {
        if (getCurrentPlaylist() != null) {
            AbstractTrack currentTrack = getCurrentPlaylist().getCurrentTrack();
            // On first playback or when no track is loaded yet, the view shows loading and tracks
            // are fetched; data then comes back through the service broadcasts.
            if (mFirstPlayback || currentTrack == null) {
                // Tell the user the player is fetching tracks
                mPlayerView.showLoadingMsg(getCurrentPlaylist());
                mPlayerView.showPause(false);
                // Fetch the tracks
                this.fetchData();
            } else {
                // No need to refetch the tracks, load meta
                if (currentTrack != null) {
                    // A track is already loaded, so the view is rebuilt from current state, and
                    // the seekbar is set to playing if audio plays locally or is being cast.
                    mPlayerView.showLoadingMsg(getCurrentPlaylist());
                    initPlayerMeta();
                    updateSkip();
                    setGenreBorder();
                    if (mAudioService.isPlaying() || mAudioService.isCasting()) {
                        mPlayerView.updateSeekbarState(STATE.PLAYING);
                    }
                }
            }
        }
    }

    @Override
    public void initPlayerMeta() {
        if (getCurrentPlaylist() != null) {
            AbstractTrack currentTrack = getCurrentPlaylist().getCurrentTrack();
            if (currentTrack != null) {
                mPlayerView.updateTrackInfo(getCurrentPlaylist(), currentTrack);
                mPlayerView.updateAlbumArt(currentTrack);
                // Duration is stored as a string and parsed here; see resumeSeekbarTimer for how 0
                // and -1 are shown.
                int duration = Integer.parseInt(currentTrack.getDuration());
                resumeSeekbarTimer(duration);
            }
            updatePausePlayButton();
            updateSkip();
        }
    }

    @Override
    public String setTopBlockInfo() {
        // Returns the id of the track shown, or "" when there is no playlist or the current track
        // is not a CBCAudioTrack, in which case the view is not updated.
        String shownTrackId = "";
        String rawText = "";

        if (getCurrentPlaylist() != null) {
            // The text is HTML: the playlist name in bold capitals, followed by non-breaking
            // spaces as separators.
            rawText = "<b>" + getCurrentPlaylist().getName().toUpperCase() + "</b>&nbsp; &nbsp; &nbsp;";
            AbstractTrack currentTrack = getCurrentPlaylist().getCurrentTrack();
            if (currentTrack != null && currentTrack instanceof CBCAudioTrack) {
                CBCAudioTrack audioTrack = (CBCAudioTrack) currentTrack;
                // Classical playlists show composers, title and performers; other playlists show
                // title, the localized "by" label and performers.
                if (getCurrentPlaylist() instanceof AudioOnDemandPlaylist && ((AudioOnDemandPlaylist) getCurrentPlaylist()).isClassical()) {
                    rawText += audioTrack.getComposers() + "&nbsp;&nbsp;" + audioTrack.getTitle()
                            + "&nbsp;&nbsp;" + audioTrack.getPerformers();
                } else {
                    rawText += audioTrack.getTitle() + "&nbsp;" + mApplication.getString(R.string.label_by)
                            + "&nbsp;" + audioTrack.getPerformers();
                }
                // For tracks whose isId() is true, the track details are replaced by the bold
                // playlist name alone.
                if (currentTrack.isId()) {
                    rawText = "<b>" + getCurrentPlaylist().getName().toUpperCase() + "</b>";
                }
                mPlayerView.updateTopBlockInfo(rawText, true);
                shownTrackId = currentTrack.getId();
            }
        }
        return shownTrackId;
    }

    @Override
    public void setGenreBorder() {
        // The border uses the genre id and is set only for on-demand playlists with a genre whose
        // id is non-empty.
        if (getCurrentPlaylist() instanceof AudioOnDemandPlaylist) {
            Genre genre = ((AudioOnDemandPlaylist) getCurrentPlaylist()).getGenre();
            if (genre != null) {
                String genreId = ((AudioOnDemandPlaylist) getCurrentPlaylist()).getGenre().getId();
                if (genreId != null && !genreId.isEmpty()) {
                    mPlayerView.updateGenreBorder(genreId);
                }
            }
        }
    }

    @Override
    public void enablePlaybackControls() {
        LOGD(TAG, "enablePlaybackControls");
        // The work is posted to the main looper, so listeners and buttons are set up on the UI
        // thread whatever thread calls this.
        Runnable enablePlaybackRunnable = new Runnable() {
            @Override
            public void run() {
                if (mPlayerView != null) {
                    mPlayerView.setupClicksAndListeners();
                }
                updatePausePlayButton();
            }
        };
        Handler h = new Handler(Looper.getMainLooper());
        h.post(enablePlaybackRunnable);
    }

    @Override
    public void disablePlaybackControls() {
        LOGD(TAG, "disablePlaybackControls");
        // Refreshes the play/pause button from the playback state and disables both skip buttons,
        // but does not detach click listeners.
        updatePausePlayButton();
        mPlayerView.disableSkip();
    }

    @Override
    public void displayErrorMsg(final String message) {
        LOGD(TAG, "displayErrorMsg updateTopBlockInfo");
        //Need to run this on UI-THREAD, as we might be in background thread when calling this method...
        Handler h = new Handler(Looper.getMainLooper());
        // The message is built inside the posted runnable, so it uses the playlist name current
        // when it runs. A non-empty message follows the bold error label and playlist name.
        h.post(new Runnable() {
            @Override
            public void run() {
                String errorMessage = "<b>" + mApplication.getString(R.string.error_loading).toUpperCase()
                        + "&nbsp;&nbsp;" + getCurrentPlaylist().getName().toUpperCase() + "  </b> ";
                if (!message.equals("")) {
                    errorMessage += message;
                }
                mPlayerView.updateTopBlockInfo(errorMessage, false);
            }
        });
    }

    @Override
    public String getFormattedMediaCurrentPosition() {
        // The service position is cast to int milliseconds and formatted as mm:ss; after onDestroy
        // this returns null.
        if (mAudioService != null) {
            int milliseconds = (int) mAudioService.getMediaCurrentPosition();
            return formatDate(milliseconds);
        }
        return null;
    }

    @Override
    public PlaybackStateCompat getPlaybackState() {
        if (mAudioService != null) {
            return mAudioService.getMediaController().getPlaybackState();
        }
        return null;
    }

    @Override
    public void resumeSeekbarTimer(int duration) {
        LOGD(TAG, "resumeSeekbarTimer -- duration = " + duration);
        String endDuration = "";
        // 0 shows "--:--" and -1 shows the infinity label; any other value is formatted, e.g.
        // 185000 becomes "03:05".
        if (duration == 0) {
            endDuration = "--:--";
        } else if (duration == -1) {
            endDuration = mApplication.getString(R.string.infinity);
        } else {
            endDuration = formatDate(duration);
        }
        mPlayerView.updateSeekbarText(endDuration);
    }

    /**
     * Handle behavior of the player when the user come back on the player
     */
    @Override
    public void onResume() {
        LOGD(TAG, "onResume");
        // Metadata is reloaded only while the service reports a network connection; when it is
        // disconnected, the view keeps its current content.
        if (mAudioService != null) {
            if (!mAudioService.isNetworkDisconnected()) {
                initPlayerMeta();
            }
        }
    }

    @Override
    public void setAnalyticsData() {
        if (mPlayerView != null) {
            mPlayerView.setContextualAnalyticsData(getCurrentPlaylist());
        }
    }

    @Override
    public void onDestroy() {
        LOGD(TAG, "onDestroy");
        // Pending skip-limit resets are cancelled before the handler is nulled, so the runnable
        // cannot fire on a torn-down presenter.
        if (mHandlerSkipLimit != null && mSkipHandlerRunnable != null)
            mHandlerSkipLimit.removeCallbacks(mSkipHandlerRunnable);
        // Nulling these references makes the null-guarded methods return early; methods without
        // guards must not be called after this.
        mPlayerView = null;
        mApplication = null;
        mMainPresenter = null;
        mPlaylistManager = null;
        mAudioService = null;
        mDjModuleHelper = null;
        mDataReceiver = null;
        mConnectionReceiver = null;
        mUiUpdateReceiver = null;
        mHandlerSkipLimit = null;
        mTimerHandler = null;
    }

    @Override
    public PlayerContract.View view() {
        return mPlayerView;
    }

    @Override
    public void fetchData() {
        // Track loading is asynchronous: results return through the service UI broadcasts, and
        // errors through onDataError.
        mPlaylistManager.fetchTracks();
    }

    @Override
    public void onPlayPause() {
        // Toggles by reading the media session state: playing or buffering pauses, and paused or
        // stopped plays. The manual-pause flag is kept on the service, and the view call gets
        // whether the network is connected.
        if (mAudioService != null && mPlayerView != null) {
            PlaybackStateCompat state;
            state = mAudioService.getMediaController().getPlaybackState();
            if (state != null) {
                switch (state.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING:
                    case PlaybackStateCompat.STATE_BUFFERING:
                        mAudioService.getMediaController().getTransportControls().pause();
                        mAudioService.setIsPausedManually(true);
                        mPlayerView.showPause(!mAudioService.isNetworkDisconnected());
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_STOPPED:
                        // Before playing, the end time is refreshed from the current track's
                        // duration and the track is kept in mCurrentTrack.
                        mCurrentTrack = getCurrentPlaylist().getCurrentTrack();
                        if (mCurrentTrack != null) {
                            resumeSeekbarTimer(Integer.parseInt(mCurrentTrack.getDuration()));
                        }
                        mAudioService.getMediaController().getTransportControls().play();
                        mAudioService.setIsPausedManually(false);
                        mPlayerView.showPlay(!mAudioService.isNetworkDisconnected());
                        break;
                    default:
                        LOGD(TAG, "onClick with state " + state.getState());
                }
            }

        }

    }

    @Override
    public void updatePausePlayButton() {
        // The main presenter's equalizer is refreshed first; then the button is set from the
        // playback state read through the static service held by CbcApplication.
        if (mMainPresenter != null) {
            mMainPresenter.updateEqualizer();
        }
        if (mAudioService != null) {
            PlaybackStateCompat state;
            state = CbcApplication.sService.getMediaController().getPlaybackState();
            if (state != null) {
                switch (state.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING:
                    case PlaybackStateCompat.STATE_BUFFERING:
                        mPlayerView.showPause(!mAudioService.isNetworkDisconnected());
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_STOPPED:
                        mPlayerView.showPlay(!mAudioService.isNetworkDisconnected());
                        break;
                    default:
                        LOGD(TAG, "onClick with state " + state.getState());
                }
            }
        }
    }

    /**
     * Runnable that resets the skip count once the skip limit delay has elapsed
     */
    private Runnable mSkipHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            LOGD(TAG, "mSkipHandlerRunnable started");
            // We reset the skip count
            resetSkipCount();
            // We check if we allow the user to skip (it will set the skip buttons)
            checkSkip();

            // We remove the callbacks, since we don't need them anymore
            mHandlerSkipLimit.removeCallbacks(mSkipHandlerRunnable);
        }
    };

    @Override
    public void onEqualizerTapped() {

    }

    @Override
    public void onMenuTapped() {
        // Tapping the menu asks the main presenter to close the top fragment.
        if (mMainPresenter != null) {
            mMainPresenter.onTopFragmentClose();
        }
    }

    /**
     * The top-fragment and scroll/toolbar callbacks forward to the main presenter and do nothing
     * once it is nulled.
     */
    @Override
    public void onTopFragmentOpen() {
        if (mMainPresenter != null) {
            mMainPresenter.onTopFragmentOpen();
        }
    }

    @Override
    public void onTopFragmentClose() {
        if (mMainPresenter != null) {
            mMainPresenter.onTopFragmentClose();
        }
    }

    @Override
    public void onDataError(int id, String request) {
        // Only errors whose request matches the URI built from the current playlist id show the
        // error message, so failures of other requests are ignored.
        if (request.equals(DjModuleHelper.buildPlaylistUri(getCurrentPlaylist().getId()).toString())) {
            displayErrorMsg("");
        }
    }

    @Override
    public void onDataError(String status, String request) {
    }

    @Override
    public void onDataSuccess(int id, String request) {
    }

    /******************************
     * Intent Receiver methods
     *******************************/
    @Override
    public void updatePause() {
        // Service reported a pause; showPlay gets true here, without checking the network.
        mPlayerView.showPlay(true);
    }

    @Override
    public void updatePreparing() {

        LOGD(TAG, "uiUpdateReceiver updatePreparing");

        // Runs when the service starts preparing a track: track info, loading message, genre
        // border and art are refreshed, and both skip buttons are disabled until the track
        // settles.
        AbstractTrack currentTrack = getCurrentPlaylist().getCurrentTrack();

        mPlayerView.updateTrackInfo(getCurrentPlaylist(), currentTrack);
        // Show the loading message
        mPlayerView.showLoadingMsg(getCurrentPlaylist());
        setGenreBorder();
        mPlayerView.updateAlbumArt(currentTrack);
        mPlayerView.disableSkip();
        // If there is an identification, we enable skip next again after a delay
        if (currentTrack != null && currentTrack.isId() && "icimusique".equals("icimusique")) {
            Handler handlerDisableControls = new Handler();
            // We set the handler to 6 seconds
            handlerDisableControls.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Check if the view is still available
                    if (mPlayerView != null) {
                        mPlayerView.disableSkipBackEnableSkipNext();
                    }
                }
            }, 6000);
        }
        // The seekbar goes to LOADING, and the end time is shown for regular tracks;
        // updateBuffering at the end then switches the seekbar to BUFFERING and replaces the top
        // block with the buffering message.
        mPlayerView.updateSeekbarState(STATE.LOADING);
        if (currentTrack != null && !currentTrack.isId()) {
            String formattedDuration = formatDate(currentTrack.getDuration());
            mPlayerView.updateSeekbarText(formattedDuration);
        }

        updateSkip();
        updateBuffering();
    }

    @Override
    public void updatePrepared(Intent intent) {
        LOGD(TAG, "uiUpdateReceiver updatePrepared");

        // When the service reports a prepared track, the buttons and skip state are refreshed and
        // the end time is updated from the current track's duration.
        if (getCurrentPlaylist() != null) {
            updatePausePlayButton();
            checkSkip();
            String trackId = "";
            if (intent != null) {
                // The track id comes from the intent extras; the top block is redrawn only when it
                // differs from the last id drawn, so repeated prepared events for one track don't
                // reset the text.
                trackId = intent.getExtras().getString("trackId");
            }
            if (!mTopBlock.equalsIgnoreCase(trackId)) {
                LOGD(TAG, "updatePrepared setTopBlockInfo updateTopBlockInfo");
                mTopBlock = trackId;
                setTopBlockInfo();
            }
            // The seekbar shows playing only while audio plays locally or is being cast.
            if (mAudioService.isPlaying() || mAudioService.isCasting()) {
                mPlayerView.updateSeekbarState(STATE.PLAYING);
            }

            AbstractTrack currentTrack = getCurrentPlaylist().getCurrentTrack();
            if (currentTrack != null) {
                int duration = Integer.parseInt(currentTrack.getDuration());
                resumeSeekbarTimer(duration);
            }
        }

    }

    @Override
    public void updatePlaybackComplete() {
        LOGD(TAG, "uiUpdateReceiver updatePlaybackComplete");
        // Clearing the last shown id makes the next prepared event redraw the top block.
        mTopBlock = "";

        updatePausePlayButton();
        AbstractTrack currentTrack = getCurrentPlaylist().getCurrentTrack();
        // Tracks whose isId() is true get their click listeners set up again when they finish.
        if (currentTrack != null && currentTrack.isId()) {
            mPlayerView.setupClicksAndListeners();
        }
    }

    @Override
    public void updatePlaybackError(Intent intent) {
        LOGD(TAG, "uiUpdateReceiver updatePlaybackError");
        // The top block gets the error label and playlist name, the seekbar moves to ERROR and
        // error artwork replaces the album art.
        mTopBlock = "";
        displayErrorMsg("");
        updatePausePlayButton();
        mPlayerView.updateSeekbarState(PlayerPresenter.STATE.ERROR);
        mPlayerView.updateErrorArtwork();
    }

    @Override
    public void updateBuffering() {

        LOGD(TAG, "uiUpdateReceiver updateBuffering updateTopBlockInfo");

        mTopBlock = "";

        // The top block is reset before the buffering text is written, and the last shown id is
        // cleared so a later prepared event draws track info again.
        String bufferingMsg = "<b>" + getCurrentPlaylist().getName().toUpperCase() + "  </b> " + mApplication.getString(R.string.buffering_label);
        mPlayerView.resetTopBlockInfo();
        mPlayerView.updateTopBlockInfo(bufferingMsg, false);
        mPlayerView.updateSeekbarState(PlayerPresenter.STATE.BUFFERING);
    }

    /******************************
     * Connection Receiver methods
     *******************************/

    @Override
    public void onStateChanged(NetworkInfo.DetailedState state) {
    }

    @Override
    public void onConnected(float msSinceSentToOffline) {
        LOGD(TAG, "connectionReceiver onConnected");
        // On reconnect, skip next comes back only when skipping is free or the budget allows;
        // controls are then re-enabled on the main thread.
        mPlayerView.updateSeekbarState(PlayerPresenter.STATE.PLAYING);
        // Skip next comes back only within the skip limit, as in the initial skip state.
        if (mAllowSkipping || mPlaylistManager.isAllowedToSkip()) {
            mPlayerView.enableSkipNext();
        }
        enablePlaybackControls();
    }

    @Override
    public void onConnectingOrAuthenticating() {
        LOGD(TAG, "connectionReceiver onConnectingOrAuthenticating");
    }

    @Override
    public void onDisconnecting() {
        LOGD(TAG, "connectionReceiver onDisconnecting");
    }

    @Override
    public void onDisconnectedOrFailed() {
        LOGD(TAG, "connectionReceiver onDisconnectedOrFailed");
        // Losing the network puts the seekbar in ERROR and disables both skip buttons; the
        // play/pause button follows the playback state.
        mPlayerView.updateSeekbarState(PlayerPresenter.STATE.ERROR);
        disablePlaybackControls();
        mPlayerView.disableSkip();
    }

    @Override
    public void onScroll(int dx, int dy, View target) {
        LOGD(TAG, "onScroll");
        if (mMainPresenter != null) {
            mMainPresenter.onScroll(dx, dy, target);
        }
    }

    @Override
    public void unregisterToolbar(View toolbar) {
        LOGD(TAG, "unregisterToolbar");
        if (mMainPresenter != null) {
            mMainPresenter.unregisterToolbar(toolbar);
        }
    }

    @Override
    public void registerToolbar(View toolbar) {
        LOGD(TAG, "registerToolbar");
        if (mMainPresenter != null) {
            mMainPresenter.registerToolbar(toolbar);
        }
    }

    @Override
    public void updateToolbarOpacity(float opacity) {
        if (mMainPresenter != null) {
            mMainPresenter.updateToolbarOpacity(opacity);
        }

    }

    @Override
    public void resetToolbarOpacity() {
        if (mMainPresenter != null) {
            mMainPresenter.resetToolbarOpacity();
        }
    }

    /**
     * Seekbar states passed to the view, each paired with a string from getType.
     */
    public enum STATE {
        LOADING("player_loading"),
        BUFFERING("player_buffering"),
        PLAYING("player_playing"),
        ERROR("player_error");

        private final String mType;

        STATE(String type) {
            this.mType = type;
        }

        public String getType() {
            return mType;
        }
    }

}
