package ca.cyletra.android.cast;

import static ca.cyletra.android.utils.LogUtils.LOGD;
import static ca.cyletra.android.utils.LogUtils.LOGE;

import android.net.Uri;

import ca.cyletra.android.R;
import ca.cyletra.android.analytics.lotame.LotameTracker;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.audio.AudioLivePlaylist;
import ca.cyletra.android.player.AudioPlayer;
import ca.cyletra.android.services.AudioService;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.iid.InstanceID;

/**
 * Plays audio on a Cast receiver through the current session's RemoteMediaClient. getInstance
 * returns the most recently constructed instance.
 */
public class CastPlayer implements AudioPlayer {
    private static final String TAG = CastPlayer.class.getSimpleName();
    private AudioService mAudioService = null;
    private CastContext mCastContext = null;
    private CastSession mCastSession = null;
    private long mLastPlayedPosition = 0;
    private final int progressInterval = 1000;

    private RemoteMediaClient.ProgressListener mRemoteMediaClientProgressListener = null;
    private RemoteMediaClient.Listener mRemoteMediaClientListener = null;

    private boolean mDeviceIsCasting = false;
    private boolean mCastingIsPaused = false;
    private String mDeviceId;
    private LotameTracker mLotameTracker = null;
    private static CastPlayer mInstance;
    private SessionManagerListener<CastSession> mSessionManagerListener;

    private boolean hasHlsLiveStreams;

    private String DEFAULT_IMAGE;
    private String RADIO_IMAGE;

    public CastPlayer(AudioService audioService) {
        // The player this one replaces (its audio service was recreated) stops hearing sessions.
        if (mInstance != null && mInstance.mSessionManagerListener != null) {
            mInstance.mCastContext.getSessionManager().removeSessionManagerListener(mInstance.mSessionManagerListener);
        }
        // Set before the try block, so getInstance returns this object even when the setup below
        // throws.
        mInstance = this;

        // A RuntimeException here is only logged. Every field assigned after the failing step
        // keeps its default (null or false).
        try {
            mAudioService = audioService;
            mCastContext = CastContext.getSharedInstance(mAudioService);
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            mLotameTracker = audioService.getLotameTracker();

            InstanceID instance = InstanceID.getInstance(audioService);
            // This id is written into each loaded item's metadata and compared in deviceIsCasting.
            // It falls back to "" when no InstanceID is available.
            mDeviceId = instance != null ? instance.getId() : "";

            setupCastListener();

            hasHlsLiveStreams = mAudioService.getResources().getBoolean(R.bool.HAS_HLS_LIVE_STREAMS);

            DEFAULT_IMAGE = mAudioService.getResources().getString(R.string.cast_default_image);
            RADIO_IMAGE = mAudioService.getResources().getString(R.string.cast_radio_image);
        } catch (RuntimeException re) {
            LOGE(TAG, re.getMessage());
        }
    }

    public static CastPlayer getInstance() {
        return mInstance;
    }

    public boolean isConnected() {
        return (mCastSession != null && mCastSession.isConnected());
    }

    @Override
    public boolean getPlayWhenReady() {
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        return (remoteMediaClient != null) && mDeviceIsCasting && remoteMediaClient.isPlaying();
    }

    @Override
    public void stop() {
        pause();
    }

    /**
     * Returns the approximate position after pausing, or 0 when there is no remote client.
     * getCurrentPosition instead returns the last progress-listener value.
     */
    public long pause() {
        long lastPlayedPosition = 0;
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            lastPlayedPosition = 0;
        } else {
            remoteMediaClient.pause();
            lastPlayedPosition = remoteMediaClient.getApproximateStreamPosition();
        }

