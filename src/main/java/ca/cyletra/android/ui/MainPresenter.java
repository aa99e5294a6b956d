/*
 * Connects the main screen (MainContract.View) to application-level services and turns their
 * callbacks into view calls. registerReceivers and unregisterReceivers attach and detach local
 * broadcast receivers for geo-IP, data, DRP, connectivity and audio UI updates, each built with
 * this presenter as its listener. Play requests arrive as Bundles in onPlayTapped, which checks
 * the network, marks whether the content is new, picks a player fragment type from the source
 * string and passes the bundle to the view. First-play items without an album go through
 * fetchFirstPlayMeta, which calls onPlayTapped again once the album arrives. mPlaylistInfo keeps
 * the last play bundle so onEqualizerTapped can reopen the player.
 */
package ca.cyletra.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import ca.cyletra.android.R;
import ca.cyletra.android.cast.CastPlayer;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.data.DataReceiver;
import ca.cyletra.android.data.contract.LineupContract;
import ca.cyletra.android.data.db.LineupDatabase;
import ca.cyletra.android.data.handler.NeuroHandler;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.Genre;
import ca.cyletra.android.models.PlaylistBuilder;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.audio.AudioLivePlaylist;
import ca.cyletra.android.models.audio.AudioOnDemandPlaylist;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.models.video.CBCVideoTrack;
import ca.cyletra.android.models.video.VideoLivePlaylist;
import ca.cyletra.android.receivers.ConnectionChangeReceiver;
import ca.cyletra.android.receivers.DrpReceiver;
import ca.cyletra.android.receivers.FirstPlayMetaReceiver;
import ca.cyletra.android.receivers.GeoIpReceiver;
import ca.cyletra.android.receivers.UIUpdateReceiver;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.services.FirstPlayMetaService;
import ca.cyletra.android.services.MuseScheduleService;
import ca.cyletra.android.services.ScheduleService;
import ca.cyletra.android.tasks.FetchStationsTask;
import ca.cyletra.android.utils.Constants;
import ca.cyletra.android.utils.LogUtils;

import com.google.common.base.Preconditions;

import java.util.ArrayList;

public class MainPresenter implements MainContract, MainContract.Presenter, UIUpdateReceiver.UIUpdateListener {

    /**
     * 1000 * 60 * 60 ms = 3,600,000 ms, one hour. checkGeofencing compares it with the time since
     * mLastGeoCheckedTimestamp, so the geolocation service starts at most once per hour.
     */
    private static final long RETRY_IN = 1000 * 60 * 60;

    private static final String TAG = MainPresenter.class.getName();

    /**
     * Bundle keys that onPlayTapped reads from the caller's bundle and that stay in the bundle
     * handed to showPlayer.
     */
    public static final String PLAY_LINE_ARTWORK = "play_lineup_artwork";
    public static final String PLAY_TITLE = "play_title";
    public static final String PLAYLIST_OBJ = "playlist_obj";
    public static final String PLAY_SOURCE = "play_source";
    public static final String PLAY_SOURCE_ID = "play_source_id";
    public static final String PLAY_TYPE = "play_type";

    /**
     * PLAY_GENRE_OBJ holds a Genre, built from PLAY_GENRE_ID and PLAY_GENRE in onPlayTapped or
     * taken from an AudioOnDemandPlaylist in onEqualizerTapped. PLAY_GENRE_LIST holds that
     * playlist's genres.
     */
    public static final String PLAY_DESCRIPTION = "play_description";
    public static final String PLAY_GENRE = "play_genre";
    public static final String PLAY_GENRE_ID = "play_genre_id";
    public static final String PLAY_GENRE_OBJ = "play_genre_obj";
    public static final String PLAY_GENRE_LIST = "play_genre_list";

    /**
     * While false, onGeoIpIsCanada only logs. Only setGeoIpEnabled changes it.
     */
    private boolean mIsGeoIpEnabled = false;

    /*-----------------------------------------
        Private Variables
    -------------------------------------------*/
    private long mLastGeoCheckedTimestamp;
    /**
     * The bundle last passed to onPlayTapped, kept by reference, so the keys onPlayTapped adds
     * later are visible here too. onEqualizerTapped does nothing while it is still null.
     */
    private Bundle mPlaylistInfo;
    /**
     * Cleared to null by onDestroy, despite the annotation.
     */
    @NonNull
    private transient CbcApplication mApplication;

