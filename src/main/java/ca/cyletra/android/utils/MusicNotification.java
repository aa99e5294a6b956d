/*
 * Builds and keeps up to date the media-playback notification for AudioService, and receives its
 * own button broadcasts. The constructor connects a controller to the service's media session and
 * prepares five broadcast PendingIntents. onShowNotification builds the notification through
 * createNotification and registers this object for the five action strings. onReceive passes each
 * press to the session's transport controls and then rebuilds the action row. The builder, style,
 * artwork, service and started flag are static, so the asynchronous artwork fetch and the static
 * startForeground and startNotify act on whichever notification was built last. stopNotification
 * unregisters everything and drops foreground state.
 */
package ca.cyletra.android.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import ca.cyletra.android.R;
import ca.cyletra.android.cast.CastMediaInfo;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.ui.MainActivity;
import ca.cyletra.android.ui.player.audio.PlayerContract;

import java.io.IOException;

public class MusicNotification extends BroadcastReceiver {

    private static final String TAG = MusicNotification.class.getSimpleName();
    /**
     * Set to 1379 only by the service constructor and 0 before that; notify, startForeground and
     * notificationExists all use it, so they address the same notification.
     */
    public static int NOTIFICATION_ID;
    private static final String CHANNEL_ID = "1";
    private static NotificationManager mNotificationManager;
    private static NotificationCompat.Builder mNotificationBuilder;
    private static AudioService mAudioService = null;
    /**
     * True only after startForeground succeeds, and cleared on pause, on stop and when a build
     * finds playback stopped. It gates controller-callback registration and whether playback-state
     * changes keep the notification.
     */
    private static boolean mStarted = false;
    private static boolean mIsPlaying = false;
    private static Bitmap mArtworkBitmap;
    private static MediaSessionCompat.Token mSessionToken;
    private NotificationCompat.Action mainAction;
    private static android.support.v7.app.NotificationCompat.MediaStyle mStyle;
    private MediaMetadataCompat mMediaMetadata;
    private PlaybackStateCompat mPlaybackState;
    private MediaControllerCompat.TransportControls mTransportControls;
    private PendingIntent mPlayPendingIntent, mPausePendingIntent, mStopPendingIntent, mNextPendingIntent, mPrevPendingIntent;
    private MediaControllerCompat mController;
    private AbstractPlaylist mPlaylist;
    private int mArtworkWidth;
    private int mArtworkHeight;
    /**
     * A "pause" press sets this flag, and the next "play" copies it into mContinuedFromPaused. The
     * following createNotification then only restarts foreground with the existing builder instead
     * of rebuilding it.
     */
    private boolean wasPaused = false;
    private boolean mContinuedFromPaused = false;
    private boolean mIsLiveRadio;
    private NotificationSkipObserver mNotificationSkipObserver;
    private boolean mCbcBuild;
    /** The button receiver is registered once, so each button press is received once. */
    private boolean mReceiverRegistered;