        return lastPlayedPosition;
    }

    @Override
    public void startPlayback(long startPosition, boolean playWhenReady, boolean isResume) {
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();

        if (remoteMediaClient == null) {
            return;
        } if (isResume && mAudioService.isCasting()) {
            setPlayWhenReady(true);
        } else {
            // The flags are set and the listeners registered before load, so the first status and
            // progress callbacks are not ignored.
            mDeviceIsCasting = true;
            mCastingIsPaused = false;

            registerRemoteMediaClientListeners();

            try {
                MediaInfo mediaInfo = buildMediaInfo();
                remoteMediaClient.load(mediaInfo, playWhenReady, (int)startPosition);
            } catch (IllegalArgumentException iae) {
                // Building or loading failed, so nothing is loaded and this device is not casting.
                mDeviceIsCasting = false;
                LOGE(TAG, iae.getMessage());
            }
        }
    }

    /**
     * Always reloads, whatever the casting state, and then forces play even when playWhenReady is
     * false.
     */
    public void resumeCastOnProgramChange(long startPosition, boolean playWhenReady) {
        LOGD(TAG, "resumeCastOnPChange");
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        } else {
            registerRemoteMediaClientListeners();
            remoteMediaClient.load(buildMediaInfo(), playWhenReady, (int)startPosition);
            setPlayWhenReady(true);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            if (playWhenReady) {
                remoteMediaClient.play();
            } else {
                remoteMediaClient.pause();
            }
        }
    }

    private void registerRemoteMediaListener(RemoteMediaClient.Listener remoteMediaListener) {
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.addListener(remoteMediaListener);
        }
    }

    private void removeRemoteMediaListener(RemoteMediaClient.Listener remoteMediaListener) {
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.removeListener(remoteMediaListener);
        }
    }

    private void registerRemoteMediaProgressListener(RemoteMediaClient.ProgressListener remoteMediaProgressListener) {
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            // Progress callbacks arrive every progressInterval milliseconds (1000).
            remoteMediaClient.addProgressListener(remoteMediaProgressListener, progressInterval);
        }
    }

    private void removeRemoteMediaProgressListener(RemoteMediaClient.ProgressListener remoteMediaProgressListener) {
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.removeProgressListener(remoteMediaProgressListener);
        }
    }

    /**
     * @return The media info for the current track or null if there is no track
     */
    private MediaInfo getMediaInfo() {
        MediaInfo mediaInfo = null;
        if (mCastSession == null) {
            LOGD(TAG, "mCastSession == null");
        } else {
            RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            if (remoteMediaClient == null) {
                LOGD(TAG, "remoteMediaClient == null");
            } else {
                LOGD(TAG, "remoteMediaClient.getMediaInfo() == NULL: " + (remoteMediaClient.getMediaInfo() == null));
                mediaInfo = remoteMediaClient.getMediaInfo();
            }
        }

        return mediaInfo;
    }

    /**
     * @return The media status for the current track or null if there is no track
     */
    private MediaStatus getMediaStatus() {
        MediaStatus mediaStatus = null;
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            mediaStatus = remoteMediaClient.getMediaStatus();
        }

        return mediaStatus;
    }

    /**
     * Returns 0 when there is no media status. The value is only read when the player state is
     * IDLE.
     */
    private int getIdleReason() {
        int idleReason = 0;
        MediaStatus mediaStatus = getMediaStatus();
        if (mediaStatus != null) {
            idleReason = mediaStatus.getIdleReason();
        }
        return idleReason;
    }

    /**
     * Returns 0 when there is no media status. 0 is not a handled state, so
     * resolveRemoteMediaState maps it to ExoPlayer.STATE_IDLE.
     */
    private int getPlayerState() {
        int playerState = 0;
        MediaStatus mediaStatus = getMediaStatus();
        if (mediaStatus != null) {
            playerState = mediaStatus.getPlayerState();
        }
        return playerState;
    }

    @Override
    public long getCurrentPosition() {
        LOGD(TAG, "debug returning last plauyed " + mLastPlayedPosition);
        return mLastPlayedPosition;
    }

    @Override
    public void seekTo(long position) {
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.seek(position);
        }
    }

    /**
     * Image fallback order: playlist image, then program image, then RADIO_IMAGE for live
     * playlists or DEFAULT_IMAGE otherwise. Returns null when the URL is null or empty.
     */
    private MediaInfo buildMediaInfo() {
        LOGD(TAG, "buildMediaInfo");
        AbstractPlaylist playlist = CbcApplication.sPlaylistManager.getCurrentPlaylist();
        String url = "";
        String title = "";
        String imageUrl = "";
        String mimeType = "application/x-mpegurl";
        boolean liveLineup = (playlist instanceof AudioLivePlaylist);

        if (playlist != null) {
            CastMediaInfo castMediaInfo = playlist.getCastMediaInfo();
            if (castMediaInfo != null) {
                url = castMediaInfo.getUrl();
                title = castMediaInfo.getTitle();
                imageUrl = castMediaInfo.getPlaylistImage();
                LOGD(TAG, "buildMediaInfo image.playlist: " + imageUrl + "\n" + "image.program " + castMediaInfo.getProgramImage());
                if (imageUrl.isEmpty()) {
                    imageUrl = castMediaInfo.getProgramImage();
                }
            }

            // HLS is the default content type. Live playlists switch to audio/mp3 only when HLS
            // live streams are turned off in resources.
            if ((playlist instanceof AudioLivePlaylist) && !hasHlsLiveStreams) {
                mimeType = "audio/mp3";
            }
        }

        if (imageUrl.isEmpty()) {
            if (liveLineup) {
                imageUrl = RADIO_IMAGE;
            } else {
                imageUrl = DEFAULT_IMAGE;
            }
        }

        MediaMetadata trackMetaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        trackMetaData.putString(MediaMetadata.KEY_TITLE, title);
        // deviceIsCasting reads this back to tell whether the receiver is playing media this
        // device loaded.
        trackMetaData.putString("key_device_id", mDeviceId);
        trackMetaData.addImage(new WebImage(Uri.parse(imageUrl)));

        return (url == null || url.isEmpty()) ? null :
            new MediaInfo.Builder(url)
                .setStreamType(liveLineup ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimeType)
                .setMetadata(trackMetaData)
                .build();
    }

    private void setupCastListener() {
        // Maps session outcomes onto connect or disconnect handling. Failures to start or resume
        // are treated as a disconnect.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
                LOGD(TAG, "onSessionResumed");
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
                LOGD(TAG, "onSessionStarting");
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                LOGD(TAG, "onSessionResuming");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                // Captured before the local pause, so remote playback starts playing only if local
                // playback was playing.
                boolean isPlaying = mAudioService.isPlaying();
                if (isPlaying) {
                    mAudioService.pause();
                }
                mAudioService.updatePlaybackLocation(AudioService.PlaybackLocation.REMOTE);

                AbstractPlaylist playlist = CbcApplication.sPlaylistManager.getCurrentPlaylist();
                // Remote playback is loaded only when there is a current track. It starts from the
                // locally saved position.
                if(playlist != null && playlist.getCurrentTrack() != null) {
                    long lastPlayed = mAudioService.getLastPlayedPosition();
                    startPlayback(lastPlayed, isPlaying, false);
                }
                mLotameTracker.trackCastConnected();
            }

            private void onApplicationDisconnected() {
                // Cleared first, so any status or progress callback arriving after the disconnect
                // is ignored.
                mDeviceIsCasting = false;
                mCastingIsPaused = false;
                mAudioService.updatePlaybackLocation(AudioService.PlaybackLocation.LOCAL);
                stopOrPause();
                AbstractTrack currentTrack = mAudioService.getCurrentTrack();
                String currentTrackId = currentTrack != null ? currentTrack.getId() : "";
                // Saves the last remote progress as the resume point for the current track id (""
                // when there is no track).
                mAudioService.setLastPlayedRemoteMediaInfo(currentTrackId, mLastPlayedPosition);
                mLotameTracker.trackCastDisconnected();
            }
        };

        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener);
    }

    private void registerRemoteMediaClientListeners() {
        // Removes the old pair before creating a new one, so each event is not delivered twice.
        // Removal happens only when both fields are non-null.
        if (mRemoteMediaClientListener != null && mRemoteMediaClientProgressListener != null) {
            removeRemoteMediaListener(mRemoteMediaClientListener);
            removeRemoteMediaProgressListener(mRemoteMediaClientProgressListener);
        }

        mRemoteMediaClientListener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                LOGD(TAG, "onStatusUpdated");
                // Updates are ignored unless this device's own load started casting.
                if (mDeviceIsCasting) {
                    int playerState = getPlayerState();
                    int idleReason = getIdleReason();
                    int state = resolveRemoteMediaState(playerState, idleReason);
                    mAudioService.onStateChanged(mAudioService.isPlaying(), state);
                    if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                        mAudioService.updateUI("ca.cyletra.android.services.AudioService.UPDATE_UI_PAUSE");
                    }

                    // update the ui
                    AbstractPlaylist playlist = CbcApplication.sPlaylistManager.getCurrentPlaylist();
                    if (playlist != null) {
                        mAudioService.refreshLineups(playlist.getId());
                    }
                }
            }

            @Override
            public void onMetadataUpdated() {
                LOGD(TAG, "onMetadataUpdated");
                if (getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                    LOGD(TAG, "onMetadataUpdated buffering");
                    // While buffering, ownership is rechecked by device id. If another sender's
                    // item is now playing, local state is stopped once; mCastingIsPaused prevents
                    // a repeat stop.
                    mDeviceIsCasting = deviceIsCasting(); //update mDeviceIsCasting
                    if (!mDeviceIsCasting && !mCastingIsPaused) {
                        mCastingIsPaused = true;
                        stopOrPause();
                    }
                }

                // getPlayWhenReady is true only while mDeviceIsCasting is set.
                if (getPlayWhenReady() && mCastingIsPaused) {
                    LOGD(TAG, "onMetadataUpdated ready but paused");
                    setPlayWhenReady(true);
                }
            }

            @Override
            public void onQueueStatusUpdated() {
                LOGD(TAG, "onQueueStatusUpdated");
            }

            @Override
            public void onPreloadStatusUpdated() {
                LOGD(TAG, "onPreloadStatusUpdated");
            }

            @Override
            public void onSendingRemoteMediaRequest() {
                LOGD(TAG, "onSendingRemoteMediaRequest");
            }

            @Override
            public void onAdBreakStatusUpdated() {
                // No-op, no warning.
            }
        };

        mRemoteMediaClientProgressListener = new RemoteMediaClient.ProgressListener() {
            @Override
            public void onProgressUpdated(long progress, long duration) {
                if (mDeviceIsCasting) {
                    LOGD(TAG, "debug onProgressUpdated mlast set to L: " + progress);
                    // Only progress from this device's casting is kept, so another sender's
                    // position never overwrites it.
                    mLastPlayedPosition = progress;
                }
            }
        };

        // Listen for playback changes.
        registerRemoteMediaListener(mRemoteMediaClientListener);

        // Listen for current progress at play.
        registerRemoteMediaProgressListener(mRemoteMediaClientProgressListener);
    }

    /**
     * The old listeners are removed and both fields nulled first, so the registration below skips
     * its removal step and attaches new listeners.
     */
    public void setLastToPlayZero() {
        LOGD(TAG, "debug setting lastplayed to 0 (cast)");
        mLastPlayedPosition = 0;
        removeRemoteMediaListener(mRemoteMediaClientListener);
        removeRemoteMediaProgressListener(mRemoteMediaClientProgressListener);
        mRemoteMediaClientProgressListener = null;
        mRemoteMediaClientListener = null;
        registerRemoteMediaClientListeners();
    }

    /**
     * Maps the remote player state and idle reason to the state passed to the audio service.
     */
    private int resolveRemoteMediaState(int playerState, int idleReason) {
        int state = ExoPlayer.STATE_READY;
        LOGD(TAG, "resolveRemoteMediaState playerState = " + playerState + ", idlReason " + idleReason);
        switch (playerState) {
            case MediaStatus.PLAYER_STATE_BUFFERING:
                state = ExoPlayer.STATE_BUFFERING;
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_PAUSED:
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                switch (idleReason) {
                    case MediaStatus.IDLE_REASON_FINISHED:
                        state = ExoPlayer.STATE_ENDED;
                        break;
                    case MediaStatus.IDLE_REASON_CANCELED:
                    case MediaStatus.IDLE_REASON_INTERRUPTED:
                        break;
                    default:
                        state = ExoPlayer.STATE_IDLE;
                        break;
                }
                break;
            default:
                state = ExoPlayer.STATE_IDLE;
                break;
        }

        return state;
    }

    /**
     * True only when the remote item's metadata carries this device's id. False when there is no
     * session, client, media info or metadata, or the key is absent.
     */
    public boolean deviceIsCasting() {
        boolean deviceIsCasting = false;
        LOGD(TAG, " public boolean deviceIsCasting()");
        MediaInfo mediaInfo = getMediaInfo();
        if (mediaInfo == null) {
            LOGD(TAG, "(mediaInfo == null)");
        } else {
            MediaMetadata metadata = mediaInfo.getMetadata();
            if (metadata == null) {
                LOGD(TAG, "(metadata == null)");
            } else {
                String deviceId = metadata.getString("key_device_id");
                LOGD(TAG, "mDeviceId.equals(deviceId): " + mDeviceId.equals(deviceId));
                deviceIsCasting = mDeviceId.equals(deviceId);
            }
        }
        return deviceIsCasting;
    }

    private void stopOrPause() {
        LOGD(TAG, "stopOrPause");
        // Reports not-playing with STATE_READY before the service stops or pauses. The pause UI
        // update is sent last.
        mAudioService.onStateChanged(false, ExoPlayer.STATE_READY);
        mAudioService.stopOrPause();
        mAudioService.updateUI("ca.cyletra.android.services.AudioService.UPDATE_UI_PAUSE");
    }

}
