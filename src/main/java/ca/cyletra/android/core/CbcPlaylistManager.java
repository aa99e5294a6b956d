/*
 * Drives playback of one current playlist: it picks the next, previous or a given track, asks for
 * that track's stream URL by broadcast, and starts the audio service when the URL comes back
 * through a local broadcast receiver. The single state field gates this flow. Track and stream
 * requests pass only outside FETCHING, and the completion methods (setTracks, setRegions,
 * setProgram, onFetchStreamUrlCompleted) move it to READY or ERROR. It also counts skips against a
 * limit and loads live and muse radio region lists from raw resources. A runnable posted on the
 * handler logs a play once the current track has played long enough.
 */
package ca.cyletra.android.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ca.cyletra.android.R;
import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.audio.AudioLivePlaylist;
import ca.cyletra.android.models.audio.AudioOnDemandPlaylist;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.receivers.EnqueueWorkReceiver;
import ca.cyletra.android.receivers.FetchStreamUrlReceiver;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.services.LoggingService;
import ca.cyletra.android.tasks.FetchStationsTask;
import ca.cyletra.android.utils.Helper;
import ca.cyletra.android.utils.LogUtils;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements the receiver's callback so that mStreamUrlReceiver, built with this instance,
 * delivers stream results to onFetchStreamUrlCompleted.
 */
public class CbcPlaylistManager implements Serializable, FetchStreamUrlReceiver.CallbackListener {

    private String TAG = CbcPlaylistManager.class.getName();

    /**
     * Assigned only by newInstance; calling the constructor directly leaves it unchanged.
     */
    public static CbcPlaylistManager sInstance;
    private FetchStationsTask mStationsTask;

    private Context mContext;
    /**
     * Shared gate for every request method; FETCHING blocks new track and stream requests until a
     * completion method resets it.
     */
    private STATE mState;

    private Handler mHandler;

    private AbstractPlaylist mCurrentPlaylist;
    /**
     * Last raw (unencoded) URL accepted by onFetchStreamUrlCompleted; receiving the same URL
     * again, ignoring case, only resets the state and does not restart playback.
     */
    private String currentlyFetchStreamUrl;
    private StationCallback stationListener;

    public interface StationCallback {
        void onFetchStationCompleted(ArrayList<Region> stations);

        String getHeroLiveRadioId();
    }

    public enum STATE {
        IDLE, FETCHING, READY, ERROR, PAUSED
    }

    /**
     * Built during field initialisation with this instance, so it exists before the constructor
     * body registers it.
     */
    private FetchStreamUrlReceiver mStreamUrlReceiver = new FetchStreamUrlReceiver(this);

    /**
     * Skip limit used by isAllowedToSkip and getSkipCountLeft; mCurrentSkipCount counts up from
     * zero until resetSkipCount.
     */
    private int mSkipMax = 6;
    private int mCurrentSkipCount = 0;

    public CbcPlaylistManager(Context context) {
        mContext = context;
        mCurrentPlaylist = new AudioOnDemandPlaylist();
        mState = STATE.IDLE;

        // Registering with LocalBroadcastManager means only in-process broadcasts on this action
        // reach the receiver and, through it, onFetchStreamUrlCompleted.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mStreamUrlReceiver,
                new IntentFilter("com.syvetro.musique.fetchstream.RECEIVER"));