    /**
     * A playback-state change runs updateNotificationPlaybackState, which removes the notification
     * unless mStarted is set. A destroyed session makes the code fetch the service's current token
     * again.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    mPlaybackState = state;
                    updateNotificationPlaybackState();
                }

                @Override
                public void onSessionDestroyed() {
                    updateSessionToken();
                }
            };


    public MusicNotification() {
    }

    public MusicNotification(AudioService audioService) {
        mAudioService = audioService;
        updateSessionToken();
        NOTIFICATION_ID = 1379;
        mCbcBuild = mAudioService.getResources().getBoolean(R.bool.cbc_build);

        // All five PendingIntents share request code 100, but their intent actions differ, so the
        // system keeps them as distinct intents. FLAG_CANCEL_CURRENT replaces any matching intent
        // left over from an earlier instance.
        mPausePendingIntent = PendingIntent.getBroadcast(mAudioService, 100, createActionIntent("pause"), PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayPendingIntent = PendingIntent.getBroadcast(mAudioService, 100, createActionIntent("play"), PendingIntent.FLAG_CANCEL_CURRENT);
        mNextPendingIntent = PendingIntent.getBroadcast(mAudioService, 100, createActionIntent("next"), PendingIntent.FLAG_CANCEL_CURRENT);
        mPrevPendingIntent = PendingIntent.getBroadcast(mAudioService, 100, createActionIntent("prev"), PendingIntent.FLAG_CANCEL_CURRENT);
        mStopPendingIntent = PendingIntent.getBroadcast(mAudioService, 100, createActionIntent("stop"), PendingIntent.FLAG_CANCEL_CURRENT);

        mNotificationManager = (NotificationManager) mAudioService.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationSkipObserver = new NotificationSkipObserver(PlayerContract.View.skipObservable, mAudioService);
        // Removes any notification this app still shows before the first one is posted.
        mNotificationManager.cancelAll();
    }

    private Intent createActionIntent(String actionName) {
        return new Intent(actionName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only "pause" and "play" change mainAction. "prev", "next" and "stop" keep the current
        // main button, and an unknown action just posts the notification again.
        switch (intent.getAction()) {
            case "pause":
                mTransportControls.pause();
                mainAction = generateAction(R.drawable.asset_player_play_44pt, "play", mPlayPendingIntent);
                // stopForeground(false) takes the service out of the foreground but leaves the
                // notification visible.
                mAudioService.stopForeground(false);
                mStarted = false;
                mAudioService.setIsPausedManually(true);
                wasPaused = true;
                break;
            case "play":
                mContinuedFromPaused = wasPaused;
                wasPaused = false;

                mTransportControls.play();
                mAudioService.setIsPausedManually(false);
                // Live radio shows a stop icon, but the button still broadcasts "pause".
                mainAction = !mIsLiveRadio ? generateAction(R.drawable.pause_button, "pause", mPausePendingIntent) : generateAction(R.drawable.stop_button, "pause", mPausePendingIntent);
                break;
            case "prev":
                mTransportControls.skipToPrevious();
                break;
            case "next":
                mTransportControls.skipToNext();
                break;
            case "stop":
                mTransportControls.stop();
                break;
            default:
                break;
        }
        // Both branches post with start=true; with no network, the main button becomes a disabled
        // play icon.
        if (!mAudioService.isNetworkDisconnected())
            addActions(true);
        else
            deadNetworkNotification();
    }


    private static Bitmap getDefaultArtwork() {
        return BitmapFactory.decodeResource(mAudioService.getResources(), R.mipmap.ic_launcher);
    }

    private void deadNetworkNotification() {

        // A null PendingIntent makes the button do nothing when tapped.
        mainAction = generateAction(R.drawable.asset_player_play_disabled_44pt, "play", null);
        mAudioService.stopForeground(false);


        if (mArtworkBitmap == null) {
            mArtworkBitmap = getDefaultArtwork();
        }
        // The session is attached to the style only when the artwork differs pixel-wise from the
        // launcher icon, which is decoded again for each comparison. This matches
        // FetchBitmapAsync, which detaches the session whenever it falls back to that icon.
        if (!mArtworkBitmap.sameAs(getDefaultArtwork()))
            mStyle.setMediaSession(mSessionToken);

        mNotificationBuilder.setLargeIcon(mArtworkBitmap)
                .setStyle(mStyle)
                .setSmallIcon(R.drawable.asset_status_icon_24pt);
        addActions(true);

    }

    /**
     * Must follow the constructor, which sets the service, builder dependencies and pending
     * intents. The receiver is registered at most once, however often this is called.
     */
    public void onShowNotification(boolean isPlaying) {

        mIsPlaying = isPlaying;

        createNotification();

        IntentFilter filter = new IntentFilter();
        filter.addAction("pause");
        filter.addAction("play");
        filter.addAction("next");
        filter.addAction("prev");
        filter.addAction("stop");
        if (!mReceiverRegistered) {
            mAudioService.registerReceiver(MusicNotification.this, filter);
            mReceiverRegistered = true;
        }
        // Reset after the build, so only the build right after a paused-then-played press takes
        // the shortcut.
        mContinuedFromPaused = false;
    }