    /*-----------------------------------------
        Private Objects
    -------------------------------------------*/
    @NonNull
    private DataReceiver mDataReceiver;
    /**
     * Cleared by onDestroy. For that reason the forwarding methods and the delayed and async
     * callbacks check it for null before use.
     */
    @NonNull
    private MainContract.View mMainActivity;
    /**
     * This receiver and the next two are created in the constructor. unregisterReceivers sets them
     * to null, and registerReceivers recreates any that are null.
     */
    @NonNull
    private GeoIpReceiver mGeoReceiver;
    @NonNull
    private DrpReceiver mDrpReceiver;
    @NonNull
    private ConnectionChangeReceiver mConnectionReceiver;
    /**
     * Created lazily by registerUiUpdateReceiver rather than in the constructor, so it is null
     * until registerReceivers has run once.
     */
    @NonNull
    private UIUpdateReceiver mUiUpdateReceiver;

    /**
     * checkNotNull throws NullPointerException for a null argument before any receiver is built. A
     * timestamp of 0 makes the first checkGeofencing call start the service, because the current
     * time minus 0 is far above one hour.
     */
    public MainPresenter(@NonNull MainContract.View mainActivity, @NonNull CbcApplication application) {
        mApplication = Preconditions.checkNotNull(application);
        mMainActivity = Preconditions.checkNotNull(mainActivity);
        mGeoReceiver = new GeoIpReceiver(this);
        mDrpReceiver = new DrpReceiver(this);
        mDataReceiver = new DataReceiver(this);
        mConnectionReceiver = new ConnectionChangeReceiver(this);
        mLastGeoCheckedTimestamp = 0;
    }

    /**
     * Turns the geo-IP handling in onGeoIpIsCanada on or off; it starts off.
     */
    public void setGeoIpEnabled(boolean enabled){
        mIsGeoIpEnabled=enabled;
    }

