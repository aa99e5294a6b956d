/*
 * Plays the app's audio as an Android service that clients can both start and bind to. Each start
 * intent is queued to ServiceHandler on a worker thread, and onHandleIntent turns it into a
 * MediaSessionCompat transport-control call. That call comes back to the session callback built in
 * initMediaSessions, which runs play, pause, resume, stop or skip on mCurrentPlayer.
 * mCurrentPlayer is either the local ExoPlayer-based mMediaPlayer or mCastPlayer, chosen by
 * mLocation. Player callbacks (onStateChanged, onError) track the playback state, retry failed
 * connections through mConnectRunnable, move on to the next track, refresh the notification and
 * broadcast UI actions. Network, headset, audio-focus and content-observer hooks pause, stop,
 * resume or reload the current playlist, all through the same controller.
 */
package ca.cyletra.android.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import ca.cyletra.android.R;
import ca.cyletra.android.analytics.AnalyticsProvider;
import ca.cyletra.android.analytics.CbcAnalyticsAdapter;
import ca.cyletra.android.analytics.lotame.LotameTracker;
import ca.cyletra.android.cast.CastPlayer;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.data.contract.PlaylistContract;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.Genre;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.audio.AudioLivePlaylist;
import ca.cyletra.android.models.audio.AudioOnDemandPlaylist;
import ca.cyletra.android.models.audio.CBCAudioTrack;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.player.AudioPlayer;
import ca.cyletra.android.player.CbcMusicAudioPlayer;
import ca.cyletra.android.player.ExtractorRendererBuilder;
import ca.cyletra.android.player.HlsRendererBuilder;
import ca.cyletra.android.player.SmoothStreamingRendererBuilder;
import ca.cyletra.android.player.SmoothStreamingTestMediaDrmCallback;
import ca.cyletra.android.receivers.ConnectionChangeReceiver;
import ca.cyletra.android.receivers.RemoteControlReceiver;
import ca.cyletra.android.utils.AlarmManager;
import ca.cyletra.android.utils.LogUtils;
import ca.cyletra.android.utils.MusicNotification;

import com.adobe.mobile.Analytics;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Responsible for Audio service
 */