    private void createNotification() {

        // The shortcut reuses the builder from the previous build unchanged and only promotes the
        // service to foreground again.
        if (mContinuedFromPaused)
            startForeground();
        else {
            Intent startActivityIntent = new Intent(mAudioService, MainActivity.class);
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(mAudioService, 100,
                    startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Every following step reads this playlist from the app-wide playlist manager, and
            // title and content come from it.
            mPlaylist = CbcApplication.sPlaylistManager.getCurrentPlaylist();

            // Notification channels exist only from Android O, and creating one again with the
            // same id on each build is allowed.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = mAudioService.getResources().getString(R.string.name_notification_channel);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                mNotificationManager.createNotificationChannel(channel);
            }
            mNotificationBuilder = new NotificationCompat.Builder(mAudioService, CHANNEL_ID);

            mStyle = new android.support.v7.app.NotificationCompat.MediaStyle();
            // Indices 0, 1 and 2 match the order in addActions: previous, main, next.
            mStyle.setShowActionsInCompactView(0, 1, 2);

            // Live radio needs both live playable items and the LIVE_AUDIO playlist type.
            mIsLiveRadio = mPlaylist.hasLivePlayableItems() && mPlaylist.getType() == AbstractPlaylist.PLAYLIST_TYPE.LIVE_AUDIO;
            AbstractTrack currentTrack = mPlaylist.getCurrentTrack();
            String title = mPlaylist.getName();

            if (currentTrack != null) {
                MediaMetadataCompat metadata = currentTrack.getMetadata();
                String programTitle;
                String artwork = null;
                String content;

                programTitle = mPlaylist.buildNotificationMessage();

                // Artwork comes from one of three sources: the muse-radio program for the default
                // muse radio id in a non-CBC build, the live-radio program, or the playlist's cast
                // info. The artwork stays null if the chosen source has nothing.
                if (!mCbcBuild && currentTrack.getId().equals(mAudioService.getString(R.string.default_muse_radio_id))) {
                    if (CbcApplication.getInstance().getMuseRadioManager().getCurrentProgram() != null)
                        artwork = CbcApplication.sMuseRadioManager.getCurrentProgram().getProgramArtwork();
                } else {
                    if (mIsLiveRadio) {
                        CbcLiveRadioManager radioManager = CbcApplication.getInstance().getLiveRadioManager();
                        Program program = radioManager.getCurrentProgram();
                        Region region = radioManager.getCurrentRegion();
                        if (region != null && program != null) {
                            // For live radio the playlist's message is replaced by "regionName -
                            // programTitle", but only when both region and program are known.
                            programTitle = region.getRegionName() + " - " + program.getProgramTitle();
                            try {
                                artwork = program.getProgramArtwork();
                            } catch (NullPointerException ne) {
                                LogUtils.LOGE(TAG, ne.getMessage());
                            }
                        }
                    } else {
                        CastMediaInfo castMediaInfo = mPlaylist.getCastMediaInfo();
                        if (castMediaInfo != null) {
                            try {
                                artwork = castMediaInfo.getPlaylistImage();
                            } catch (NullPointerException e) {
                                LogUtils.LOGE(TAG, e.getMessage());
                            }
                        }
                    }
                }

                LogUtils.LOGD(TAG, "Notific artwork: " + artwork);

                if (mIsLiveRadio) {
                    content = programTitle;
                } else {
                    content = currentTrack.buildNotificationMessage();
                }

                // Metadata goes to the session first, so the MediaStyle attached below shows the
                // current track.
                mAudioService.getMediaSession().setMetadata(metadata);
                mNotificationBuilder.setSmallIcon(R.drawable.asset_status_icon_24pt).
                        setVisibility(NotificationCompat.VISIBILITY_PUBLIC).
                        setContentTitle(title).
                        setContentText(content).
                        setContentIntent(contentIntent).
                        setShowWhen(false).
                        setLargeIcon(mArtworkBitmap).setPriority(NotificationCompat.PRIORITY_MAX);

                // When the network is down, deadNetworkNotification posts the notification
                // directly, and both foreground start and the artwork fetch are skipped.
                if (mAudioService.isNetworkDisconnected()) {
                    deadNetworkNotification();
                } else {
                    if (mIsPlaying) {
                        mainAction = !mIsLiveRadio ? generateAction(R.drawable.pause_button, "pause", mPausePendingIntent) : generateAction(R.drawable.stop_button, "pause", mPausePendingIntent);
                    } else {
                        mAudioService.stopForeground(false);
                        mStarted = false;
                        mainAction = generateAction(R.drawable.asset_player_play_44pt, "play", mPlayPendingIntent);
                    }

                    // With start=false nothing is posted yet; posting happens in startForeground
                    // or when the artwork fetch finishes.
                    addActions(false);

                    mStyle.setMediaSession(mSessionToken);

                    mNotificationBuilder.setStyle(mStyle);

                    // Casting also keeps the service in the foreground even when local playback is
                    // not running.
                    if ((mIsPlaying || mAudioService.isCasting()) && !mStarted) {
                        startForeground();
                    }

                    // A null or empty URL makes the task return null, so the default icon is used
                    // and the session is detached from the style.
                    new FetchBitmapAsync().execute(artwork);
                }
            }
        }
    }

    void setArtworkSize() {

        mArtworkWidth = mAudioService.getResources().getDimensionPixelSize(
                android.R.dimen.notification_large_icon_width);
        mArtworkHeight = mAudioService.getResources().getDimensionPixelSize(
                android.R.dimen.notification_large_icon_height);

    }

    /**
     * Catching here lets a call made before any builder exists just log and return.
     */
    private static void startNotify() {

        LogUtils.LOGD(TAG, "Notification.NOTIFY");

        try {
            mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
        } catch (IllegalArgumentException | NullPointerException e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }
    }