    /**
     * Reuses the existing receiver when there is one, so calling registerReceivers again does not
     * create a second listener object.
     */
    private void registerUiUpdateReceiver() {
        LogUtils.LOGD(TAG, "registerUiUpdateReceiver");

        if (mUiUpdateReceiver == null) {
            mUiUpdateReceiver = new UIUpdateReceiver(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_PAUSE");
        filter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_PREPARED");
        filter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_PLAYBACK_STOP");
        filter.addAction("ca.cyletra.android.services.AudioService.UPDATE_UI_PLAYBACK_ERROR");

        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app process reach it.
        LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).registerReceiver(mUiUpdateReceiver, filter);

    }

    @Override
    public void onTopFragmentOpen(){
        LogUtils.LOGD(TAG, "onTopFragmentOpen");
        mMainActivity.makeTopFragmentVisible();
    }

    @Override
    public void onTopFragmentClose(){
        mMainActivity.removeTopFragment();
    }

    /**
     * When the failed playlist has a backup track, shows a toast and, 3000 ms later, replaces the
     * top fragment with a video player for that backup. When it has none, nothing happens here.
     */
    @Override
    public void onVideoPlaybackError(final VideoLivePlaylist playlist){
            // Read before any check, so a null playlist throws NullPointerException at this point.
            final CBCVideoTrack backupVideo = playlist.getBackupTrack();
            if (mMainActivity != null) {

                // The runnable checks mMainActivity again because the view may be released during
                // the 3 second delay. The args carry the backup's id but the failed playlist's
                // name as title.
                final Runnable backupRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been destroyed in the meantime.
                        if (mMainActivity == null) return;
                        mMainActivity.removeTopFragment();
                        Bundle args = new Bundle();

                        if (backupVideo != null) {
                            LogUtils.LOGD(TAG, "Backup video : " + backupVideo.getId() + " - " + backupVideo.getTitle() + " - " + backupVideo.getSource());
                            args.putString("video_id", backupVideo.getId());
                            args.putString("video_title", playlist.getName());
                            args.putSerializable("playlistBackupVideo", backupVideo);
                            args.putSerializable("source", "LIVE_VIDEO");

                            args.putInt(Constants.KEY_FRAG_TYPE, Constants.FRAG_TYPE_PLAYER_VIDEO);
                            args.putInt(Constants.KEY_FRAG_CONTAINER, Constants.FRAG_CONTAINER_PLAYER);

                            mMainActivity.showPlayer(Constants.FRAG_TYPE_PLAYER_VIDEO, args);
                        }
                    }
                };

                if (backupVideo != null) {
                    // new Handler() binds to the calling thread's Looper, so this path must run on
                    // a thread that has one, such as the main thread.
                    final Handler handler = new Handler();
                    Toast toastMessage = Toast.makeText(mApplication.getApplicationContext(), "Error playing the video trying backup video in 3 seconds ...", Toast.LENGTH_SHORT);
                    toastMessage.show();
                    handler.postDelayed(backupRunnable, 3000);
                }

            }


    }

    /**
     * Detaches all receivers. The connection receiver is detached through the application, outside
     * the try block.
     */
    @Override
    public void unregisterReceivers() {
        mApplication.unRegisterConnectionReceivers(mConnectionReceiver);
        Context ctx = mApplication.getApplicationContext();

        // Steps run in order inside one try block. A receiver that is already null, for example
        // from a second call with no registerReceivers in between, throws NullPointerException.
        // The remaining steps, including unbindDrpService, are then skipped and the exception is
        // only logged.
        try {
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mGeoReceiver);
            mGeoReceiver.unregisterListener();
            mGeoReceiver = null;

            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mDataReceiver);
            mDataReceiver.unregisterListener();
            mDataReceiver = null;

            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mDrpReceiver);
            mDrpReceiver.unregisterListener();
            mDrpReceiver = null;

            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mUiUpdateReceiver);
            mUiUpdateReceiver.unregisterListener();
            mUiUpdateReceiver = null;

            mApplication.unbindDrpService();
        } catch (Exception e) {
            LogUtils.LOGD(TAG, e.getMessage() != null ? e.getMessage() : "unregisterReceivers exception");
        }
    }

    /**
     * Registers the UI receiver first, then recreates any receiver that unregisterReceivers set to
     * null. Only after that does it register them, so no null is ever passed to a register call.
     */
    @Override
    public void registerReceivers() {
        registerUiUpdateReceiver();

        if (mConnectionReceiver == null)
            mConnectionReceiver = new ConnectionChangeReceiver(this);

        if (mGeoReceiver == null)
            mGeoReceiver = new GeoIpReceiver(this);

        if (mDrpReceiver == null)
            mDrpReceiver = new DrpReceiver(this);

        if (mDataReceiver == null)
            mDataReceiver = new DataReceiver(this);

        // The connection receiver is registered through the application, not
        // LocalBroadcastManager, matching unRegisterConnectionReceivers in unregisterReceivers.
        mApplication.registerConnectionReceivers(mConnectionReceiver);

        LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).registerReceiver(
                mGeoReceiver,
                new IntentFilter("com.syvetro.musique.GEOIP.RECEIVER"));

        LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).registerReceiver(
                mDataReceiver,
                new IntentFilter("com.syvetro.musique.data.RECEIVER"));

        LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).registerReceiver(
                mDrpReceiver,
                new IntentFilter("com.syvetro.musique.DRP.RECEIVER"));
    }

    /**
     * Forwards without a null check. It is reached from updatePause and updatePrepared, and a call
     * after onDestroy throws NullPointerException.
     */
    @Override
    public void updateEqualizer() {
        mMainActivity.updateEqualizer();
    }

    @Override
    public void onScroll(int y, int oldY, android.view.View toolbar) {
        // This and the toolbar methods below only forward to the view, and do nothing once
        // onDestroy has cleared it.
        LogUtils.LOGD(TAG, "onScroll");
        if (mMainActivity != null)
            mMainActivity.onScroll(y, oldY, toolbar);
    }

    @Override
    public void unregisterToolbar(android.view.View mToolbar) {
        LogUtils.LOGD(TAG, "unregisterToolbar");
        if (mMainActivity != null)
            mMainActivity.unregisterToolbar(mToolbar);
    }

    @Override
    public void registerToolbar(android.view.View mToolbar) {
        LogUtils.LOGD(TAG, "registerToolbar");
        if (mMainActivity != null)
            mMainActivity.registerToolbar(mToolbar);
    }

    @Override
    public void updateToolbarOpacity(float alpha){
        if (mMainActivity != null)
            mMainActivity.updateToolbarOpacity(alpha);
    }

    @Override
    public void resetToolbarOpacity(){
        if (mMainActivity != null)
            mMainActivity.resetToolbarOpacity();
    }

    /*-----------------------------------------
        IMPLEMENT NETWORK CHANGE RECEIVER
    -------------------------------------------*/
    @Override
    public boolean checkInternetConnection() {
        // The network counts as up only when an active NetworkInfo exists and its detailed state
        // is CONNECTED. States such as CONNECTING or AUTHENTICATING count as down.
        boolean isNetworkUp = false;
        ConnectivityManager connManager =
                (ConnectivityManager) mApplication.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            isNetworkUp = false;
        } else {
            NetworkInfo.DetailedState state = networkInfo.getDetailedState();
            if (state == NetworkInfo.DetailedState.CONNECTED) {
                isNetworkUp = true;
            }
        }

        // When down, this also shows the disconnected message. A tap in onPlayTapped or
        // onEqualizerTapped while offline therefore gives feedback and does nothing else.
        if (!isNetworkUp)
            onDisconnectedOrFailed();

        return isNetworkUp;
    }

    @Override
    public boolean checkGeofencing() {
        LogUtils.LOGD(TAG, "checkGeofencing");
        // Example: with the timestamp at 0 the first call starts the service. A call 30 minutes
        // after a start returns false, and one more than 60 minutes after returns true.
        if (System.currentTimeMillis() - mLastGeoCheckedTimestamp > RETRY_IN) {
            if (mMainActivity != null) {
                LogUtils.LOGD(TAG, "starting geofencing");
                mMainActivity.startGeoLocationService();
            }
            // Updated even when the view is null. In that case the hourly slot is used up without
            // starting the service.
            mLastGeoCheckedTimestamp = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Returns whether the DRP service was started, which happens only when the application reports
     * a triggered DRP state.
     */
    @Override
    public boolean checkDrpStatus() {
        LogUtils.LOGD(TAG, "checkDrpStatus");
        if (mApplication.isDrpTriggered()) {
            mApplication.startDrpService();
            return true;
        } else {
            return false;
        }
    }

    /*-----------------------------------------
        IMPLEMENT GEO IP RECEIVER LISTENER
    -------------------------------------------*/
    @Override
    public void onGeoIpChange(Intent intent) {
        LogUtils.LOGD(TAG, "onGeoIpChange");
    }

    @Override
    public void onGeoIpIsCanada(boolean isCA) {
        LogUtils.LOGD(TAG,"onGeoIpIsCanada");
        // Nothing happens unless geofencing was enabled through setGeoIpEnabled and the audio
        // service, once bound, has its network connected.
        if(mIsGeoIpEnabled){
            LogUtils.LOGD(TAG, "GEOFENCING ENABLED");
            // A null audio service counts as connected, so the check can run before the service
            // exists.
            if (mApplication.sService == null || !mApplication.sService.isNetworkDisconnected()) {
                LogUtils.LOGD(TAG, "" + isCA);
                // Only a result that differs from the stored location resets the live radio
                // regions, saves the new value and refreshes the view data.
                if (isCA != mApplication.getInstance().isUserInCanada()) {
                    LogUtils.LOGD(TAG, "onGeoIpIsCanada refreshing the app yooooooooo");
                    if (CbcLiveRadioManager.sInstance != null)
                        CbcLiveRadioManager.sInstance.resetRegions();

                    mApplication.getInstance().saveUserLocation(isCA);
                    if (mMainActivity != null) {
                        mMainActivity.refreshData();
                    }
                }

                if (mMainActivity != null) {
                    // Independent of the change check above: every result with isCA false shows
                    // the international alert, even if nothing changed.
                    if (!isCA) {
                        mMainActivity.showInternationalAlert();
                    }
                }
            }
        } else LogUtils.LOGD(TAG, "GEOFENCING DISABLED");
    }

    /*-----------------------------------------
        IMPLEMENT DATAFLOW RECEIVER LISTENER
    -------------------------------------------*/
    @Override
    public void onDataError(int code, String content) {
        LogUtils.LOGD(TAG, "onDataError \nrequest: " + content + "\n id: " + code);
    }

    @Override
    public void onDataError(String code, String content) {
        LogUtils.LOGD(TAG, "onDataError");
    }

    @Override
    public void onDataSuccess(int code, String content) {
        LogUtils.LOGD(TAG, "onDataSuccess");
    }

    /**
     * ONLINE clears the saved DRP state, unbinds the service, removes the DRP view and reloads
     * data. OFFLINE saves the state and shows the DRP view with bgUrl. Any other status is
     * ignored. The view is used without a null check.
     */
    @Override
    public void onDrpStatusChange(DrpReceiver.DRP_STATUS drpStatus, String bgUrl) {
        if (drpStatus == DrpReceiver.DRP_STATUS.ONLINE) {
            mApplication.saveDrpState(false);
            mApplication.unbindDrpService();
            mMainActivity.removeDrpView();
            mMainActivity.refreshData();
        } else if (drpStatus == DrpReceiver.DRP_STATUS.OFFLINE) {
            mApplication.saveDrpState(true);
            mMainActivity.showDrpView(bgUrl);
        }
    }

    @Override
    public void onStateChanged(NetworkInfo.DetailedState state) {
    }

    @Override
    public void onConnectingOrAuthenticating() {
        // checkNotNull makes this and the other network callbacks below throw NullPointerException
        // if they arrive after onDestroy, instead of silently doing nothing.
        Preconditions.checkNotNull(mMainActivity).showConnectingNetworkMessage();

    }

    @Override
    public void onDisconnecting() {
        Preconditions.checkNotNull(mMainActivity).showDisconnectedNetworkMessage();
    }

    @Override
    public void onDisconnectedOrFailed() {
        Preconditions.checkNotNull(mMainActivity).showDisconnectedNetworkMessage();
    }

    @Override
    public void onConnected(float elapsedTime) {
        // Only a positive elapsedTime shows the connected message. Zero or a negative value
        // changes nothing on screen.
        if (elapsedTime > 0)
            Preconditions.checkNotNull(mMainActivity).showConnectedNetworkMessage();
    }

    /*-----------------------------------------
        IMPLEMENT PRESENTER CONTRACT
    -------------------------------------------*/
    /**
     * menu icon in top bar is tapped,
     * used to start menu
     **/
    @Override
    public void onMenuTapped() {
        // Opens the menu fragment in the player container.
        Bundle args = new Bundle();
        args.putInt(Constants.KEY_FRAG_TYPE, Constants.FRAG_MENU);
        args.putInt(Constants.KEY_FRAG_CONTAINER, Constants.FRAG_CONTAINER_PLAYER);
        mMainActivity.showMenu(args);
    }

    @Override
    public void onEqualizerTapped() {
        // Reopens the player for the playlist now playing. It needs a network connection, a
        // current playlist with an id, and a bundle saved by an earlier onPlayTapped.
        boolean isConnected = checkInternetConnection();
        if (isConnected) {
            // Throws NullPointerException if the application has not created its playlist manager
            // yet.
            CbcPlaylistManager playlistManager = Preconditions.checkNotNull(CbcApplication.sPlaylistManager);

            AbstractPlaylist playlist = playlistManager.getCurrentPlaylist();

            if (playlist != null && playlist.getId() != null && mPlaylistInfo != null) {

                // prepare args bundle
                Bundle args = new Bundle();
                // first_playback is set to false in both bundles so that reopening the player is
                // not counted as a new playback.
                args.putBoolean("first_playback", false);
                mPlaylistInfo.putBoolean("first_playback", false);

                // set the type of fragment to launch
                int type = -1;
                AbstractPlaylist.PLAYLIST_TYPE playlistType = playlist.getType();

                // pack the arguments
                args.putString(PLAY_SOURCE_ID, playlist.getId());
                args.putString(PLAY_TITLE, playlist.getName());
                args.putString(PLAY_LINE_ARTWORK, playlist.getArtwork());

                // switch type and change stuff accordingly
                switch (playlistType) {
                    case LIVE_AUDIO:
                        type = Constants.FRAG_TYPE_PLAYER_LIVE;
                        break;
                    case AUDIO:
                        type = Constants.FRAG_TYPE_PLAYER;
                        // The casts assume that every playlist of type AUDIO is an
                        // AudioOnDemandPlaylist. Otherwise a ClassCastException is thrown here.
                        args.putSerializable(PLAY_GENRE_LIST, ((AudioOnDemandPlaylist) playlist).getGenres());
                        args.putSerializable(PLAY_GENRE_OBJ, ((AudioOnDemandPlaylist) playlist).getGenre());

                        mPlaylistInfo.putSerializable(PLAY_GENRE_LIST, ((AudioOnDemandPlaylist) playlist).getGenres());
                        mPlaylistInfo.putSerializable(PLAY_GENRE_OBJ, ((AudioOnDemandPlaylist) playlist).getGenre());
                        break;
                    case AUDIO_FIRST_PLAY:
                        type = Constants.FRAG_TYPE_PLAYER_FP;
                        // The first-play player gets the playlist object under "playlist", the
                        // same key onPlayTapped checks to decide whether an album must be fetched
                        // first.
                        args.putSerializable("playlist", playlist);
                        break;
                }

                // if the playlist type really exists, launch it
                if (type > -1) {
                    // The player is shown with mPlaylistInfo, the bundle saved by onPlayTapped,
                    // updated with the current playlist's arguments built above.
                    mPlaylistInfo.putAll(args);
                    mMainActivity.showPlayer(type, mPlaylistInfo);
                }
            }
        }
    }

    @Override
    public void onPlayTapped(@NonNull Bundle playInfo) {
        // A tap while offline stops here, after checkInternetConnection has shown the disconnected
        // message.
        boolean isConnected = checkInternetConnection();
        if (isConnected) {
            int type =-1;
            // Saved before any validation, so even a bundle that plays nothing becomes the one
            // onEqualizerTapped reuses.
            mPlaylistInfo = playInfo;

            // fetch fields
            String playType = playInfo.getString(PLAY_TYPE);
            String source = playInfo.getString(PLAY_SOURCE);
            String sourceId = playInfo.getString(PLAY_SOURCE_ID);
            String title = playInfo.getString(PLAY_TITLE);
            String genre = playInfo.getString(PLAY_GENRE);
            String genreId = playInfo.getString(PLAY_GENRE_ID);
            String description = playInfo.getString(PLAY_DESCRIPTION, "");
			// restart the cast position when switching to other content
            resetTimerIfCasting(sourceId);

            Log.d(TAG, "Genre: " + genre);
            // The genre is saved under "genre" in the GENRE preferences even when it is null.
            // commit writes synchronously on the calling thread.
            SharedPreferences preferences = mApplication.getSharedPreferences("GENRE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("genre", genre);
            editor.commit();

            Log.d(TAG, "LAUNCH [title:" + title
                    + ", genre:" + genre
                    + ", type:" + playType
                    + ", source:" + source
                    + ", sourceId:" + sourceId + "]");
            CbcPlaylistManager playlistManager = mApplication.sPlaylistManager;
            // A play needs the playlist manager, a source and a source id. If any is missing,
            // nothing is shown.
            if (playlistManager != null && source != null && sourceId != null) {
                AbstractPlaylist currentPlaylist = playlistManager.getCurrentPlaylist();
                // needed for the analytics
                if (currentPlaylist != null && currentPlaylist.getId() != null && sourceId.equals(currentPlaylist.getId())) {
                    // same content as the current playlist
                    playInfo.putBoolean("first_playback", false);
                } else {
                    // we are launching a new content
                    playInfo.putBoolean("first_playback", true);
                    // Only new content clears the manual-pause flag on the audio service, so
                    // replaying the current playlist keeps it.
                    if (mApplication.getAudioService() != null) mApplication.getAudioService().setIsPausedManually(false);
                }

                // start fragment
                if (source.equalsIgnoreCase("ON_DEMAND_FP_AUDIO")) {
                    // Only the hero hands over the album. From a lineup card or a favourite it is
                    // fetched first, and this runs again once it has arrived.
                    if (playInfo.getSerializable("playlist") == null) {
                        // Returns without showing anything. fetchFirstPlayMeta calls this method
                        // again with "playlist" set, and the second pass then reaches the
                        // first-play player.
                        fetchFirstPlayMeta(playInfo);
                        return;
                    }
                    type = Constants.FRAG_TYPE_PLAYER_FP;
                    playInfo.putBoolean("allow_skipping", true);
                } else if (source.equalsIgnoreCase("ON_DEMAND_AUDIO")) {
                    playInfo.putBoolean("allow_skipping", true);
                    // genreId and genre may both be null. The Genre is built from whatever the
                    // caller put in the bundle.
                    playInfo.putSerializable(MainPresenter.PLAY_GENRE_OBJ, new Genre(genreId, genre));
                    type = Constants.FRAG_TYPE_PLAYER;
                } else if (source.equalsIgnoreCase("LIVE_AUDIO")) {
                    playInfo.putBoolean("allow_skipping", false);
                    type = Constants.FRAG_TYPE_PLAYER_LIVE;
                } else if (source.equalsIgnoreCase("YOUTUBE_VIDEO") ||
                        source.equalsIgnoreCase("YOUTUBE_LIVE_VIDEO") ||
                        source.equalsIgnoreCase("ON_DEMAND_VIDEO") ||
                        source.equalsIgnoreCase("LIVE_VIDEO")) {
                    type = Constants.FRAG_TYPE_PLAYER_VIDEO;
                    // The player plays this item's video; the item's description (the hero's)
                    // may name a backup video.
                    playInfo.putString("video_id", sourceId);
                    playInfo.putString("video_title", title);
                    // The backup is parsed from the description, which defaults to an empty
                    // string. Any exception, including a null result from getBackupVideo, is
                    // logged and the video plays without a backup.
                    try{
                        Bundle backup = NeuroHandler.LineupItemHandler.getBackupVideo(description);

                        String backupVideoId = backup.getString("mediaId");
                        if (backupVideoId != null) {
                            CBCVideoTrack backupTrack = new CBCVideoTrack(backupVideoId, title, "", "0");
                            playInfo.putSerializable("playlist_backup_video", backupTrack);
                        }
                    } catch (Exception e){
                        LogUtils.LOGD(TAG, e.getMessage());
                    }
                    // Every video source stops audio playback first, when the audio service
                    // has been created.
                    if (mApplication.sService != null) mApplication.sService.getMediaController().getTransportControls().stop();
                    // Only these two sources replace the manager's playlist. The YouTube sources
                    // leave the current playlist unchanged.
                    if (source.equalsIgnoreCase("LIVE_VIDEO") || source.equalsIgnoreCase("ON_DEMAND_VIDEO") ) {
                        // Built as VIDEO first and rebuilt as LIVE_VIDEO when the source is live,
                        // so exactly one of the two types ends up set.
                        PlaylistBuilder pBuilder = new PlaylistBuilder(sourceId, title, AbstractPlaylist.PLAYLIST_TYPE.VIDEO, mApplication);

                        if(source.equalsIgnoreCase("LIVE_VIDEO")){
                            pBuilder = new PlaylistBuilder(sourceId, title, AbstractPlaylist.PLAYLIST_TYPE.LIVE_VIDEO, mApplication);
                        }
                        playlistManager.setPlaylist(pBuilder.build());
                    }

                }

                // lets play
                if (type > -1) {
                    LogUtils.LOGD(TAG, "muse bug args null " + (playInfo == null));
                    mMainActivity.showPlayer(type, playInfo);
                    mMainActivity.setAnalytics(currentPlaylist, sourceId, title);
                }
            }
        }

    }
    /**
     * Fetches a first play's album as the hero does (FirstPlayMetaService with the item's
     * metadata url, kept in the lineup table), then plays it.
     */
    private void fetchFirstPlayMeta(final Bundle playInfo) {
        // The lookup needs both the item id and the ON_DEMAND_FP_AUDIO source to match. It runs
        // synchronously on the calling thread with a new LineupDatabase each time.
        final String sourceId = playInfo.getString(PLAY_SOURCE_ID);
        Cursor cursor = new LineupDatabase(mApplication).getReadableDatabase().query(LineupContract.Lineup.TABLE_NAME,
                new String[]{LineupContract.Lineup.ITEM_DESCRIPTION},
                LineupContract.Lineup.ITEM_ID + "=? AND " + LineupContract.Lineup.ITEM_SOURCE + "=?",
                new String[]{sourceId, "ON_DEMAND_FP_AUDIO"}, null, null, null);
        // No matching row gives a null url, and the tap is then dropped without any message.
        String url = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (url == null) {
            return;
        }
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mApplication.getApplicationContext());
        // A one-element array lets the anonymous callback reach and unregister its own receiver,
        // which a plain local variable could not do while it is still being initialized.
        final FirstPlayMetaReceiver[] receiver = new FirstPlayMetaReceiver[1];
        receiver[0] = new FirstPlayMetaReceiver(new FirstPlayMetaReceiver.Contract.Callback() {
            @Override
            public void onMetaUpdate(AudioFirstPlayPlaylist fpPlaylist) {
                // Broadcasts for other ids are ignored, and the receiver stays registered until a
                // matching album arrives. The ids are compared case-insensitively.
                if (fpPlaylist != null && fpPlaylist.getId().equalsIgnoreCase(sourceId)) {
                    broadcastManager.unregisterReceiver(receiver[0]);
                    if (mMainActivity != null) {
                        playInfo.putSerializable("playlist", fpPlaylist);
                        // Calling onPlayTapped again checks the network again and, with "playlist"
                        // now set, shows the first-play player. If the view is gone, the receiver
                        // is still removed but nothing plays.
                        onPlayTapped(playInfo);
                    }
                }
            }
        });
        // The receiver is registered before the service starts, so a fast reply cannot arrive
        // before anything is listening.
        broadcastManager.registerReceiver(receiver[0], new IntentFilter(FirstPlayMetaReceiver.ACTION_RECEIVER));
        mApplication.startService(new Intent(mApplication.getApplicationContext(), FirstPlayMetaService.class)
                .putExtra(FirstPlayMetaService.KEY_FP_META_URL, url));
    }

 /**
  * Acts only while the audio service exists and is casting, sourceId is non-null and a playlist is
  * current. A different id, compared case-insensitively, resets the cast player's last position to
  * zero and seeks to 0. The same id keeps the position.
  */
 void resetTimerIfCasting(String sourceId){

    // restart the cast position when a different playlist is chosen while casting
        AudioService service =CbcApplication.getAudioService();
        if(service!=null && service.isCasting()){
            if(sourceId!=null) {
            AbstractPlaylist currentPl = CbcApplication.sPlaylistManager.getCurrentPlaylist();
            if(currentPl!=null) {
                String currentId = currentPl.getId();
                LogUtils.LOGD(TAG, "ID 1 og 2 " + currentId + ", " + sourceId);
                if (!sourceId.equalsIgnoreCase(currentId)) {
                    CastPlayer.getInstance().setLastToPlayZero();
                    CastPlayer.getInstance().seekTo(0);
                 }
              }
             }
           }
    }

    /**
     * on destroy
     */
    @Override
    public void onDestroy() {
        // release view
        mMainActivity = null;
        // After this, the forwarding methods with null checks do nothing, and loadStations returns
        // early. Methods that use mApplication or mMainActivity without a check throw
        // NullPointerException.
        mApplication = null;
    }

    /**
     * @return the attached view, or null
     */
    @Override
    public MainContract.View view() {
        return mMainActivity;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadStations() {
        // With no listener, the default live radio manager is used and fetched regions are only
        // stored.
        loadStations(null);
    }

    /**
     * @param stationsListener Callback for fetchRegions()
     */
    @Override
    public void loadStations(CbcPlaylistManager.StationCallback stationsListener) {
        // The muse radio manager is chosen only when the listener's hero id equals the
        // default_muse_radio_id resource. In every other case, including a null listener, the live
        // radio manager is used.
        LogUtils.LOGD(TAG, "loadStations");
        if (mApplication != null) {
            final CbcPlaylistManager playlistManager = mApplication.getPlaylistManager();
            final CbcLiveRadioManager liveRadioManager;
            if (stationsListener != null) {
                if (stationsListener.getHeroLiveRadioId().equals(mApplication.getApplicationContext().getResources().getString(R.string.default_muse_radio_id))) {
                    liveRadioManager = mApplication.getMuseRadioManager();
                } else {
                    liveRadioManager = mApplication.getLiveRadioManager();
                }
            } else {
                liveRadioManager = mApplication.getLiveRadioManager();
            }

            // A final copy so the anonymous completion listener below can capture it.
            final CbcPlaylistManager.StationCallback stationListener = stationsListener;

            FetchStationsTask.OnRequestCompletedListener onFetchStationsCompleted = new FetchStationsTask.OnRequestCompletedListener() {
                @Override
                public void onFetchStationsCompleted(ArrayList<Region> list) {
                    // Runs when the asynchronous fetch completes: stores the regions on the chosen
                    // manager, calls getRegion(false), then passes the list to the listener, if
                    // any.
                    playlistManager.setRegions(list, liveRadioManager);

                    playlistManager.getRegion(false, liveRadioManager);
                    if (stationListener != null) {
                        stationListener.onFetchStationCompleted(list);
                    }
                }
            };

            // Regions are fetched only when the chosen manager has no current region. Otherwise
            // the cached regions go straight to the listener, after getRegion(true), and without a
            // listener nothing happens.
            if (liveRadioManager.getCurrentRegion() == null) {
                LogUtils.LOGD(TAG, "liveRadioManager.getCurrentRegion() == null fetching stations ....");
                playlistManager.fetchRegions(onFetchStationsCompleted);
            } else {
                LogUtils.LOGD(TAG, "the stations where loaded before so call listener");
                if (stationsListener != null) {
                    playlistManager.getRegion(true, liveRadioManager);
                    stationsListener.onFetchStationCompleted(liveRadioManager.getRegions());
                }
            }
        }
    }

    /**
     * @param station the selected region
     */
    @Override
    public void onStationSelected(final Region station, boolean removeLoading) {
        LogUtils.LOGD(TAG, "onStationSelected");
        // Nothing happens unless removeLoading is true. The work is posted to the calling thread's
        // Handler, so it runs after the current message rather than during this call.
        if (removeLoading) {
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CbcPlaylistManager playlistManager = mApplication.getPlaylistManager();
                    if (playlistManager != null) {
                        AbstractPlaylist currentPlaylist = playlistManager.getCurrentPlaylist();
                        String currentId = currentPlaylist != null ? currentPlaylist.getId() : null;
                        CbcLiveRadioManager liveRadioManager = mApplication.getLiveRadioManager();
                        // When the current playlist is the default muse radio, the selected region
                        // goes to the muse radio manager, and the muse schedule service is started
                        // below.
                        if (currentId != null && currentId.equals(mApplication.getString(R.string.default_muse_radio_id))) {
                            liveRadioManager = mApplication.getMuseRadioManager();
                        }

                        liveRadioManager.setCurrentRegion(station);

                        // Only a live audio playlist asks the playlist manager for the next
                        // region.
                        if (currentPlaylist != null && currentPlaylist instanceof AudioLivePlaylist) {
                            playlistManager.getNextRegion(station);
                        }

                        if (liveRadioManager != null) {
                            // Read back from the manager after setCurrentRegion. Its regionId is
                            // sent to the schedule service with the SCHEDULE_UPDATE action.
                            Region currentRegion = liveRadioManager.getCurrentRegion();
                            if (currentId != null && currentId.equals(mApplication.getApplicationContext().getString(R.string.default_muse_radio_id))) {
                                Intent schedule = new Intent(mApplication.getApplicationContext(), MuseScheduleService.class);
                                schedule.setAction("ca.cyletra.android.services.MuseScheduleService.SCHEDULE_UPDATE");
                                schedule.putExtra("regionId", currentRegion.getRegionId());
                                mApplication.getApplicationContext().startService(schedule);
                            } else {
                                Intent schedule = new Intent(mApplication.getApplicationContext(), ScheduleService.class);
                                schedule.setAction("ca.cyletra.android.services.ScheduleService.SCHEDULE_UPDATE");

                                schedule.putExtra("regionId", currentRegion.getRegionId());
                                mApplication.getApplicationContext().startService(schedule);
                            }

                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStationDismissed() {
    }

    @Override
    public void updatePause() {
        // Pause and prepared updates refresh the equalizer. The other UI updates are ignored.
        updateEqualizer();
    }

    @Override
    public void updatePreparing() {
    }

    @Override
    public void updatePrepared(Intent intent) {
        updateEqualizer();
    }

    @Override
    public void updatePlaybackComplete() {
    }

    @Override
    public void updatePlaybackError(Intent intent) {

    }

    @Override
    public void updateBuffering() {
    }
}