public class AudioService extends Service
        implements CbcMusicAudioPlayer.InternalErrorListener, CbcMusicAudioPlayer.Listener,
        CbcMusicAudioPlayer.InfoListener, ConnectionChangeReceiver.ConnectionContract.listener {

    public static final String MEDIA_SESSION_TOKEN = "cbc.music.media.session.token";
    /**
     * Holds the resource id of the integer resource, not the integer value stored in it.
     */
    public static final int MEDIA_SESSION_ID = R.integer.media_session_id;
    /**
     * These action strings serve two purposes: onHandleIntent switches on them, and
     * setMediaSessionPlaybackState uses the same strings to pick the session's playback state and
     * allowed actions.
     */
    public static final String SERVICE_PLAY_AUDIO =
            "ca.cyletra.android.services.AudioService.PLAY_AUDIO";
    public static final String SERVICE_RESUME_AUDIO =
            "ca.cyletra.android.services.AudioService.RESUME_AUDIO";
    public static final String SERVICE_PAUSE_AUDIO =
            "ca.cyletra.android.services.AudioService.PAUSE_AUDIO";
    public static final String SERVICE_STOP_AUDIO =
            "ca.cyletra.android.services.AudioService.STOP_AUDIO";
    public static final String SERVICE_SKIP_AUDIO =
            "ca.cyletra.android.services.AudioService.SKIP_AUDIO";
    public static final String SERVICE_SKIP_PREV_AUDIO =
            "ca.cyletra.android.services.AudioService.SKIP_PREV_AUDIO";
    /**
     * Only LocalBinder.getService assigns this, so it stays null until a bound client first asks
     * for the service.
     */
    private static AudioService sAudioService;
    /**
     * Ui Update
     */
    public static final String SERVICE_UPDATE_UI_PREPARING =
            "ca.cyletra.android.services.AudioService.UPDATE_UI_PREPARING";
    public static final String SERVICE_UPDATE_TRACK_ACTION =
            "ca.cyletra.android.services.AudioService.UPDATE_TRACK_ACTION";
    public static final String SERVICE_UPDATE_UI_BUFFERING =
            "ca.cyletra.android.services.AudioService.UPDATE_UI_BUFFERING";
    public static final String SERVICE_UPDATE_UI_PREPARED =
            "ca.cyletra.android.services.AudioService.UPDATE_UI_PREPARED";
    public static final String SERVICE_UPDATE_UI_PLAYBACK_ERROR =
            "ca.cyletra.android.services.AudioService.UPDATE_UI_PLAYBACK_ERROR";
    public static final String SERVICE_UPDATE_UI_PLAYBACK_COMPLETE =
            "ca.cyletra.android.services.AudioService.UPDATE_UI_PLAYBACK_COMPLETE";
    public static final String SERVICE_UPDATE_UI_PLAYBACK_STOP =
            "ca.cyletra.android.services.AudioService.UPDATE_UI_PLAYBACK_STOP";
    public static final String SERVICE_UPDATE_UI_RINGING =
            "ca.cyletra.android.services.AudioService.UPDATE_UI_RINGING";
    public static final String SERVICE_UPDATE_UI_PAUSE =
            "ca.cyletra.android.services.AudioService.UPDATE_UI_PAUSE";
    public static final String SERVICE_UPDATE_UI_METADATA =
            "ca.cyletra.android.services.AudioService.UPDATE_UI_METADATA";
    public static final String SERVICE_UPDATE_UI =
            "ca.cyletra.android.services.AudioService.UPDATE_UI_";
    private static final String SERVICE_PREFIX = "ca.cyletra.android.services.AudioService.";
    /**
     * Both players are static, so they are shared by all instances and outlive onDestroy within
     * the process. mCurrentPlayer is either the same object as mMediaPlayer or the cast player.
     * releasePlayer clears only mMediaPlayer, and mCurrentPlayer changes only when
     * setCurrentAudioPlayer runs again.
     */
    private static CbcMusicAudioPlayer mMediaPlayer;
    private static AudioPlayer mCurrentPlayer;
    private String TAG = AudioService.class.getName();
    private CastPlayer mCastPlayer;
    private WifiManager.WifiLock mWifiLock;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Message Handler
     */
    protected ServiceHandler mServiceHandler;
    /**
     * Runnable to handle connecting to media.
     */
    protected Runnable mConnectRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.LOGD(TAG, "Connect runnable");
            // Retries while mReconnectCount is 0, 1 or 2, so up to three replays in total.
            // Clearing mRetryConnect lets one error cycle trigger only one replay, until
            // STATE_PREPARING arms it again. The count goes back to zero when retries give up
            // (below and in onError).
            if (mRetryConnect && mReconnectCount <= 2) {
                LogUtils.LOGD(TAG, "Connect runnable : problem connecting to stream. Reconnecting...");
                mRetryConnect = false;
                mReconnectCount++;
                Toast.makeText(getApplicationContext(), getString(R.string.stream_play_retry),
                        Toast.LENGTH_LONG).show();
                // Sends play through the session controller, so the retry takes the same onPlay
                // path as a user tap. For live playlists that path releases the player and
                // rebuilds it from the stream URL.
                mController.getTransportControls().play();
            } else if (mReconnectCount >= 2) {
                // The runnable gets here only when a retry is not armed but at least two retries
                // were spent. With mRetryConnect false and a count below 2, it does nothing.
                LogUtils.LOGD(TAG,
                        "Sorry, there was a problem connecting with the stream.  Please try again later");
                mReconnectCount = 0;
                Toast.makeText(getApplicationContext(), getString(R.string.stream_play_failed),
                        Toast.LENGTH_LONG).show();
                mController.getTransportControls().stop();
                LogUtils.LOGD(TAG, "Relase in runnable");
                releasePlayer();
                Intent onReceiveIntent = new Intent(SERVICE_UPDATE_UI_PLAYBACK_ERROR);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(onReceiveIntent);
            }
        }
    };
    /**
     * Message Handler
     */
    protected Handler mConnectHandler;
    private Looper mServiceLooper;
    private int mStartId;
    /**
     * Set by updatePlaybackLocation; LOCAL selects mMediaPlayer and REMOTE selects mCastPlayer in
     * setCurrentAudioPlayer.
     */
    private PlaybackLocation mLocation;
    /**
     * Receivers
     */
    private ConnectionChangeReceiver mConnectionReceiver;
    private HeadsetReceiver mHeadsetReceiver;
    /**
     * Matches only ACTION_AUDIO_BECOMING_NOISY, which the platform sends when output is about to
     * move to the speaker, for example when headphones are unplugged.
     */
    private IntentFilter headsetIntentFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final IBinder mBinder = new LocalBinder();
    /**
     * Counts retries for the whole service. It is reset when the retry limit is reached.
     */
    private int mReconnectCount = 0;
    /**
     * Both hold ExoPlayer STATE_* values, and -1 means no state has been seen yet. onStateChanged
     * copies the current value into the previous one before the switch, so STATE_ENDED can check
     * whether playback had actually reached READY.
     */
    private int mCurrentPlaybackState = -1;
    private int mPreviousPlaybackState = -1;
    /**
     * Saved position in player time units. pause writes it, resume and startPlayback read it, and
     * play, stop and skip-to-next reset it to zero. isPaused treats zero as "not paused".
     */
    private long mLastPlayedPosition = 0;
    /**
     * Position and media id handed over by setLastPlayedRemoteMediaInfo. startPlayback uses them
     * at most once and then clears both.
     */
    private long mLastPlayedRemoteMediaPosition = 0;
    private String mLastPlayedRemoteMediaId = "";
    /**
     * Playlist and track ids recorded on play and pause. isPaused and isPlaylistPaused compare
     * them with the current playlist ignoring case; an empty string means nothing was recorded
     * yet.
     */
    private String mLastPlayedId = "";
    private String mLastPlayedTrackId = "";
    private LotameTracker mLotameTracker;

    private Cursor currentDataSet;

    /**
     * Android systems
     */
    private AudioManager mAudioManager;
    private ComponentName mMediaButtonReceiver;
    /**
     * Media Session Management
     */
    private MediaSessionCompat mSession;
    private MediaControllerCompat mController;
    private MediaSessionCompat.Token mSessionToken;
    /**
     * Notification
     */
    private MusicNotification mAudioServiceNotification;
    /**
     * Armed when the player reports STATE_PREPARING, and cleared on STATE_READY and each time
     * mConnectRunnable spends a retry. onError retries only while it is set.
     */
    protected boolean mRetryConnect = false;
    private boolean mIsHeadsetPlugged = false;
    private boolean mAutoPlay = true;
    /**
     * Set true by a pause or stop from the notification, by onTaskRemoved and when onError gives
     * up; a play from the notification sets it false. While true, onConnected will not
     * auto-resume, and onPlay keeps a non-first-play playlist paused.
     */
    private boolean isPausedManually = false;
    private boolean isDisconnected = false;
    /**
     * Refreshed from sPlaylistManager only in onStartCommand. Several methods read
     * sPlaylistManager's current playlist directly instead, so the two can differ until the next
     * start command.
     */
    private AbstractPlaylist mCurrentPlaylist;
    private AnalyticsProvider analyticsProvider;
    /**
     * Only checked for null, to decide whether onStartCommand registers the playlist content
     * observer.
     */
    private Bundle mPlaylistManagerArgs;
    /**
     * One-shot flag: generateNotification skips exactly one notification and clears it.
     * onTaskRemoved sets it so the state change caused by stopping does not post the notification
     * again.
     */
    private boolean disableNextNotification = false;

    /**
     * Format, bandwidth, decoder and range callbacks from the player listeners are left empty or
     * only log, because playback decisions come from onStateChanged and onError alone.
     */
    @Override
    public void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs) {
    }

    @Override
    public void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs) {
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        LogUtils.LOGD(TAG, "onDroppedFrames : " + count + " elapsed : " + elapsed);
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
            long mediaStartTimeMs, long mediaEndTimeMs) {
        LogUtils.LOGD(TAG, "onLoadStarted : " + sourceId + " length : " + length);
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger,
            Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
            long loadDurationMs) {
        LogUtils.LOGD(TAG, "onLoadCompleted : " + sourceId);
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
            long initializationDurationMs) {
    }

    /**
     * Runs teardown in order: notification and media session, then the two receivers and the
     * content observer registered elsewhere, then quitting the worker looper. Any start intents
     * still queued on that looper are not handled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAudioServiceNotification.stopNotification();
        mSession.release();
        CbcApplication.getInstance().unregisterReceiver(mConnectionReceiver);
        CbcApplication.getInstance().unregisterReceiver(mHeadsetReceiver);
        getContentResolver().unregisterContentObserver(playlistDataObserver);
        mServiceLooper.quit();
        LogUtils.LOGD(TAG, "Destroying audio service");
    }

    /**
     * Resets all the flags that help ensure audio does not resume after being disconnected.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // stopOrPause goes through the controller, so live playback stops and on-demand playback
        // pauses. Marking a manual pause right after keeps a later network reconnect from starting
        // audio again.
        stopOrPause();
        setIsPausedManually(true);
        CbcApplication.getInstance().unbindScheduleService();
        CbcApplication.getInstance().unbindService();
        stopForeground(true);
        // Set after stopForeground so the notification that the stop's state change would
        // otherwise post is suppressed once.
        disableNextNotification = true;
        releaseLocks();
        stopSelf();
        if (isCasting()) {
            mCastPlayer.stop();
        }
        // Ends the whole app process after stopping the service and the cast player, so no
        // playback or static player state survives task removal.
        android.os.Process.killProcess(android.os.Process.myPid());
        LogUtils.LOGD(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onAvailableRangeChanged(int sourceId, TimeRange availableRange) {

    }

    @Override
    public void onStateChanged(NetworkInfo.DetailedState state) {

    }

    @Override
    public void onConnected(float elapsedTimeSinceDisconnection) {
        isDisconnected = false;
        LogUtils.LOGD(TAG, "-------onConnected------");

        // Auto-resumes only when nothing is playing, the user did not pause manually, and the
        // reported time since disconnection is under 10000. For example, with a value of 5000 and
        // no manual pause, play is sent and the notification shows playing. Otherwise an existing
        // notification is redrawn in its non-playing form.
        if (!isPlaying() && elapsedTimeSinceDisconnection < 10000
                && !getIsPauseManually()) {
                mController.getTransportControls().play();
                mAudioServiceNotification.onShowNotification(true);
                LogUtils.LOGD(TAG, "showNotification play");
        } else if (MusicNotification.notificationExists()) {
            mAudioServiceNotification.onShowNotification(false);
            LogUtils.LOGD(TAG, "showNotification notplay");
        }
    }

    public boolean isNetworkDisconnected() {
        return isDisconnected;
    }

    @Override
    public void onConnectingOrAuthenticating() {
        LogUtils.LOGD(TAG, "-------onConnectingOrAuthenticating------");
        if (isPlaying()) {
            stopOrPause();
        }
    }

    @Override
    public void onDisconnecting() {
        LogUtils.LOGD(TAG, "-------onDisconnecting------");
        if (isPlaying()) {
            stopOrPause();
        }
    }

    @Override
    public void onDisconnectedOrFailed() {
        LogUtils.LOGD(TAG, "-------onDisconnectedOrFailed------");
        isDisconnected = true;
            if (isPlaying()) {
                generateNotification(true);
                LogUtils.LOGD(TAG, "onDisconnectedOrFailed true");
            }
    }

    /**
     * Responsible for Stopping or pause audio playback.
     */
    public void stopOrPause() {
        LogUtils.LOGD(TAG, "-------stopOrPause------");
        AbstractPlaylist currentPlaylist =
                CbcApplication.sPlaylistManager.getCurrentPlaylist();
        if (currentPlaylist != null) {
            if (currentPlaylist.hasLivePlayableItems()) {
                mController.getTransportControls().stop();
            } else {
                mController.getTransportControls().pause();
            }
        }
    }

    public MediaControllerCompat getMediaController() {
        return mController;
    }

    public MediaSessionCompat getMediaSession() {
        return mSession;
    }

    /**
     * The manual-pause flag and the error flag use synchronized accessors because they are written
     * from the worker thread, from player callbacks and from outside the service.
     */
    public synchronized void setIsPausedManually(boolean paused) {
        isPausedManually = paused;
    }

    public synchronized boolean getIsPauseManually() {
        return isPausedManually;
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        LogUtils.LOGD(TAG, "onRendererInitializationError : " + e.getMessage());
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        LogUtils.LOGD(TAG, "onAudioTrackInitializationError : " + e.getMessage());
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        LogUtils.LOGD(TAG, "onAudioTrackWriteError : " + e.getMessage());
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize,
            long bufferSizeMs, long elapsedSinceLastFeedMs) {
        LogUtils.LOGD(TAG, "onAudioTrackUnderrun ");
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        LogUtils.LOGD(TAG, "onDecoderInitializationError : " + e.getMessage());
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        LogUtils.LOGD(TAG, "onCryptoError : " + e.getMessage());
    }

    /**
     * A socket timeout also schedules the app's own AlarmManager helper to wake the device from
     * doze. Every load error shows a toast, but playback is not stopped here; the error path is
     * onError.
     */
    @Override
    public void onLoadError(int sourceId, IOException e) {
        LogUtils.LOGD(TAG, "onLoadError : " + e.getMessage());

        if (e instanceof SocketTimeoutException) {
            AlarmManager.setWakeFromDozeAlarm(this);
        }

        Toast.makeText(getApplicationContext(), "Erreur lors du chargement", Toast.LENGTH_LONG)
                .show();

        e.printStackTrace();
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        LogUtils.LOGD(TAG, "onDrmSessionManagerError : " + e.getMessage());
    }

    /**
     * This method creates and initiates the process of updating UI
     *
     * @param playWhenReady
     * @param playbackState
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        boolean nextTrackNeeded = false;
        LogUtils.LOGD(TAG, "onStateChanged, playwhenready: " + playWhenReady);
        // Copied before the switch so the STATE_ENDED case below can tell which state came just
        // before the end.
        mPreviousPlaybackState = mCurrentPlaybackState;
        String uiUpdateAction = "";
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                LogUtils.LOGD(TAG, "State Ended");
                mCurrentPlaybackState = ExoPlayer.STATE_ENDED;
                // Clearing playWhenReady makes isPlaying return false once the track has ended.
                mCurrentPlayer.setPlayWhenReady(false);
                uiUpdateAction = SERVICE_UPDATE_UI_PLAYBACK_COMPLETE;
                // Local playback always advances on end. Remote playback advances only if the
                // previous state was READY, and casting forces it on. For example, remote and not
                // casting with previous state BUFFERING gives false, so the playlist does not
                // move.
                nextTrackNeeded = !isRemotePlaybackLocation()
                        || mPreviousPlaybackState == ExoPlayer.STATE_READY;
                if (isCasting()) {
                    nextTrackNeeded = true;
                }
                LogUtils.LOGD(TAG, "should next track play: " + nextTrackNeeded);
                // Live playlists never advance. For on-demand playlists the chapter is reported
                // complete, and the whole item is reported complete only when a first-play
                // playlist has just finished its last track.
                if (mCurrentPlaylist != null && !mCurrentPlaylist.hasLivePlayableItems() && nextTrackNeeded) {
                    if (analyticsProvider != null) {
                        analyticsProvider.trackChapterComplete();
                        if (mCurrentPlaylist instanceof AudioFirstPlayPlaylist && mCurrentPlaylist.isCurrentTrackLast()) {
                            analyticsProvider.trackComplete();
                        }
                    }
                    CbcApplication.sPlaylistManager.getNextTrack();
                }
                break;
            case ExoPlayer.STATE_BUFFERING:
                LogUtils.LOGD(TAG, "State Buffering");
                mCurrentPlaybackState = ExoPlayer.STATE_BUFFERING;
                uiUpdateAction = SERVICE_UPDATE_UI_BUFFERING;
                break;
            case ExoPlayer.STATE_IDLE:
                LogUtils.LOGD(TAG, "State Idle");
                mCurrentPlaybackState = ExoPlayer.STATE_IDLE;
                break;
            case ExoPlayer.STATE_READY:
                LogUtils.LOGD(TAG, "State Ready");
                mCurrentPlaybackState = ExoPlayer.STATE_READY;
                // Reaching READY means the connection worked: retries are disarmed, any pending
                // retry runnable is dropped and the error flag is cleared. mReconnectCount is left
                // as it is.
                mRetryConnect = false;
                if (mConnectHandler != null) {
                    mConnectHandler.removeCallbacks(mConnectRunnable);
                }
                uiUpdateAction = SERVICE_UPDATE_UI_PREPARED;
                errorTriggered = false;
                break;
            case ExoPlayer.STATE_PREPARING:
                LogUtils.LOGD(TAG, "State Preparing");
                mCurrentPlaybackState = ExoPlayer.STATE_PREPARING;
                uiUpdateAction = SERVICE_UPDATE_UI_PREPARING;
                // A new Handler needs a Looper on the calling thread. Arming mRetryConnect here
                // lets the next onError for this prepare schedule one retry.
                mConnectHandler = new Handler();
                mRetryConnect = true;
                break;
            default:
                break;
        }
        generateNotification(playWhenReady);
        updateUI(uiUpdateAction);
    }

    /**
     * Sends nothing when the action is empty or no current track exists. Otherwise it broadcasts
     * the action locally with the track id in the "trackId" extra.
     */
    public void updateUI(String action) {
        //update UI here
        if (action.length() > 0 && mCurrentPlaylist != null && mCurrentPlaylist
                .getCurrentTrack() != null) {
            Intent onReceiveIntent = new Intent(action);
            onReceiveIntent.putExtra("trackId", mCurrentPlaylist.getCurrentTrack().getId());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(onReceiveIntent);
        }
    }

    /**
     * Set by onError, cleared on STATE_READY and on each onStartCommand; outside code reads it
     * through the synchronized getter.
     */
    private boolean errorTriggered = false;

    public synchronized void setErrorTriggered(boolean triggered) {
        errorTriggered = triggered;
    }

    public synchronized boolean getErrorTriggered() {
        return errorTriggered;
    }

    /**
     * With a retry armed and mReconnectCount at most 2, the runnable is posted and replays the
     * stream. Otherwise playback is stopped and released, an error broadcast goes out, the pause
     * is marked manual so a reconnect won't restart it, and the count is reset. Example: an error
     * right after prepare with count 0 posts the runnable, which raises the count to 1.
     */
    @Override
    public void onError(Exception e) {
        errorTriggered = true;
        LogUtils.LOGD(TAG, "onError : " + e.getMessage());
        //An error has been catched, launch the runner
        if (mRetryConnect && mReconnectCount <= 2) {
            mConnectHandler.post(mConnectRunnable);
        } else {
            //retries has been done, stop audio stream
            mController.getTransportControls().stop();
            releasePlayer();
            Intent onReceiveIntent = new Intent(SERVICE_UPDATE_UI_PLAYBACK_ERROR);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(onReceiveIntent);
            setIsPausedManually(true);
            mReconnectCount = 0;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
        LogUtils.LOGD(TAG, "onVideoSizeChanged ");
    }

    /**
     * Sets the information for the Android UI.
     *
     * @param action
     * @return
     */
    private boolean setMediaSessionPlaybackState(String action) {
        boolean successful = false;
        if (mSession != null) {
            successful = true;
            switch (action) {
                // While buffering, the session offers play/pause and skip-next whatever the
                // playlist type.
                case SERVICE_UPDATE_UI_BUFFERING:
                    mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                            PlaybackStateCompat.STATE_BUFFERING,
                            0,
                            1.0f)
                            .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                            .build());
                    break;
                case SERVICE_PLAY_AUDIO:
                case SERVICE_RESUME_AUDIO:
                case SERVICE_SKIP_AUDIO:
                case SERVICE_SKIP_PREV_AUDIO:
                    if (mCurrentPlaylist != null && mCurrentPlaylist.hasLivePlayableItems()) {
                        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                                PlaybackStateCompat.STATE_PLAYING,
                                0,
                                1.0f)
                                .setActions(PlaybackStateCompat.ACTION_STOP).build());
                    } else {
                        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                                PlaybackStateCompat.STATE_PLAYING,
                                0,
                                1.0f)
                                .setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                        PlaybackStateCompat.ACTION_PAUSE).build());
                    }
                    break;
                case SERVICE_PAUSE_AUDIO:
                    mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                            PlaybackStateCompat.STATE_PAUSED,
                            0,
                            0.0f)
                            .setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                    PlaybackStateCompat.ACTION_PLAY).build());
                    break;
                // Stop and any unrecognised action share this branch, so an unexpected string
                // always ends in a STOPPED state.
                case SERVICE_STOP_AUDIO:
                default:
                    if (mCurrentPlaylist != null && mCurrentPlaylist.hasLivePlayableItems()) {
                        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                                PlaybackStateCompat.STATE_STOPPED,
                                0,
                                1.0f).setActions(PlaybackStateCompat.ACTION_PLAY).build());
                    } else {
                        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                                PlaybackStateCompat.STATE_STOPPED,
                                0,
                                1.0f)
                                .setActions(PlaybackStateCompat.ACTION_PLAY |
                                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT).build());
                    }
                    break;
            }
        }
        return successful;
    }

    /**
     * Handle the Intent sent by the Playlist UI Screen.
     */
    private void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String actionTxt = intent.getAction();
            boolean isFromNotification = intent.getBooleanExtra("notification_action", false);

            switch (actionTxt) {
                case SERVICE_PLAY_AUDIO:
                    LogUtils.LOGD(TAG, "=======SERVICE_PLAY_AUDIO======");
                    if (isFromNotification) {
                        setIsPausedManually(false);
                    } else if (mCurrentPlaylist != null) {
                        // Since && binds tighter than ||, this reads (id set and different from
                        // mLastPlayedId) or nothing recorded yet or live. Example: on-demand
                        // playlist "A" after mLastPlayedId "a" matches ignoring case, so no
                        // analytics are sent; live playlists send them on every play.
                        if (mCurrentPlaylist.getId() != null && !mCurrentPlaylist.getId()
                                .equalsIgnoreCase(mLastPlayedId) || mLastPlayedId.isEmpty()
                                || mCurrentPlaylist instanceof AudioLivePlaylist) {

                            // Builds the context map passed to trackVideoLoad. The keys differ for
                            // live and on-demand playlists, and several labels depend on the IS_FR
                            // boolean resource.
                            HashMap<String, String> contextData = new HashMap<>();
                            contextData.put("appname", getString(R.string.analytics_app_name));
                            contextData.put("appversion", "1.4.3");
                            contextData.put("android", "android");
                            contextData.put("osversion", Build.VERSION.RELEASE);
                            contextData.put("webornative", "native");

                            contextData.put("audiovideo.contentarea","music");
                            contextData.put("audiovideo.contentid", mCurrentPlaylist.getId());

                            if (mCurrentPlaylist instanceof AudioLivePlaylist) {
                                AudioLivePlaylist audioLivePlaylist = (AudioLivePlaylist) mCurrentPlaylist;

                                Program program = audioLivePlaylist.getCurrentProgram();
                                contextData.put("audiovideo.streamtitle", mCurrentPlaylist.getName());
                                if (program != null) {
                                    contextData.put("audiovideo.show", program.getProgramTitle());
                                }
                                // Live streams report duration "-1" and on-demand playlists report
                                // "1".
                                contextData.put("audiovideo.duration", "-1");
                                contextData.put("audiovideo.mediatype", "audio");
                                if (getResources().getBoolean(R.bool.IS_FR))
                                    contextData.put("audiovideo.contenttype", "live-radio");
                                else
                                    contextData.put("audiovideo.contenttype", "raw-audio");
                                contextData.put("audiovideo.streamtype", audioLivePlaylist.getType().getType());

                            } else {
                                contextData.put("audiovideo.title", mCurrentPlaylist.getName());
                                contextData.put("audiovideo.show", mCurrentPlaylist.getName());
                                contextData.put("audiovideo.duration", "1");
                                contextData.put("audiovideo.mediatype", "audio");
                                contextData.put("audiovideo.streamtype", mCurrentPlaylist.getType().getType());

                                if (mCurrentPlaylist instanceof AudioFirstPlayPlaylist) {
                                    boolean isExclusive = ((AudioFirstPlayPlaylist) mCurrentPlaylist).getIsExclusive();
                                    // With IS_FR set, exclusive playlists are labelled "primeur"
                                    // and others "ecoute-integral"; without IS_FR both are
                                    // labelled "raw-audio".
                                    contextData.put("audiovideo.contenttype", isExclusive ? (getResources().getBoolean(R.bool.IS_FR) ? "primeur" : "raw-audio") : (getResources().getBoolean(R.bool.IS_FR) ? "ecoute-integral" : "raw-audio"));
                                } else if (mCurrentPlaylist instanceof AudioOnDemandPlaylist) {
                                    if (getResources().getBoolean(R.bool.IS_FR))
                                        contextData.put("audiovideo.contenttype", "webradio");
                                    else
                                        contextData.put("audiovideo.contenttype", "raw-audio");

                                    Genre genre = ((AudioOnDemandPlaylist) mCurrentPlaylist).getGenre();
                                    if (genre != null) {
                                        String genreName = genre.getName();
                                        Log.d(TAG, "Genre: " + genreName);
                                        contextData.put("audiovideo.genre", genreName);
                                    }
                                }
                            }

                            if (analyticsProvider != null) {
                                // Any exception from setCurrentData is logged and swallowed, so
                                // the load and session-start events are still sent and play still
                                // goes ahead.
                                if (CbcApplication.sAnalyticsAdapter != null && mCurrentPlaylist != null && mCurrentPlaylist.getCurrentTrack() != null) {
                                    try {
                                        CbcApplication.sAnalyticsAdapter.setCurrentData(mCurrentPlaylist, (mCurrentPlaylist.getCurrentTrack()));
                                    } catch (Exception e) {
                                        LogUtils.LOGE(TAG, e.getMessage());
                                    }
                                }
                                analyticsProvider.trackVideoLoad(contextData);
                                analyticsProvider.trackSessionStart();
                            }
                        }
                    }
                    LogUtils.LOGD(TAG, "Play Audio");
                    // Play is sent whichever branch ran above, including for notification intents
                    // and when the analytics block was skipped.
                    mController.getTransportControls().play();
                    break;
                case SERVICE_PAUSE_AUDIO:
                    LogUtils.LOGD(TAG, "Pause Audio");
                    if (isFromNotification) {
                        setIsPausedManually(true);
                    }
                    mController.getTransportControls().pause();
                    break;
                case SERVICE_RESUME_AUDIO:
                    LogUtils.LOGD(TAG, "Resume Audio");
                    if (isFromNotification) {
                        setIsPausedManually(false);
                    }
                    mController.getTransportControls().play();
                    break;
                case SERVICE_STOP_AUDIO:
                    LogUtils.LOGD(TAG, "Stop Audio");
                    if (isFromNotification) {
                        setIsPausedManually(true);
                    }
                    mController.getTransportControls().stop();
                    break;
                case SERVICE_SKIP_AUDIO:
                    LogUtils.LOGD(TAG, "skipToNext");
                    mController.getTransportControls().skipToNext();
                    break;
                case SERVICE_SKIP_PREV_AUDIO:
                    LogUtils.LOGD(TAG, "skip to previous track");
                    mController.getTransportControls().skipToPrevious();
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.LOGE(TAG, "Null Intent Received!");
        }
    }

    public boolean isCasting() {
        return mCastPlayer.deviceIsCasting();
    }

    /**
     * This flag removes any previous points in memory and plays any new media.
     *
     * @param shouldRelease flag indicating whether or not mediaPlayer should be released.
     * @param autoplay      flag indicating whether audio should autoplay
     */
    private void play(boolean shouldRelease, boolean autoplay) {

        Log.d(TAG, "onPlay() called. - Jibar");

        LogUtils.LOGD(TAG, "onPlay shouldRelease: " + shouldRelease + ", autoplay: " + autoplay);
        mLastPlayedPosition = 0;

        AbstractPlaylist playlist = CbcApplication.sPlaylistManager.getCurrentPlaylist();

        // Recorded from sPlaylistManager's playlist, and becomes "" when there is none, so
        // isPaused and the analytics check in onHandleIntent compare against this value.
        mLastPlayedId = playlist != null ? playlist.getId() : "";
        String itemId = playlist != null ? playlist.getId() : null;

        if (itemId != null) {
            Log.d(TAG, "onPlay(); Playlist itemId: " + itemId + "; itemName: " + playlist.getName() + "\n");
            refreshLineups(itemId);
        }

        if (shouldRelease) {
            LogUtils.LOGD(TAG, "Should release");
            releasePlayer();
        }

        setupPlayer(autoplay);
    }


    /**
     * Stores the id in the private "current_playlist_item" preferences with commit, which writes
     * before returning. It then sends a global, not local, broadcast asking for the lineups to
     * refresh. onPause passes "0".
     */
    public void refreshLineups(String currentPlayingItemId){
        LogUtils.LOGD(TAG, "refreshLineups...");
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("current_playlist_item", 0);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString("current_item_id", currentPlayingItemId);
        edit.commit();

        Intent onReceiveIntent = new Intent("ca.cyletra.android.broadcast");
        onReceiveIntent.putExtra("broadcastAction", "refresh_lineups");
        this.sendBroadcast(onReceiveIntent);
    }


    /**
     * pauses the the media
     */
    public void pause() {
        if (mCurrentPlayer != null) {
            LogUtils.LOGD(TAG, "pause");
            mCurrentPlayer.setPlayWhenReady(false);
            mLastPlayedPosition = mCurrentPlayer.getCurrentPosition();

            AbstractPlaylist playlist = CbcApplication.sPlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                String itemId = playlist.getId();
                String itemName = playlist.getName();

                Log.d(TAG, "onPause(); Playlist itemId: " + itemId + "; itemName: " + itemName + "\n");
                refreshLineups(itemId);
            }

            mLastPlayedId = playlist != null ? playlist.getId() : "";
            // The track id comes from mCurrentPlaylist, while the playlist id just above comes
            // from sPlaylistManager.
            AbstractTrack track = mCurrentPlaylist.getCurrentTrack();
            mLastPlayedTrackId = track != null ? track.getId() : "";
            LogUtils.LOGD(TAG, "saving position: " + mLastPlayedPosition + " current position: " +
                    mCurrentPlayer.getCurrentPosition());
        }
    }

    /**
     * resumes the playing
     */
    public void resume(boolean autoplay) {
        LogUtils.LOGD(TAG, "resume");
        if (mCurrentPlayer != null) {
            LogUtils.LOGD(TAG, "start, lastPlayedPosition: " + mLastPlayedPosition);

            AbstractPlaylist playlist = CbcApplication.sPlaylistManager.getCurrentPlaylist();
            String itemId = playlist.getId();
            String itemName = playlist.getName();

            Log.d(TAG, "onResume(); Playlist itemId: " + itemId + "; itemName: " + itemName + "\n");
            refreshLineups(itemId);


            startPlayback(autoplay, true);

            if (mLastPlayedPosition > 0) {
                mCurrentPlayer.seekTo(mLastPlayedPosition);
                mLastPlayedPosition = 0;
            }
        }
    }

    /**
     * check if the media is paused
     *
     * @return
     */
    public synchronized boolean isPaused() {
        return mCurrentPlaylist != null && mLastPlayedPosition != 0 && mLastPlayedId
                .equalsIgnoreCase(mCurrentPlaylist.getId()) && mCurrentPlaylist
                .getCurrentTrack() != null && mLastPlayedTrackId
                .equalsIgnoreCase(mCurrentPlaylist.getCurrentTrack()
                        .getId());
    }

    /**
     * Needs only the manual-pause flag and a matching playlist id; unlike isPaused, no saved
     * position is required.
     */
    public synchronized boolean isPlaylistPaused() {
        return mCurrentPlaylist != null && mLastPlayedId != null && isPausedManually &&
                mLastPlayedId.equalsIgnoreCase(mCurrentPlaylist.getId());
    }

    /**
     * stops the media
     */
    public void stop() {
        LogUtils.LOGD(TAG, "stop called jadda");
        if (mCurrentPlayer != null) {
            mLastPlayedPosition = 0;
            mCurrentPlayer.setPlayWhenReady(false);
            mCurrentPlayer.stop();
            releasePlayer();
        }
    }

    /**
     * Private method that will listen to the progress of the audio playback
     */
    private void setListeners() {
        mMediaPlayer.setInternalErrorListener(this);
        mMediaPlayer.addListener(this);
    }

    /**
     * Used to get the playback position, depends on where it's playing.
     */
    public long getMediaCurrentPosition() {
        return mCurrentPlayer != null ? mCurrentPlayer.getCurrentPosition() : 0;
    }

    /**
     * Returns the last saved playback position.
     */
    public long getLastPlayedPosition() {
        return mLastPlayedPosition;
    }

    /**
     * Lets outside code pass in where a remote session left off; startPlayback applies it only
     * when the id matches the current track.
     */
    public void setLastPlayedRemoteMediaInfo(String mediaId, long position) {
        mLastPlayedRemoteMediaId = mediaId;
        mLastPlayedRemoteMediaPosition = position;
    }

    /**
     * Creates the exoplayer instance.
     */
    private void setupPlayer(boolean autoplay) {
        LogUtils.LOGD(TAG, "setupPlayer");

        if (mCurrentPlaylist != null && mCurrentPlaylist.getCurrentTrack() != null) {
            String currentStreamURL = mCurrentPlaylist.getCurrentTrack().getCurrentStreamUrl();
            LogUtils.LOGD(TAG, "currentStreamUrl : " + currentStreamURL);

            if (currentStreamURL != null) {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new CbcMusicAudioPlayer(getRendererBuilder(currentStreamURL));
                    setListeners();
                }

                mCurrentPlaybackState = ExoPlayer.STATE_IDLE;
                mMediaPlayer.prepare();
                setCurrentAudioPlayer();
                startPlayback(autoplay, false);
            }
        }
    }

    /**
     * Check if the media is actually playing
     *
     * @return
     */
    public synchronized boolean isPlaying() {
        return mCurrentPlayer != null && mCurrentPlayer.getPlayWhenReady();
    }

    /**
     * Getter for Current Playback State
     */
    public int playerState() {
        return mCurrentPlaybackState;
    }

    /**
     * Starts the playback of the media depending on where it needs to play.
     *
     * @param autoplay
     */
    private void startPlayback(boolean autoplay, boolean resume) {
        LogUtils.LOGD(TAG, "startPlayback");

        acquireLocks();

        int result =
                mAudioManager.requestAudioFocus(mAfChangeListener, AudioManager.STREAM_ALARM,
                        AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Start playback
            LogUtils.LOGD(TAG, "request granted - playing audio");

            AbstractTrack track = getCurrentTrack();
            String trackId = track != null ? track.getId() : "";

            // if last played remote media id is equal to the track id, resume
            if (mLastPlayedRemoteMediaPosition > 0 && mLastPlayedRemoteMediaId.equals(trackId)) {
                mLastPlayedPosition = mLastPlayedRemoteMediaPosition;
            }
            mLastPlayedRemoteMediaPosition = 0;
            mLastPlayedRemoteMediaId = "";
            mCurrentPlayer.startPlayback(mLastPlayedPosition, autoplay, resume);
        } else {
            LogUtils.LOGD(TAG, "request denied - result: " + result);
        }
    }

    /**
     * Release the player
     */
    private void releasePlayer() {
        LogUtils.LOGD(TAG, "ReleasePlayer");
        if (mMediaPlayer != null) {
            if (mConnectHandler != null) {
                mConnectHandler.removeCallbacks(mConnectRunnable);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentPlaybackState = ExoPlayer.STATE_IDLE;
        }
    }

    /**
     * Uses "." plus the given extension when there is one, otherwise the URI's last path segment.
     * ExoPlayer's Util.inferContentType then classifies by suffix, for example a segment ending in
     * .m3u8 gives TYPE_HLS.
     */
    private int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment =
                !TextUtils.isEmpty(fileExtension) ? "." + fileExtension : uri.getLastPathSegment();
        return Util.inferContentType(lastPathSegment);
    }

    private CbcMusicAudioPlayer.RendererBuilder getRendererBuilder(String url) {
        String userAgent = Util.getUserAgent(this, "CbcMusic");
        int type = inferContentType(Uri.parse(url), "");
        // Smooth Streaming, HLS and plain extractor streams each get their own builder. Any other
        // inferred type, such as DASH, throws IllegalStateException.
        switch (type) {
            case Util.TYPE_SS:
                return new SmoothStreamingRendererBuilder(this, userAgent, url,
                        new SmoothStreamingTestMediaDrmCallback());
            case Util.TYPE_HLS:
                return new HlsRendererBuilder(getApplicationContext(), userAgent, url);
            case Util.TYPE_OTHER:
                return new ExtractorRendererBuilder(getApplicationContext(), userAgent,
                        Uri.parse(url));
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Called when the service is created
     */
    @Override
    public void onCreate() {
        LogUtils.LOGD(TAG, "onCreate");
        super.onCreate();
        LogUtils.LOGD(TAG, "muse bug AS paused: " + isPaused());
        LogUtils.LOGD(TAG, "muse bug AS PLpaused: " + isPlaylistPaused());
        LogUtils.LOGD(TAG, "muse bug AS manualPaus: " + isPausedManually);

        // The worker thread lives until onDestroy quits its looper, and every start intent is
        // handled on it one at a time.
        HandlerThread thread =
                new HandlerThread("AudioService:WorkerThread");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        String currentStreamUrl = mCurrentPlaylist != null && mCurrentPlaylist.getCurrentTrack() !=
                null ? mCurrentPlaylist.getCurrentTrack().getCurrentStreamUrl() : null;

        if (currentStreamUrl != null) {
            mMediaPlayer = new CbcMusicAudioPlayer(getRendererBuilder(currentStreamUrl));
            setListeners();
        }

        mAudioManager = (AudioManager) getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        mConnectionReceiver = new ConnectionChangeReceiver(this);
        mHeadsetReceiver = new HeadsetReceiver();

        //Register the connection observers
        CbcApplication.getInstance().registerConnectionReceivers(mConnectionReceiver);

        //Register headset receiver
        CbcApplication.getInstance().registerReceiver(mHeadsetReceiver, headsetIntentFilter);

        // The session is created only once per instance. The controller and notification made
        // inside initMediaSessions must exist before any start intent or player callback uses
        // them.
        if (mSession == null) {
            initMediaSessions();
        }

        // Installs this instance as the adapter's audio service and builds the analytics provider
        // the session callbacks check for null.
        CbcApplication.sAnalyticsAdapter = CbcAnalyticsAdapter.getInstance();
        CbcApplication.sAnalyticsAdapter.setAudioService(this);
        analyticsProvider = new AnalyticsProvider(CbcApplication.sAnalyticsAdapter);
        mLotameTracker = new LotameTracker(this);
        mCastPlayer = new CastPlayer(this);
        mLotameTracker.trackTraffic();
        // If a cast device is already connected when the service starts, playback begins in REMOTE
        // mode. updatePlaybackLocation then points mCurrentPlayer at the matching player.
        PlaybackLocation playbackLocation = PlaybackLocation.LOCAL;
        if (mCastPlayer.isConnected()) {
            playbackLocation = PlaybackLocation.REMOTE;
        }
        updatePlaybackLocation(playbackLocation);

    }

    /**
     * Allow us to continue in background as a Bound Service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returns a local binder, so only clients in the same process can reach the service
        // object.
        LogUtils.LOGD(TAG, "onBind");
        return mBinder;
    }

    /**
     * Initial Entry Point to the AudioService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            LogUtils.LOGD(TAG, "onStartCommand action: " + intent.getAction());
            mPlaylistManagerArgs = intent.getBundleExtra("playlist_manager_bundle");

            if (CbcApplication.sPlaylistManager != null &&
                    CbcApplication.sPlaylistManager.getCurrentPlaylist() != null) {
                mCurrentPlaylist =
                        CbcApplication.sPlaylistManager.getCurrentPlaylist();
                String itemId = mCurrentPlaylist.getId();
                if (mPlaylistManagerArgs != null) {
                    LogUtils.LOGD(TAG, "initplaylist registering the content observer");
                    registerContentObserver(itemId, playlistDataObserver);
                }
            }
        }
        Message message = mServiceHandler.obtainMessage();
        message.arg1 = startId;
        message.obj = intent;
        mServiceHandler.sendMessage(message);

        errorTriggered = false;
        // START_STICKY asks the system to restart the service after a kill, usually with a null
        // intent, which onHandleIntent only logs.
        return START_STICKY;
    }

    /**
     * Clear the notification.
     */
    public void destroyNotification() {
        mAudioServiceNotification.stopNotification();
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(getApplicationContext());
        notificationManager.cancel(MusicNotification.NOTIFICATION_ID);
        stopForeground(true);
        LogUtils.LOGD(TAG, "destroyNotification");
    }

    /**
     * Notification Controller
     */
    public void generateNotification(boolean isPlaying) {
        if (mAudioServiceNotification != null) {
            if (disableNextNotification) {
                disableNextNotification = false;
            } else {
                AbstractPlaylist playlist =
                        CbcApplication.sPlaylistManager.getCurrentPlaylist();
                if (playlist == null) {
                    destroyNotification();
                    return;
                }
                if (mCurrentPlaybackState == ExoPlayer.STATE_BUFFERING) {

                }
                LogUtils.LOGD(TAG, "generate Notific disblenext: " +
                        disableNextNotification);

                if (!disableNextNotification) {
                    mAudioServiceNotification.onShowNotification(isPlaying);
                }
            }
        }
    }

    /**
     * Instantiate the media session which will be the link between the AudioService and the UI.
     * passing all the parameters to know how to perform UI related.
     */
    private void initMediaSessions() {
        try {
            LogUtils.LOGD(TAG, "initMediaSessions");
            mMediaButtonReceiver = new ComponentName(getApplicationContext(),
                    RemoteControlReceiver.class);
            mSession = new MediaSessionCompat(this, TAG, mMediaButtonReceiver, null);
            mAudioServiceNotification = new MusicNotification(this);
            Intent mediaButtonIntent = new Intent(getApplicationContext(),
                    RemoteControlReceiver.class);
            // The broadcast sends media-button events to RemoteControlReceiver; its request code
            // is the resource id R.integer.media_button_id.
            PendingIntent mediaPendingIntent = PendingIntent
                    .getBroadcast(getApplicationContext(), R.integer.media_button_id,
                            mediaButtonIntent, 0);
            mSession.setMediaButtonReceiver(mediaPendingIntent);
            mController = mSession.getController();

            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                    PlaybackStateCompat.STATE_PAUSED,
                    0,
                    0.0f)
                    .setActions(PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT).build());
            mSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    LogUtils.LOGD(TAG, "MediaPlayerService | onPlay");
                    if (CbcApplication.sPlaylistManager != null) {
                        if (mCurrentPlaylist != null && mCurrentPlaylist.hasLivePlayableItems()) {
                            play(true, true);
                            setMediaSessionPlaybackState(SERVICE_PLAY_AUDIO);
                            if (analyticsProvider != null) {
                                analyticsProvider.trackPlay();
                            }
                            mLotameTracker.trackPlay(mCurrentPlaylist);
                        } else {
                            // The paused check goes through CbcApplication.sService rather than
                            // this instance, and nothing beyond the live branch runs when that
                            // reference is null.
                            if (CbcApplication.sService != null) {
                                if (CbcApplication.sService.isPaused()) {
                                    resume(true);
                                    setMediaSessionPlaybackState(SERVICE_RESUME_AUDIO);
                                    if (analyticsProvider != null) {
                                        analyticsProvider.trackPlay();
                                    }
                                } else {
                                    // Example: the user paused playlist "X" from the notification
                                    // and taps play in the app. isPlaylistPaused is true, so the
                                    // state is set to PAUSED and play(true, false) prepares the
                                    // track without starting it.
                                    boolean isPausedPlaylist = isPlaylistPaused();
                                    if (isPausedPlaylist && !(mCurrentPlaylist instanceof AudioFirstPlayPlaylist)) {
                                        setMediaSessionPlaybackState(SERVICE_PAUSE_AUDIO);
                                    } else {
                                        setMediaSessionPlaybackState(SERVICE_PLAY_AUDIO);
                                        if (analyticsProvider != null) {
                                            HashMap<String, String> contextData = new HashMap<>();
                                            if (mCurrentPlaylist != null && mCurrentPlaylist.getCurrentTrack() != null) {
                                                // The current track is cast to CBCAudioTrack, and
                                                // the chapter-start and play events are sent only
                                                // when it has a performer string.
                                                CBCAudioTrack track = (CBCAudioTrack) mCurrentPlaylist.getCurrentTrack();

                                                contextData.put("audiovideo.artist", track.getPerformers());
                                                if (mCurrentPlaylist instanceof AudioFirstPlayPlaylist) {
                                                    contextData.put("audiovideo.album", ((AudioFirstPlayPlaylist) mCurrentPlaylist).getAlbumName());
                                                } else if (mCurrentPlaylist instanceof AudioOnDemandPlaylist) {
                                                    contextData.put("audiovideo.album", track.getAlbumTitle());
                                                }
                                            }
                                            Log.d(TAG, "heartbeat metadata: " + contextData);
                                            if (contextData.get("audiovideo.artist") != null) {
                                                analyticsProvider.trackChapterStart(contextData);
                                                analyticsProvider.trackPlay();
                                            }
                                            mLotameTracker.trackPlay(mCurrentPlaylist);
                                        }
                                    }

                                    if(mCurrentPlaylist instanceof AudioFirstPlayPlaylist) {
                                        play(true, true);
                                    } else {
                                        play(true, !isPausedPlaylist);
                                    }

                                }
                                if (CbcApplication.sPlaylistManager != null) {
                                    CbcApplication.sPlaylistManager.logTrack();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPause() {
                    super.onPause();

                    Log.d(TAG, "onPause() called. - Jibar");

                    // Passes "0" before anything else, so the stored current item id is replaced
                    // whenever playback pauses.
                    refreshLineups("0");

                    LogUtils.LOGD(TAG, "MediaPlayerService | onPause");
                    if (CbcApplication.sPlaylistManager != null) {
                        //Spare some calls to service and take advantage of playlist manager
                        if (mCurrentPlaylist != null && mCurrentPlaylist.getCurrentTrack() != null) {
                            // With a current track the player is kept and its position saved.
                            // Without one, the else branch stops and releases it instead.
                            pause();

                            //Cancel any engages
                            CbcApplication.sPlaylistManager.cancelLogging();
                            CbcApplication.sPlaylistManager.setPausedState();
                            setMediaSessionPlaybackState(SERVICE_PAUSE_AUDIO);
                            if (analyticsProvider != null) {
                                analyticsProvider.trackPause();
                            }
                        } else {
                            //No track is playing, stop it
                            stop();
                            setMediaSessionPlaybackState(SERVICE_STOP_AUDIO);
                            if (analyticsProvider != null) {
                                analyticsProvider.trackChapterComplete();
                            }
                        }
                    }
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    LogUtils.LOGD(TAG, "MediaPlayerService | onSkipToNext");
                    if (isCasting()) {
                        mCastPlayer.setLastToPlayZero();
                    }

                    if (CbcApplication.sPlaylistManager != null) {
                        // Reset the saved playback position.
                        mLastPlayedPosition = 0;
                        //Spared some calls to service and take advantage of playlist manager
                        if (mCurrentPlaylist != null &&
                                !mCurrentPlaylist.hasLivePlayableItems() &&
                                CbcApplication.sPlaylistManager.isAllowedToSkip()) {
                            if (getResources().getBoolean(R.bool.SKIP_LIMIT)) {
                                CbcApplication.sPlaylistManager.increaseSkipCount();
                            }
                            CbcApplication.sPlaylistManager.getNextTrack();
                            setMediaSessionPlaybackState(SERVICE_SKIP_AUDIO);
                            if (!(mCurrentPlaylist instanceof AudioFirstPlayPlaylist)) {
                                HashMap<String, Object> contextData = new HashMap<>();
                                contextData.put("appname", getString(R.string.analytics_app_name));
                                contextData.put("osversion", Build.VERSION.RELEASE);
                                contextData.put("os", "android");
                                contextData.put("appversion", "1.4.3");
                                contextData.put("webornative", "native");

                                String streamSkipAction =
                                        getString(R.string.analytics_app_name) + ":streamSkip";
                                contextData.put(
                                        getString(R.string.key_analytics_contenttype), "MusicStream");
                                // The title is "webradio|" plus the slug with accents stripped,
                                // for example slug "électro" gives "webradio|electro".
                                String title = "webradio|" +
                                        StringUtils.stripAccents(mCurrentPlaylist.getSlug());
                                contextData.put(getString(R.string.key_analytics_title), title);
                                contextData
                                        .put(getString(R.string.key_analytics_contentid), mCurrentPlaylist.getId());
                                Analytics.trackAction(streamSkipAction, contextData);
                            }
                        }
                    }
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    LogUtils.LOGD(TAG, "MediaPlayerService | onSkipToNext");
                    if (CbcApplication.sPlaylistManager != null &&
                            mCurrentPlaylist != null && !mCurrentPlaylist.hasLivePlayableItems() &&
                            mCurrentPlaylist instanceof AudioFirstPlayPlaylist &&
                            CbcApplication.sPlaylistManager.isAllowedToSkip()) {

                        CbcApplication.sPlaylistManager.getPreviousTrack();
                        setMediaSessionPlaybackState(SERVICE_SKIP_AUDIO);
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();

                    Log.d(TAG, "onStop() called. - Jibar");
                    LogUtils.LOGD(TAG, "MediaPlayerService | onStop");
                    stop();
                    if (mCurrentPlaylist != null) {
                        setMediaSessionPlaybackState(SERVICE_STOP_AUDIO);

                        if (!mCurrentPlaylist.hasLivePlayableItems()) {
                            CbcApplication.sPlaylistManager.cancelLogging();
                            if (analyticsProvider != null) {
                                analyticsProvider.trackPause();
                            }

                        } else {
                            if (analyticsProvider != null) {
                                analyticsProvider.trackChapterComplete();
                                analyticsProvider.trackComplete();
                            }
                        }
                    } else {
                        destroyNotification();
                    }
                }
            });
            // The session must be active to receive media-button and transport events from outside
            // the app.
            mSession.setActive(true);
        } catch (Exception ex) {
            LogUtils.LOGD(TAG, ex.getMessage());
        }
    }

    //=PlaylistDataObserver Inner Class=================================================================


    public Cursor getDataSet(final String itemId) {
        Uri uri = PlaylistContract.Playlist.buildPlaylistUri(itemId);
        String[] projection = PlaylistContract.Playlist.PROJ;
        return getContentResolver().query(uri, projection, null, null, null);
    }

    /**
     * onChange runs on the looper of the Handler passed in; for the field below that is the thread
     * that constructed the service.
     */
    private class PlaylistDataObserver extends ContentObserver {
        public PlaylistDataObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtils.LOGD(TAG, "updatePlaylistDataSetCursor selfChange value " + selfChange);
            updatePlaylistDataSetCursor(selfChange);
        }
    }

    /**
     * Built during field initialisation, so its Handler uses the looper of the thread that creates
     * the service instance.
     */
    private PlaylistDataObserver playlistDataObserver = new PlaylistDataObserver(new Handler());

    public void registerContentObserver(String itemId, PlaylistDataObserver dataObserver) {
        Uri uri = PlaylistContract.Playlist.buildPlaylistUri(itemId);
        // With notifyForDescendants false, only changes to this exact URI are reported. The
        // observer watches one playlist at a time, so each start command registers it once.
        this.getContentResolver().unregisterContentObserver(dataObserver);
        this.getContentResolver().registerContentObserver(uri, false, dataObserver);
    }

    /**
     * Rebuilds the track list from the provider rows for mCurrentPlaylist. Only when at least one
     * row exists are the tracks handed to sPlaylistManager and the next track requested; the
     * cursor is then closed.
     */
    public void updatePlaylistDataSetCursor(boolean isChangedByObserver) {
        //update the new changes
        LogUtils.LOGD(TAG, "Updating dataset cursor");
        if (mCurrentPlaylist != null) {
            String itemId = mCurrentPlaylist.getId();
            Cursor cursor = getDataSet(itemId);
            ArrayList<AbstractTrack> tracks = new ArrayList<>();
            while (cursor.moveToNext()) {
                DatabaseUtils.dumpCurrentRowToString(cursor);
                int wamIdIndex = cursor.getColumnIndexOrThrow("data3");
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so
                // rows are read only if the projection includes every column from data3 to data12.
                cursor.getColumnIndexOrThrow("data4");
                int titleIndex = cursor.getColumnIndexOrThrow("data5");
                int composersIndex = cursor.getColumnIndexOrThrow("data7");
                int performersIndex = cursor.getColumnIndexOrThrow("data6");
                int durationIndex = cursor.getColumnIndexOrThrow("data8");
                int albumTitleIndex = cursor.getColumnIndexOrThrow("data9");
                int applicationCodeIndex = cursor.getColumnIndexOrThrow("data10");
                int libraryIdIndex = cursor.getColumnIndexOrThrow("data12");
                int albumCoverArtExistsIndex = cursor.getColumnIndexOrThrow("data11");

                String wamId = cursor.getString(wamIdIndex);
                String applicationCode = cursor.getString(applicationCodeIndex);

                String title;
                // Rows whose data10 value contains "wamid" get the app name as title and a fixed
                // placeholder image; performer, composer and album data are read only for other
                // rows.
                if (applicationCode.contains("wamid")) {
                    title = getString(R.string.app_name);
                } else {
                    title = cursor.getString(titleIndex);
                }

                CBCAudioTrack aTrack =
                        new CBCAudioTrack(wamId, title, applicationCode,
                                cursor.getString(durationIndex));
                if (applicationCode.contains("wamid")) {
                    String imageUrl = getString(R.string.url_base_image) + "/empty.png";
                    aTrack.setAlbumThumbnail(imageUrl);
                } else {
                    aTrack.setPerformers(cursor.getString(performersIndex));
                    aTrack.setComposers(cursor.getString(composersIndex));
                    aTrack.setAnalyticsInfo();
                    aTrack.setAlbumTitle(cursor.getString(albumTitleIndex));
                    // Boolean.valueOf(String) is true only for "true", ignoring case; null or any
                    // other text gives false.
                    aTrack.setAlbumCoverArtExists(Boolean.valueOf(cursor.getString
                            (albumCoverArtExistsIndex)));
                    aTrack.setAlbumLibraryId(cursor.getString(libraryIdIndex));
                    String imageId = cursor.getString(libraryIdIndex);
                    // The thumbnail URL is the image base plus "/" plus the data12 value plus
                    // ".png", for example "123" becomes base/123.png.
                    String imageUrl = getString(R.string.url_base_image) + "/" + imageId + ".png";
                    aTrack.setAlbumThumbnail(imageUrl);
                }

                tracks.add(aTrack);
            }

            if (cursor.getCount() > 0) {
                // populate the tracks data
                LogUtils.LOGD(TAG, "updatePlaylistDataSetCursor skip");
                CbcApplication.sPlaylistManager.setTracks(tracks);
                CbcApplication.sPlaylistManager.getNextTrack();
            }
            cursor.close();
        }
    }

    public void destroyAnalyticsProvider() {
        analyticsProvider.destroy();
    }

    public LotameTracker getLotameTracker() {
        return mLotameTracker;
    }

    /**
     * Switches which player later calls reach, but does not move any playback already running
     * between players.
     */
    public void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
        setCurrentAudioPlayer();
    }

    private void setCurrentAudioPlayer() {
        LogUtils.LOGD(TAG, "setCurrentAudioPlayer");
        // LOCAL picks mMediaPlayer, which is null between a release and the next setupPlayer;
        // REMOTE picks the cast player.
        mCurrentPlayer = mLocation == PlaybackLocation.LOCAL ? mMediaPlayer : mCastPlayer;
    }

    private boolean isRemotePlaybackLocation() {
        return mLocation == PlaybackLocation.REMOTE;
    }

    /**
     * Reads from sPlaylistManager, not mCurrentPlaylist, and returns null when it has no current
     * playlist.
     */
    public AbstractTrack getCurrentTrack() {
        AbstractTrack track = null;
        AbstractPlaylist playlist = CbcApplication.sPlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            track = playlist.getCurrentTrack();
        }
        return track;
    }

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    //=Headset Receiver Inner Class=============================================================================================================

    /**
     * Using this class upon headset connect or disconnect
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.LOGD(TAG, "HeadsetReceiver");
            /**
             * Logic for checking whether the headphones have been unplugged
             */
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                stopOrPause();
            }
        }
    }

    /**
     * Each lock is released only while held. acquireLocks takes each only when not held, so each
     * lock is held at most once and one release frees it.
     */
    private void releaseLocks() {
        if (mWifiLock != null && mWifiLock.isHeld()) {
            LogUtils.LOGD(TAG, "WifiLock is held, releasing...");
            mWifiLock.release();
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            LogUtils.LOGD(TAG, "WakeLock is held, releasing...");
            mWakeLock.release();
        }
    }

    public boolean wifiLockNull() {
        return mWifiLock == null;
    }

    public boolean wakeLockNull() {
        return mWakeLock == null;
    }

    /**
     * Called from startPlayback on every start. The locks are released only by releaseLocks, which
     * in this class runs from onTaskRemoved.
     */
    public void acquireLocks() {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        PowerManager powerManager = (PowerManager) getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);

        // A full Wi-Fi lock and a partial wake lock keep the stream loading while the screen is
        // off. Both are created on the first call and taken again by later ones.
        if (mWifiLock == null)
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MusicAudioWifiLock");
        if (mWakeLock == null)
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicAudioWakeLock");

        if (!mWifiLock.isHeld()) {
            LogUtils.LOGD(TAG, "No WifiLock is held, acquire one...");
            mWifiLock.acquire();
        }

        if (!mWakeLock.isHeld()) {
            LogUtils.LOGD(TAG, "No WakeLock is held, acquire one...");
            mWakeLock.acquire();
        }

        if (mWifiLock.isHeld()) {
            LogUtils.LOGD(TAG, "WifiLock is held...");
        }

        if (mWakeLock.isHeld()) {
            LogUtils.LOGD(TAG, "WakeLock is held...");
        }
    }

    /**
     * Set when focus loss halted playback. A later AUDIOFOCUS_GAIN sends play only while it is
     * set, then clears it.
     */
    private boolean focusLost = false;

    /**
     * Handles audio focus when playing a sound file
     */
    private final AudioManager.OnAudioFocusChangeListener mAfChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        LogUtils.LOGD(TAG, "onAudioFocuschange | audio focus loss transient");
                        // Pause playback
                        if ((isPlaying() || isCasting()) && mCurrentPlaylist != null) {
                            LogUtils.LOGD(TAG, "is playing, handle phone ringing");
                            if (mCurrentPlaylist.hasLivePlayableItems()) {
                                mController.getTransportControls().stop();
                            } else {
                                mController.getTransportControls().pause();
                            }
                            focusLost = true;
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        // Resume playback
                        LogUtils.LOGD(TAG, "onAudioFocuschange |  gain");
                        if (focusLost) {
                            mController.getTransportControls().play();
                            focusLost = false;
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        LogUtils.LOGD(TAG, "onAudioFocuschange | loss");
                        // A permanent loss gives focus back and stops playback. If a notification
                        // exists, it is sent a "pause" intent so it shows the paused state.
                        mAudioManager.abandonAudioFocus(mAfChangeListener);
                        mController.getTransportControls().stop();
                        // Stop playback
                        if (MusicNotification.notificationExists()) {
                            mAudioServiceNotification
                                    .onReceive(AudioService.this, new Intent("pause"));
                        }
                        focusLost = true;
                    }
                }
            };

    //==Public Classes===========================================================================================

    public class LocalBinder extends Binder {
        /**
         * Each call records this instance in the static sAudioService before returning it.
         */
        public AudioService getService() {
            sAudioService = AudioService.this;
            return sAudioService;
        }
    }

    /**
     * Handler on a separate thread
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            mStartId = msg.arg1;
            onHandleIntent((Intent) msg.obj);
        }
    }

}