    public static boolean notificationExists()
    {
        boolean exists = false;

        // getActiveNotifications needs API 23, so below that this always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
                for (StatusBarNotification notification : notifications) {
                    if (notification.getId() == NOTIFICATION_ID) {
                        exists = true;
                        break;
                    }
                }
            } catch (NullPointerException ne) {
                LogUtils.LOGE(TAG, ne.getMessage());
            }
        }
        return exists;
    }

    private void addActions(boolean start) {
        // The previous button is enabled only for AudioFirstPlayPlaylist; every other playlist
        // gets a disabled icon with no intent.
        boolean prevEnabled = mPlaylist instanceof AudioFirstPlayPlaylist;
        // && binds tighter than ||, so this is (mCbcBuild && command is not "enable_skip") ||
        // disconnected || live. For example, in a non-CBC build that is connected and not live,
        // next stays enabled whatever the skip command is.
        boolean nextremoved = mCbcBuild && (!mNotificationSkipObserver.getCommand().equals("enable_skip")) || mAudioService.isNetworkDisconnected() || mIsLiveRadio;

        // Clearing the builder's action list first stops repeated builds from adding duplicate
        // buttons.
        mNotificationBuilder.mActions.clear();

        mNotificationBuilder.addAction(prevEnabled ? generateAction(R.drawable.skip_prev_button, "previous", mPrevPendingIntent) : generateAction(R.drawable.asset_player_previous_disabled_44pt, "previous", null)).
                addAction(mainAction).
                addAction(nextremoved ? generateAction(R.drawable.asset_player_next_disabled_44pt, "next", null) : generateAction(R.drawable.skip_button, "next", mNextPendingIntent));

        if (start)
            startNotify();

    }

    private NotificationCompat.Action generateAction(int icon, String title, PendingIntent pendingIntent) {
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * This static class holds no reference to the notification object; it reads and writes only
     * the static builder, style and artwork.
     */
    private static class FetchBitmapAsync extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            if (urls[0] != null && !urls[0].isEmpty()) {
                try {
                    // The image is downloaded and scaled to 256 by 256 off the main thread; an
                    // IOException leaves the result null.
                    bitmap = BitmapHelper.fetchAndRescaleBitmap(urls[0], 256, 256);
                } catch (IOException e) {
                    LogUtils.LOGE(TAG, "failed fetching bitmap..." + e.getMessage());
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            super.onPostExecute(bitmap);

            LogUtils.LOGD(TAG, "onPOstexec");

            if (bitmap == null) {
                bitmap = getDefaultArtwork();
                // Falling back to the launcher icon also removes the session from the style, the
                // same rule deadNetworkNotification uses.
                mStyle.setMediaSession(null);
            }
            if (mNotificationBuilder != null) {
                LogUtils.LOGD(TAG, "setLargeIcon...");
                mNotificationBuilder.setLargeIcon(bitmap);
                startNotify();
            }

            // Stored so the next build, and deadNetworkNotification, reuse it as the large icon.
            mArtworkBitmap = bitmap;
        }
    }

    public void stopNotification() {

        mStarted = false;

        // The controller callback is removed first so that no playback-state change arrives while
        // the notification is being torn down.
        mController.unregisterCallback(controllerCallback);

        try {
            mAudioService.unregisterReceiver(MusicNotification.this);
        } catch (IllegalArgumentException ignored) {

        }
        mReceiverRegistered = false;
        // true removes the notification together with the foreground state.
        mAudioService.stopForeground(true);
    }

    /**
     * Static, so it posts whatever the shared builder currently holds; mStarted becomes true only
     * if the call does not throw.
     */
    public static void startForeground() {
        LogUtils.LOGD(TAG, "Notification.STARTFG");
        try {
            mAudioService.startForeground(NOTIFICATION_ID, mNotificationBuilder.build());
            mStarted = true;
        } catch (IllegalArgumentException | NullPointerException e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }
    }

    private void updateSessionToken() {
        if (mAudioService.getMediaSession() != null) {
            MediaSessionCompat.Token freshToken = mAudioService.getMediaSession().getSessionToken();
            // The controller is rebuilt only when the token is new or has changed, and the
            // callback moves to the new controller only while mStarted is set.
            if (mSessionToken == null || !freshToken.equals(mSessionToken)) {
                if (mController != null) {
                    mController.unregisterCallback(controllerCallback);
                }
                mSessionToken = freshToken;
                try {
                    mController = new MediaControllerCompat(mAudioService, mSessionToken);
                } catch (RemoteException e) {
                    LogUtils.LOGE(TAG, "Error: " + e.getMessage());
                }
                mTransportControls = mController.getTransportControls();
                if (mStarted) {
                    mController.registerCallback(controllerCallback);
                }
            }
        }
    }

    private void updateNotificationPlaybackState() {
        // With no state or no foreground start, the notification is removed; otherwise only the
        // timestamp and chronometer are turned off.
        if (mPlaybackState == null || !mStarted) {
            mAudioService.stopForeground(true);
        } else {
            if (mNotificationBuilder != null) {
                mNotificationBuilder.setWhen(0)
                        .setShowWhen(false)
                        .setUsesChronometer(false);
            }
        }
    }
}
