/*
 * Presenter for a live radio player screen that builds a live audio playlist from the live radio
 * manager's current program and region. It keeps the view's title, track info, album art, seekbar
 * and station selector in step with schedule broadcasts, station loads and audio service events,
 * and passes station choices to the main presenter. The cached program, region and inherited
 * current playlist are shared by these paths and refreshed from the managers. initPlaylist must
 * run before anything reads the current playlist. unregisterReceivers discards the schedule
 * receiver and registerReceivers builds a new one.
 */
package ca.cyletra.android.ui.player.audio;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.PlaylistBuilder;
import ca.cyletra.android.models.audio.AudioLivePlaylist;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.receivers.ScheduleUpdateReceiver;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.ui.MainContract;

import com.google.common.base.Preconditions;

import java.util.ArrayList;

import static ca.cyletra.android.utils.LogUtils.LOGD;

public class LivePlayerPresenter extends PlayerPresenter implements LivePlayerContract.Presenter,
        ScheduleUpdateReceiver.ScheduleUpdateListener {

    /**
     * Built from the parent class name, so this presenter's log lines carry the same tag as
     * PlayerPresenter's.
     */
    @NonNull
    private final String TAG = PlayerPresenter.class.getName();
    private LivePlayerContract.View mPlayerView;
    @NonNull
    private CbcLiveRadioManager mLiveRadioManager;
    private ScheduleUpdateReceiver mScheduleReceiver;
    @NonNull
    private Region mCurrentRegion;
    @NonNull
    private Program mCurrentProgram;
    /**
     * Given by the caller and used three ways: it is pushed to the view, handed out as the hero
     * radio id when stations load, and used to pick which schedule broadcast to listen for.
     */
    private String mLiveRadioId;

    public LivePlayerPresenter(
            @NonNull LivePlayerContract.View playerView,
            @NonNull CbcApplication application,
            @NonNull MainContract.Presenter mainPresenter,
            @NonNull String liveRadioId,
            @NonNull CbcPlaylistManager playlistManager,
            @NonNull AudioService audioService,
            @NonNull DjModuleHelper djModuleHelper,
            @NonNull CbcLiveRadioManager liveRadioManager) {
        super(playerView, application, mainPresenter, playlistManager, audioService, djModuleHelper);

        mPlayerView = Preconditions.checkNotNull(playerView, "Player View can't be null");
        mLiveRadioManager = Preconditions.checkNotNull(liveRadioManager);
        mLiveRadioId = liveRadioId;
        // The receiver gets this presenter as its listener, so schedule broadcasts reach
        // onScheduleChange.
        mScheduleReceiver = new ScheduleUpdateReceiver(this);
    }

    @Override
    public void fetchData(boolean initialLoad) {
        loadStationsRegions(initialLoad);
    }

    @Override
    public void initMediaPlayer() {
        LOGD(TAG, "initMediaPlayer");
        LOGD(TAG, "muse bug mFirstPlayback " + mFirstPlayback);
        // After onDestroy the view is null, and before initPlaylist there may be no playlist; in
        // either case nothing is drawn.
        if (mPlayerView == null || getCurrentPlaylist() == null) {
            return;
        } else {
            LOGD(TAG, "muse bug  mPlayerView != null && getCurrentPlaylist() != null) ");
        }

        AbstractTrack currentAudioTrack = getCurrentPlaylist().getCurrentTrack();
        mPlayerView.setRadio(mLiveRadioId);
        // When this is not the first playback and a track exists, the screen is redrawn at once
        // from the cached program and a non-initial fetch runs. Otherwise it shows only the
        // loading state and does an initial fetch, which clears the cached program through
        // onStationSelected.
        if(!mFirstPlayback && currentAudioTrack != null) {
            LOGD(TAG, "muse bug    this.fetchData(FALSE); ");
            this.fetchData(false);
            mPlayerView.showLoadingMsg(mCurrentPlaylist);
            mPlayerView.updateTrackInfo(mCurrentProgram);
            mPlayerView.updateAlbumArt(mCurrentPlaylist, mCurrentProgram);
            updatePausePlayButton();
            if (CbcApplication.isAudioServicePlaying() || CbcApplication.isAudioServiceCasting()) {
                LOGD(TAG, "muse bug 'isplaying' (initMediaPlauer");
                mPlayerView.updateSeekbarState(PlayerPresenter.STATE.PLAYING);
            }
            resumeSeekbarTimer(-1);
        } else {
            mPlayerView.showLoadingMsg(mCurrentPlaylist);
            mPlayerView.showPause(false);
            LOGD(TAG, "muse bug    this.fetchData(true); ");
            this.fetchData(true);
        }
    }

    @Override
    public String setTopBlockInfo() {
        // For example, a playlist named "Radio One" gives "<b>RADIO ONE</b>". This needs a
        // non-null current playlist, which initPlaylist or onStationSelected sets.
        final String title = "<b>" + mCurrentPlaylist.getName().toUpperCase() + "</b>";

        mPlayerView.updateTopBlockInfo(title, true);
        return title;
    }


    @Override
    public void initPlaylist(Bundle arguments) {
        String playlistId = arguments.getString("play_source_id");
        String title = arguments.getString("play_title");
        PlaylistBuilder pBuilder = new PlaylistBuilder(playlistId, title,
                AbstractPlaylist.PLAYLIST_TYPE.LIVE_AUDIO, mApplication);

        // The cast relies on the builder returning an AudioLivePlaylist for the LIVE_AUDIO type;
        // any other result throws ClassCastException.
        AudioLivePlaylist output = (AudioLivePlaylist) pBuilder.build();
        Program currentProgram = mLiveRadioManager.getCurrentProgram();
        if (currentProgram != null) {
            currentProgram.setRadio(mLiveRadioManager.getRadio());
        }
        // A null program is still stored on the playlist, while the region below is only set when
        // one is known.
        output.setCurrentProgram(currentProgram);
        Region currRegion = mLiveRadioManager.getCurrentRegion();
        if (currRegion != null) {
            output.setCurrentRegion(currRegion);
        }

        mPlaylistManager.setPlaylist(output);
        // The playlist is read back from the manager rather than taken from output, and
        // checkNotNull throws NullPointerException with this message if the manager holds none.
        mCurrentPlaylist = Preconditions.checkNotNull(mPlaylistManager.getCurrentPlaylist(), "current playlist can't be null");

    }

    @Override
    public void registerReceivers() {
        super.registerReceivers();
        // unregisterReceivers nulls the receiver, so it is rebuilt here. It listens for the
        // schedule of the radio this player plays: the muse schedule (builds where cbc_build is
        // false) or the live one.
        if (mScheduleReceiver == null) {
            mScheduleReceiver = new ScheduleUpdateReceiver(this);
        }
        if (mApplication != null) {
            // A build where cbc_build is true always gets the ScheduleService action, whatever the
            // radio id. When mApplication is null, the receiver is still rebuilt but never
            // registered.
            String action = !mApplication.getApplicationContext().getResources().getBoolean(R.bool.cbc_build)
                    && mLiveRadioId.equals(mApplication.getString(R.string.default_muse_radio_id))
                    ? "ca.cyletra.android.services.MuseScheduleService.SCHEDULE_UPDATE"
                    : "ca.cyletra.android.services.ScheduleService.SCHEDULE_UPDATE";
            LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).
                    registerReceiver(mScheduleReceiver, new IntentFilter(action));
        }
    }

    @Override
    public void unregisterReceivers() {
        super.unregisterReceivers();
        LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).unregisterReceiver(mScheduleReceiver);
        mScheduleReceiver.unregisterListener();
        // Dropping the reference makes the next registerReceivers build a new receiver.
        mScheduleReceiver = null;
    }

    @Override
    public void onResume() {
        // The seekbar timer and skip state are refreshed only when a service exists and reports a
        // network connection.
        if (mAudioService != null && !mAudioService.isNetworkDisconnected()) {
            resumeSeekbarTimer(-1);
            updateSkip();
        }
    }

    @Override
    public void updateSkip() {
        // Live audio has no next track, so skip is disabled whatever the current playlist holds.
        mPlayerView.disableSkip();
    }

    @Override
    public void onScheduleChange(CbcLiveRadioManager manager) {
        // A Handler made with no arguments binds to the calling thread's Looper. The view update
        // is queued to run later on that thread, and the constructor throws if that thread has no
        // Looper.
        final Handler h = new Handler();

        h.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveRadioManager != null && mPlayerView != null) {
                    mCurrentProgram = mLiveRadioManager.getCurrentProgram();
                    if (mPlayerView != null) {
                        mPlayerView.updateTrackInfo(mCurrentProgram);
                        setTopBlockInfo();
                        mPlayerView.updateAlbumArt(mCurrentPlaylist, mCurrentProgram);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted runnables and callbacks check the view for null, so after this they stop touching
        // the screen.
        mPlayerView = null;
    }

    @Override
    public void loadStationsRegions(final boolean initialLoad) {
        // The main presenter loads the stations and reports back through this callback, which
        // gives it this player's radio id as the hero id.
        mMainPresenter.loadStations(new CbcPlaylistManager.StationCallback() {
            @Override
            public String getHeroLiveRadioId() {
                return mLiveRadioId;
            }

            @Override
            public void onFetchStationCompleted(ArrayList<Region> stations) {
                // On an initial load the program is left alone because onStationSelected clears
                // it. A later load refreshes both program and region from the manager.
                if (initialLoad) {
                    mCurrentRegion = mLiveRadioManager.getCurrentRegion();
                } else {
                    mCurrentProgram = mLiveRadioManager.getCurrentProgram();
                    mCurrentRegion = mLiveRadioManager.getCurrentRegion();
                }
                onStationSelected(mCurrentRegion, initialLoad);
                // With a single region there is nothing to choose, so the selector is hidden.
                if (stations.size() == 1) {
                    //only one station, hide the selector
                    mPlayerView.hideRegionSelector();
                }
            }
        });
    }

    @Override
    public void setStationDialog() {
        ArrayList<Region> regions = mLiveRadioManager.getRegions();
        final Region currentRegion = mLiveRadioManager.getCurrentRegion();
        // If either the region list or the current region is missing, no dialog is shown.
        if(regions != null && currentRegion != null) {
            mPlayerView.showStationDialog(regions, currentRegion);
        }
    }

    @Override
    public void updatePreparing() {
        final Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                LOGD(TAG,"updatePreparing");
                if (mPlayerView != null) {
                    // The program and region are read into locals, so the cached fields keep their
                    // values here.
                    Program currentProgram = mLiveRadioManager.getCurrentProgram();
                    // Update the region name and current program info
                    Region currentRegion = mLiveRadioManager.getCurrentRegion();
                    mPlayerView.updateTrackInfo(currentProgram);
                    setTopBlockInfo();
                    mPlayerView.updateAlbumArt(mCurrentPlaylist, currentProgram);
                    mPlayerView.updateStationsInfo(currentRegion);
                    mPlayerView.updateSeekbarState(PlayerPresenter.STATE.LOADING);
                }
            }
        });
    }

    @Override
    public void updatePrepared(Intent intent) {
        LOGD(TAG, "updatePrepared");
        updatePausePlayButton();
        setTopBlockInfo();
        // The seekbar is switched to PLAYING only when the service reports playing or casting;
        // otherwise it keeps whatever state it was in.
        if (mPlayerView != null && (CbcApplication.isAudioServicePlaying() || CbcApplication.isAudioServiceCasting())) {
            LOGD(TAG, "muse bug updateprepared isplaying");
            mPlayerView.updateSeekbarState(PlayerPresenter.STATE.PLAYING);
        }

        Program currentProgram = mLiveRadioManager.getCurrentProgram();
        // The seekbar timer resumes only when a program is known.
        if (currentProgram != null) {
            resumeSeekbarTimer(-1);
        }
    }

    @Override
    public void updatePlaybackComplete() {
        updatePausePlayButton();
    }

    @Override
    public void onStationSelected(Region region, boolean firstLoad) {
        // Only a first load is forwarded to the main presenter and clears the cached program. Both
        // cases then refresh the playlist and region from the managers. The view is given the
        // region that was passed in, not the refreshed one.
        if (firstLoad) {
            mMainPresenter.onStationSelected(region, firstLoad);
            mCurrentProgram = null;
        }
        mCurrentPlaylist = mPlaylistManager.getCurrentPlaylist();
        mCurrentRegion = mLiveRadioManager.getCurrentRegion();
        if (mPlayerView != null) {
            mPlayerView.updateStationsInfo(region);
        }
    }

    @Override
    public void onStationDismissed() {
        mMainPresenter.onStationDismissed();
    }

    @Override
    public LivePlayerContract.View view() {
        return mPlayerView;
    }

    @Override
    public void onConnected(float elapsedTime) {
        super.onConnected(elapsedTime);
    }

    @Override
    public void onDisconnectedOrFailed() {
        // After the parent's handling, a still-attached view shows the error state and loses its
        // playlog and region controls.
        super.onDisconnectedOrFailed();
        LOGD(TAG, "onDisconnectedOrFailed");
        if (mPlayerView != null) {
            mPlayerView.updateSeekbarState(STATE.ERROR);
            //Hide playlog button
            mPlayerView.disablePlaylogButton();
            mPlayerView.disableRegionSelector();
        }
    }
}