        // A Handler built without a Looper binds to the creating thread's looper, so mLogRunnable
        // runs on that thread.
        mHandler = new Handler();
    }

    public static CbcPlaylistManager newInstance(Context context) {
        sInstance = new CbcPlaylistManager(context);
        return sInstance;
    }

    public void setStationListener(StationCallback callback) {
        stationListener = callback;
    }

    public STATE getState() {
        return mState;
    }

    public void setPausedState() {
        mState = STATE.PAUSED;
    }

    public void resetSkipCount() {
        LogUtils.LOGD(TAG, "resetSkipCount");
        mCurrentSkipCount = 0;
    }

    public void clearPlaylist() {
        mCurrentPlaylist = null;
    }

    public synchronized void increaseSkipCount() {
        LogUtils.LOGD(TAG, "increaseSkipCount");
        mCurrentSkipCount += 1;
    }

    public int getSkipCountLeft() {
        // Clamps at zero: with a limit of 6, a count of 4 leaves 2, and a count of 7 leaves 0
        // rather than -1.
        return mCurrentSkipCount > mSkipMax ? 0 : mSkipMax - mCurrentSkipCount;
    }

    /**
     * Because && binds tighter than ||, a first-play playlist may always skip; any other playlist
     * needs fewer than 6 skips used and no live playable items.
     */
    public synchronized boolean isAllowedToSkip() {
        return mCurrentPlaylist instanceof AudioFirstPlayPlaylist
                || mCurrentSkipCount < mSkipMax && !mCurrentPlaylist.hasLivePlayableItems();

    }

    public int getCurrentSkipCount() {
        return mCurrentSkipCount;
    }

    /**
     * Hands the bundle to AudioService under "playlist_manager_bundle" by starting the service
     * with it.
     */
    public void registerObservers(Bundle playlistManagerBundle) {
        Intent intent = new Intent(mContext, AudioService.class);
        intent.putExtra("playlist_manager_bundle", playlistManagerBundle);
        mContext.startService(intent);
    }

    public void registerPlaylistObservers() {
        Bundle bundle = new Bundle();
        bundle.putString("playlist_id", mCurrentPlaylist.getId());
        registerObservers(bundle);
    }

    /**
     * Returns true, changing nothing, when the given playlist equals the current one; otherwise
     * installs it, registers observers only if it has no live items, and returns false. The
     * argument must be non-null whenever it differs from the current playlist.
     */
    public boolean setPlaylist(AbstractPlaylist playlist) {
        if (mCurrentPlaylist != null && mCurrentPlaylist.equals(playlist)) {
            return true;
        } else {
            mCurrentPlaylist = playlist;
            if (!mCurrentPlaylist.hasLivePlayableItems()) {
                registerPlaylistObservers();
            }
        }

        return false;
    }

    public synchronized AbstractPlaylist getCurrentPlaylist() {
        return mCurrentPlaylist;
    }


    /**
     * Applies only to playlists that are neither first-play nor live; an already logged track
     * cancels any pending run, otherwise the runnable is posted to run at once.
     */
    public synchronized void logTrack() {
        LogUtils.LOGD(TAG, "logTrack");

        if (mCurrentPlaylist != null && !(mCurrentPlaylist instanceof AudioFirstPlayPlaylist) && !mCurrentPlaylist.hasLivePlayableItems()) {
            AbstractTrack track = mCurrentPlaylist.getCurrentTrack();

            if (track != null && track.isLogged()) {
                cancelLogging();
            } else {
                mHandler.post(mLogRunnable);
            }
        }
    }

    /**
     * Pending runs are removed only while the current track is still unlogged; once logged,
     * nothing queued is touched.
     */
    public synchronized void cancelLogging() {
        if (mCurrentPlaylist != null) {
            AbstractTrack track = mCurrentPlaylist.getCurrentTrack();
            if (track != null && !track.isLogged())
                mHandler.removeCallbacks(mLogRunnable);
        }
    }

    public void executeMedianetTask(String id, String appCode) {
        // Every state except FETCHING is accepted, so only one stream request is outstanding at a
        // time; the state stays FETCHING until onFetchStreamUrlCompleted resets it.
        if (mState == STATE.READY || mState == STATE.PAUSED || mState == STATE.IDLE || mState == STATE.ERROR) {
            String url = mContext.getString(R.string.url_base_medianet);
            // Values are appended as they are, without encoding; for appCode "a" and id "42" the
            // query begins "?appCode=a&idMedia=42&connectionType=wifi".
            url += "?appCode=" + appCode +
                    "&idMedia=" + id +
                    "&connectionType=wifi&multibitrate=false&output=json&tech=hls";

            mState = STATE.FETCHING;

            Intent intent = new Intent(mContext, EnqueueWorkReceiver.class);
            intent.putExtra("stream_service_medianet_url", url);
            intent.putExtra("stream_service_trackId", id);

            LogUtils.LOGD(TAG, "executeMedianetTask url : " + url);
            // The track id travels with the URL so that the answer can be matched against the
            // current track in onFetchStreamUrlCompleted.
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Builds a station task from the listener and the string resource named by configId, feeds it
     * the raw resource stream, and posts it on a new Handler so it runs later on the calling
     * thread's looper rather than inline. The state stays FETCHING until a completion method such
     * as setRegions resets it.
     */
    public void executeFetchStationTask(FetchStationsTask.OnRequestCompletedListener listener, int resourceId, String configId) {
        mStationsTask = new FetchStationsTask(listener, Helper.getResourceString(configId, mContext));
        mState = STATE.FETCHING;

        InputStream mediaSource = mContext.getResources().openRawResource(resourceId);
        mStationsTask.setSource(mediaSource);

        Handler handler = new Handler();
        handler.post(mStationsTask);
    }

    /**
     * Unlike executeMedianetTask, IDLE is not accepted here, so nothing plays until a completion
     * method has moved the state out of IDLE. Any pending log run is cancelled first because the
     * current track is about to change.
     */
    public void getNextTrack() {
        LogUtils.LOGD(TAG, "getNextTrack");

        mHandler.removeCallbacks(mLogRunnable);

        if (mState == STATE.READY || mState == STATE.PAUSED || mState == STATE.ERROR) {
            AbstractTrack track = mCurrentPlaylist.getNextTrack();
            if (track != null && mCurrentPlaylist.getType().equals(AbstractPlaylist.PLAYLIST_TYPE.LIVE_AUDIO)) {
                String trackId = track.getId();
                String currentPlaylistId = mCurrentPlaylist.getId();
                // do not play when the default muse radio is involved and the track does not match the playlist
                if ((trackId.equals(mContext.getString(R.string.default_muse_radio_id)) || currentPlaylistId.equals(mContext.getString(R.string.default_muse_radio_id))) &&
                        !trackId.equals(currentPlaylistId)) {
                    // Returning here skips both the stream request and the refetch below.
                    return;
                }
            }
            if (track != null) {
                AbstractTrack.TRACK_TYPE type = track.getType();
                // AUDIO tracks go through the stream URL request; VIDEO tracks go to
                // playVideoSource.
                switch (type) {
                    case AUDIO:
                        LogUtils.LOGD(TAG, "executing MedianetTask");
                        executeMedianetTask(track.getId(), track.getAppCode());
                        break;
                    case VIDEO:
                        playVideoSource(track);
                        break;
                    default:
                        Log.d(TAG, "getNextTrack: this is a video with an unknown type");
                        break;
                }
            } else {
                // A null next track means the playlist has run out; only playlists that are
                // neither first-play nor live are refilled, and fetchTracks switches the state to
                // FETCHING.
                if (!(mCurrentPlaylist instanceof AudioFirstPlayPlaylist) && !mCurrentPlaylist.hasLivePlayableItems()) {
                    fetchTracks();
                }
            }
        } else {
            LogUtils.LOGD(TAG, "mState == STATE.FETCHING");
        }
    }

    // plays the given track if the playlist contains it
    public void getNextTrack(AbstractTrack track) {

        LogUtils.LOGD(TAG, "getNextTrack");

        mHandler.removeCallbacks(mLogRunnable);

        if (mState == STATE.READY || mState == STATE.PAUSED || mState == STATE.ERROR) {
            // The playlist lookup only decides whether to play; the type, id and app code used
            // below come from the track that was passed in.
            AbstractTrack playlistTrack = mCurrentPlaylist.getTrack(track);
            if (playlistTrack != null) {
                AbstractTrack.TRACK_TYPE type = track.getType();
                switch (type) {
                    case AUDIO:
                        LogUtils.LOGD(TAG, "executing MedianetTask");
                        executeMedianetTask(track.getId(), track.getAppCode());
                        break;
                    case VIDEO:
                        playVideoSource(track);
                        break;
                    default:
                        Log.d(TAG, "getNextTrack: this is a video with an unknown type");
                        break;
                }

            }
        } else {
            LogUtils.LOGD(TAG, "mState == STATE.FETCHING");
        }
    }

    public void getFirstTrack() {
        // Throws IndexOutOfBoundsException when the current playlist has no tracks.
        AbstractTrack firstTrack = mCurrentPlaylist.getTracks().get(0);
        getNextTrack(firstTrack);
    }

    public void getPreviousTrack() {
        LogUtils.LOGD(TAG, "getPreviousTrack");

        mHandler.removeCallbacks(mLogRunnable);

        // With no previous track nothing happens; unlike getNextTrack, no refetch is attempted.
        if (mState == STATE.READY || mState == STATE.PAUSED || mState == STATE.ERROR) {
            AbstractTrack track = mCurrentPlaylist.getPreviousTrack();
            if (track != null) {
                AbstractTrack.TRACK_TYPE type = track.getType();
                switch (type) {
                    case AUDIO:
                        LogUtils.LOGD(TAG, "executing MedianetTask");
                        executeMedianetTask(track.getId(), track.getAppCode());
                        break;
                    case VIDEO:
                        playVideoSource(track);
                        break;
                    default:
                        Log.d(TAG, "getNextTrack: this is a video with an unknown type");
                        break;
                }
            }
        }
    }

    /**
     * When the manager has no current region, a default schedule id is chosen: the muse id if the
     * manager's radio matches the muse radio string, otherwise the live id, each switched to its
     * international variant when geofencing is enabled and the user is outside Canada. The region
     * is applied and the next track requested only when fetchTracks is true and the current
     * playlist is an AudioLivePlaylist.
     */
    public void getRegion(boolean fetchTracks, CbcLiveRadioManager manager) {
        if (mState == STATE.READY || mState == STATE.PAUSED || mState == STATE.ERROR) {
            if (manager != null) {
                Region currentRegion = manager.getCurrentRegion();
                if (currentRegion == null) {
                    String id = mContext.getString(R.string.default_live_radio_schedule_id);
                    if (manager.getRadio() != null && manager.getRadio().equals(mContext.getString(R.string.muse_radio))) {
                        id = mContext.getString(R.string.default_muse_radio_schedule_id);
                        if(mContext.getResources().getBoolean(R.bool.GEOFENCING_ENABLED) && !CbcApplication.getInstance().isUserInCanada())
                            id = mContext.getString(R.string.default_muse_radio_schedule_id_int);
                    } else {
                        if(mContext.getResources().getBoolean(R.bool.GEOFENCING_ENABLED) && !CbcApplication.getInstance().isUserInCanada())
                            id = mContext.getString(R.string.default_live_radio_schedule_id_int);
                    }
                    currentRegion = manager.getRegion(id);
                }

                if (fetchTracks) {
                    if (mCurrentPlaylist instanceof AudioLivePlaylist) {
                        LogUtils.LOGD(TAG, "getNextTrack in getRegion");
                        ((AudioLivePlaylist) mCurrentPlaylist).setCurrentRegion(currentRegion);
                        getNextTrack();
                    }
                }
            }
        }
    }

    /**
     * The current playlist is cast without a check, so it must be an AudioLivePlaylist or a
     * ClassCastException follows.
     */
    public void getNextRegion(Region currentRegion) {
        if (mState == STATE.READY || mState == STATE.PAUSED || mState == STATE.ERROR) {
            CbcLiveRadioManager manager = CbcApplication.getInstance().getLiveRadioManager();
            if (manager != null) {
                Region region = manager.getNextRegion(currentRegion);
                ((AudioLivePlaylist) mCurrentPlaylist).setCurrentRegion(region);
                getNextTrack();
            }
        }
    }

    /**
     * Completes a track fetch: installs the tracks, sets READY so that track requests pass again,
     * and drops any pending log run.
     */
    public void setTracks(ArrayList<AbstractTrack> data) {
        mCurrentPlaylist.setTracks(data);
        mState = STATE.READY;

        mHandler.removeCallbacks(mLogRunnable);
    }

    public void setRegions(ArrayList<Region> regions, CbcLiveRadioManager manager) {
        // The list is routed by size: 3 or more regions go to the live radio manager, 2 or fewer
        // to the muse radio manager.
        if (regions.size() > 2) {
            CbcLiveRadioManager liveRadioManager = CbcApplication.getInstance().getLiveRadioManager();
            liveRadioManager.setRegions(regions);
        } else {
            CbcLiveRadioManager museRadioManager = CbcApplication.getInstance().getMuseRadioManager();
            museRadioManager.setRegions(regions);
        }
        this.mState = STATE.READY;
    }

    /**
     * Sets READY even when the current playlist is not live and the program is not stored.
     */
    public void setProgram(Program currentProgram) {
        if (mCurrentPlaylist instanceof AudioLivePlaylist) {
            ((AudioLivePlaylist) mCurrentPlaylist).setCurrentProgram(currentProgram);
        }

        this.mState = STATE.READY;
    }

    /**
     * Sets FETCHING before the request, so getNextTrack and the other request methods are blocked
     * until a completion method resets the state.
     */
    public void fetchTracks() {
        LogUtils.LOGD(TAG, "fetching new set of tracks");
        mState = STATE.FETCHING;

        mHandler.removeCallbacks(mLogRunnable);
        DjModuleHelper.fetchPlaylistData(mContext, mCurrentPlaylist.getId());
    }

    public void fetchRegions(FetchStationsTask.OnRequestCompletedListener listener) {
        // A null listener throws NullPointerException here, before the state changes.
        Preconditions.checkNotNull(listener, "fetchRegions needs a callback listener that implements the " +
                "FetchStationsTask.OnRequestCompletedListener interface");
        // Both loads below may start with the same listener, and each one sets FETCHING again.
        mState = STATE.FETCHING;

        // determine what we have to fetch.
        CbcLiveRadioManager liveRadioManager = CbcApplication.getInstance().getLiveRadioManager();
        CbcLiveRadioManager museRadioManager = CbcApplication.getInstance().getMuseRadioManager();

        // if the _live_ radio regions are null or empty, fetch them
        if (liveRadioManager != null) {
            ArrayList<Region> regions = liveRadioManager.getRegions();
            int regionList = R.raw.live_radio_stations;
            // A list is loaded only when the manager's regions are null or empty, so a filled
            // manager is left alone.
            if (regions == null || regions.isEmpty()) {
                if(mContext.getResources().getBoolean(R.bool.GEOFENCING_ENABLED) && !CbcApplication.getInstance().isUserInCanada())
                    regionList = R.raw.live_radio_stations_int;
                executeFetchStationTask(listener, regionList, "live_radio_appcode");
            }
        }

        // if the _muse_ radio regions are null or empty, fetch them
        if (museRadioManager != null) {
            ArrayList<Region> regions = museRadioManager.getRegions();
            int regionList = R.raw.live_muse_stations;
            if (regions == null || regions.isEmpty()) {
                if(mContext.getResources().getBoolean(R.bool.GEOFENCING_ENABLED) && !CbcApplication.getInstance().isUserInCanada())
                    regionList = R.raw.live_muse_stations_int;
                executeFetchStationTask(listener, regionList, "muse_radio_appcode");
            }
        }
    }

    public boolean isFetching() {
        return mState == STATE.FETCHING;
    }

    /**
     * The live flag in the bundle is true only for LIVE_AUDIO playlists.
     */
    public void playAudioSource(String action) {
        Bundle args = new Bundle();

        if (mCurrentPlaylist.getType() == AbstractPlaylist.PLAYLIST_TYPE.LIVE_AUDIO)
            args.putBoolean("key_live_stream", true);
        else
            args.putBoolean("key_live_stream", false);

        if (mContext != null) {
            Intent intent = new Intent(mContext, AudioService.class);
            intent.setAction(action);
            intent.putExtra("audio_bundle", args);

            // From Android O on, a started service in the background must be started as a
            // foreground service, which then has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
        }
    }

    public void playVideoSource(AbstractTrack track) {
        if (track.getSource() == AbstractTrack.TRACK_SOURCE.YOUTUBE_LIVE) {

        } else if (track.getSource() == AbstractTrack.TRACK_SOURCE.YOUTUBE) {

        } else if (track.getSource() == AbstractTrack.TRACK_SOURCE.MEDIANET) {

        } else if (track.getSource() == AbstractTrack.TRACK_SOURCE.MEDIANET_LIVE) {

        }
    }

    /**
     * Three outcomes: a null URL sets ERROR; a URL equal to the last one, ignoring case, sets
     * READY without replaying; a new URL is encoded, stored on the current track if the ids match,
     * playback is started, and the state becomes READY.
     */
    @Override
    public synchronized void onFetchStreamUrlCompleted(String url, String trackId) {
        LogUtils.LOGD(TAG, "onFetchStreamCompleted : " + url);

        // If an exception is thrown, it is logged and the state becomes ERROR, which lets the next
        // request through.
        try {
            if (url != null) {
                if (url.equalsIgnoreCase(currentlyFetchStreamUrl)) {
                    mState = STATE.READY;
                } else {
                    currentlyFetchStreamUrl = url;
                    // percent-encode special characters in the stream url
                    url = url.replace("{", "%7B");
                    url = url.replace("}", "%7D");
                    url = url.replace("*", "%2A");
                    url = url.replace("~", "%7E");
                    LogUtils.LOGD(TAG, "onFetchStreamCompleted encoded uri " + url);
                    AbstractTrack currentTrack = mCurrentPlaylist.getCurrentTrack();
                    // A result for a track that is no longer current is remembered as the last URL
                    // but neither stored on a track nor played.
                    if (currentTrack != null && currentTrack.getId().equalsIgnoreCase(trackId)) {
                        LogUtils.LOGD(TAG, "current track " + currentTrack.getId() + " - " + currentTrack.getTitle());
                        currentTrack.setCurrentStreamUrl(url);
                        //inform the controller to start the media player
                        playAudioSource("ca.cyletra.android.services.AudioService.PLAY_AUDIO");
                    }
                    mState = STATE.READY;
                }
            } else {
                mState = STATE.ERROR;
            }
        } catch (Exception e) {
            LogUtils.LOGD(TAG, e.getMessage());
            mState = STATE.ERROR;
        }
    }

    /**
     * Logs a play only while the service reports no error, not paused, playing or casting. If the
     * position is under 5000 ms or there is no current track, it re-posts itself every 2500 ms.
     * Once a track is logged, the flag stops further logging of that track.
     */
    private Runnable mLogRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing queued copies first leaves a single pending run even if logTrack posted
            // again before this one fired.
            cancelLogging();

            // When this service check fails, nothing is re-posted, so logging stops until logTrack
            // or a track change posts the runnable again.
            if (CbcApplication.sService != null && !CbcApplication.sService.getErrorTriggered() && !CbcApplication.sService.isPaused() && (CbcApplication.sService.isPlaying() || CbcApplication.sService.isCasting())) {

                // The track is read through the application-wide playlist manager, while the
                // webradio id below comes from this instance's playlist.
                AbstractPlaylist playlist = CbcApplication.sPlaylistManager.getCurrentPlaylist();
                AbstractTrack track = playlist.getCurrentTrack();

                if (CbcApplication.sService != null && track != null && CbcApplication.sService.getMediaCurrentPosition() >= 5000L) {
                    // Marking the track before the log service starts makes later logTrack calls
                    // cancel rather than post again for the same track.
                    track.setIsLogged(true);

                    LogUtils.LOGD(TAG, "Logging | Logging track NOW");

                    Intent loggingServiceIntent = new Intent(mContext, LoggingService.class);
                    loggingServiceIntent.putExtra("user_id", DjModuleHelper.sUserId);
                    loggingServiceIntent.putExtra("track_id", track.getId());
                    loggingServiceIntent.putExtra("source_id", mContext.getString(R.string.config_platform_id));
                    loggingServiceIntent.putExtra("webradio_id", mCurrentPlaylist.getId());
                    LogUtils.LOGD(TAG, "Logging | Logging track userid = " + DjModuleHelper.sUserId);
                    mContext.startService(loggingServiceIntent);

                } else {
                    LogUtils.LOGD(TAG, "Logging | Trying to log track again in 2.5 seconds");
                    mHandler.postDelayed(mLogRunnable, 2500);
                }
            }
        }
    };
}
