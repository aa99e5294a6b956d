/*
 * Drives a hero banner that shows either live radio schedule details or the metadata of a
 * first-play album, and passes play and station actions on to the main presenter. For radio data
 * it uses the application's Muse radio manager when ICI_BUILD is set and the hero's live radio id
 * equals the default Muse id, and the live radio manager otherwise; this choice is repeated in
 * several methods. Schedule, first-play and connection receivers call back into this presenter,
 * and the view updates from two of those callbacks are posted to a Handler. Callers set the mode
 * flags and first-play id before registerReceivers, and call unregisterReceivers with the same
 * flags before onDestroy releases the view and application.
 */
package ca.cyletra.android.ui.content.hero;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.receivers.ConnectionChangeReceiver;
import ca.cyletra.android.receivers.FirstPlayMetaReceiver;
import ca.cyletra.android.receivers.ScheduleUpdateReceiver;
import ca.cyletra.android.services.FirstPlayMetaService;
import ca.cyletra.android.ui.MainContract;

import io.fabric.sdk.android.services.common.SafeToast;

import java.util.ArrayList;

import static ca.cyletra.android.utils.LogUtils.LOGD;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Each receiver built in the constructor holds this instance as its listener, so the presenter is
 * the single target of schedule, first-play and connection callbacks.
 */
public class HeroPresenter implements HeroContract.Presenter,
        ScheduleUpdateReceiver.ScheduleUpdateListener,
        FirstPlayMetaReceiver.Contract.Callback,
        ConnectionChangeReceiver.ConnectionContract.listener{
    private final String TAG = HeroPresenter.class.getName();

    /**
     * Static, so it is shared by all instances; each constructor sets it again from the same
     * resource.
     */
    private static boolean ICI_BUILD;
    private boolean mIsLiveHero = false;
    private boolean mIsLiveRadio = false;
    private boolean mIsFpHero =false;
    /**
     * onMetaUpdate accepts only a playlist whose id equals this value ignoring case, so until
     * setFpId is called only a playlist with an empty id matches.
     */
    private String mFpId = "";

    /**
     * onDestroy sets this and mApplication to null, which is why callbacks that can run later test
     * mHeroView first.
     */
    @NonNull
    private MainContract.Presenter mMainPresenter;
    @NonNull
    private HeroContract.View mHeroView;
    @NonNull
    private CbcApplication mApplication;
    @NonNull
    private ScheduleUpdateReceiver mScheduleReceiver;
    @NonNull
    private FirstPlayMetaReceiver mFpReceiver;
    @NonNull
    private ConnectionChangeReceiver mConnectionChangeReceiver;
    /**
     * Cached first-play playlist, set by setFpPlaylist or a matching onMetaUpdate;
     * loadFirstPlayMeta reuses it instead of starting the service when the ids match.
     */
    private AudioFirstPlayPlaylist mFpPlaylist;

    public HeroPresenter(@NonNull HeroContract.View heroView,
                         @NonNull MainContract.Presenter mainPresenter,
                         @NonNull CbcApplication application) {
        mMainPresenter = checkNotNull(mainPresenter, "main presenter can not be null");
        mHeroView = checkNotNull(heroView, "hero view can not be null");
        mApplication = checkNotNull(application, "application");
        mScheduleReceiver = new ScheduleUpdateReceiver(this);
        mFpReceiver = new FirstPlayMetaReceiver(this);
        mConnectionChangeReceiver = new ConnectionChangeReceiver(this);
        // The flag is true when the cbc_build resource is false.
        ICI_BUILD = !mApplication.getApplicationContext().getResources().getBoolean(R.bool.cbc_build);
    }

    @Override
    public void setIsLiveRadio(boolean active){
        mIsLiveRadio = active;
    }
    @Override
    public void setIsLiveHero(boolean active){
        mIsLiveHero = active;
    }
    @Override
    public void setIsFpHero(boolean active){
        mIsFpHero = active;
    }
    @Override
    public void setFpId(String id){
        mFpId = id;
    }
    @Override
    public void setFpPlaylist(AudioFirstPlayPlaylist playlist){mFpPlaylist = playlist;}
    @Override
    public AudioFirstPlayPlaylist getFpPlaylist(){return mFpPlaylist;}

    @Override
    public void loadStationsRegions() {
        LOGD(TAG, "loadStationsRegions");
        // The callback's getHeroLiveRadioId tells the station loader which live radio item's
        // schedule to fetch.
        mMainPresenter.loadStations(new CbcPlaylistManager.StationCallback() {
            @Override
            public void onFetchStationCompleted(ArrayList<Region> stations) {
                LOGD(TAG, "onFetchStationCompleted");
                if (mHeroView != null) {
                    mHeroView.setSubtitleClickListener();

                    // Only the Muse branch skips null region or program; the other branch passes
                    // whatever the live radio manager returns straight to the view.
                    if (ICI_BUILD && mHeroView.getHeroLiveRadioId().equals(mApplication.getApplicationContext().getResources().getString(R.string.default_muse_radio_id))) {
                        Region currentRegion = mApplication.getMuseRadioManager().getCurrentRegion();
                        if (currentRegion != null) {
                            mHeroView.updateStationMeta(currentRegion);
                        }

                        Program currentProgram = mApplication.getMuseRadioManager().getCurrentProgram();
                        if (currentProgram != null) {
                            mHeroView.updateProgramMeta(currentProgram);
                        }

                    } else {


                        Region currentRegion = mApplication.getLiveRadioManager().getCurrentRegion();
                        mHeroView.updateStationMeta(currentRegion);
                        Program currentProgram = mApplication.getLiveRadioManager().getCurrentProgram();
                        mHeroView.updateProgramMeta(currentProgram);
                    }

                }
            }

            /**
             * Get the Hero item ID for live radio. If incorrect, the schedule for the wrong live radio item will be shown
             * @return String Hero item ID for the Live radio
             */
            @Override
            public String getHeroLiveRadioId(){
                // Returns an empty string once onDestroy has released the view, so the loader gets
                // no live radio id.
                return (mHeroView == null) ? "" : mHeroView.getHeroLiveRadioId();
            }

        });
    }

    @Override
    public void loadFirstPlayMeta(String playlistId, String url) {
        LOGD(TAG, "loadFirstPlayMeta");
        LOGD(TAG, "("+playlistId+","+url+")");
        // A null url does nothing; any non-null url, including an empty one, goes on to the cache
        // check.
        if (url != null) {
            LOGD(TAG, "url is clearly not empty");
            // With a cached playlist whose id matches ignoring case, onMetaUpdate runs at once;
            // otherwise FirstPlayMetaService is started to fetch the metadata from url.
            if (mFpPlaylist != null && mFpPlaylist.getId().equalsIgnoreCase(playlistId)) {
                LOGD(TAG, "the playlist exist already");
                onMetaUpdate(mFpPlaylist);
            } else {
                LOGD(TAG, "playlist doesn't exist starting service");
                // Launch service
                Intent intentService = new Intent(mApplication.getApplicationContext(), FirstPlayMetaService.class);
                // The service reads the url under this extra key.
                intentService.putExtra("firstplay_meta_url", url);
                mApplication.getApplicationContext().startService(intentService);
            }
        }
    }
    @Override
    public void setProgramTitle(){
        if(mHeroView != null) {
            CbcLiveRadioManager radioManager;
            if(ICI_BUILD && mHeroView.getHeroLiveRadioId().equals(mApplication.getApplicationContext().getResources().getString(R.string.default_muse_radio_id))){
                radioManager = mApplication.getMuseRadioManager();
            }else{
                radioManager = mApplication.getLiveRadioManager();
            }

            // The title is cleared with null when there is no manager or no current program.
            if ( radioManager != null  && radioManager.getCurrentProgram() != null){
                Program currentProgram = radioManager.getCurrentProgram();
                mHeroView.updateHeroTitle(currentProgram.getProgramTitle());
            }else {
                mHeroView.updateHeroTitle(null);
            }
        }
    }

    /**
     * Unlike most other methods this does not test mHeroView, so it must only be called before
     * onDestroy.
     */
    @Override
    public void setStationDialog() {
        CbcLiveRadioManager radioManager ;
        if(ICI_BUILD && mHeroView.getHeroLiveRadioId().equals(mApplication.getApplicationContext().getResources().getString(R.string.default_muse_radio_id))){
            radioManager = mApplication.getMuseRadioManager();
        }else{
            radioManager = mApplication.getLiveRadioManager();
        }
        ArrayList<Region> regions = radioManager.getRegions();
        Region currentRegion = radioManager.getCurrentRegion();

        // The dialog opens only when there is a choice: at least two regions and a known current
        // region.
        if(regions != null && regions.size() > 1 && currentRegion != null){
            mHeroView.showStationDialog(regions, currentRegion);
        }
    }

    @Override
    public void onPlayTapped(Bundle arguments) {
        // Adds the cached playlist to the caller's Bundle under "playlist"; the Bundle must be
        // non-null in first-play mode, and it is changed in place.
        if(mIsFpHero){
            arguments.putSerializable("playlist", mFpPlaylist);
        }

        mMainPresenter.onPlayTapped(arguments);
    }

    @Override
    public void onScheduleChange(CbcLiveRadioManager liveRadioManager) {
        LOGD(TAG, "onScheduleChange");
        // A Handler built here uses the calling thread's Looper, so run executes later on that
        // thread, after the current callback returns.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                // onDestroy may have released the view and the application before this runs.
                if (mHeroView == null) return;
                CbcLiveRadioManager radioManager;
                if (ICI_BUILD && mHeroView.getHeroLiveRadioId().equals(mApplication.getApplicationContext().getResources().getString(R.string.default_muse_radio_id))) {
                    radioManager = mApplication.getMuseRadioManager();
                } else {
                    radioManager = mApplication.getLiveRadioManager();
                }

                // The view is left unchanged unless the manager has both a current program and a
                // current region; the subtitle then becomes the region name.
                if (radioManager != null && radioManager.getCurrentProgram() != null && radioManager.getCurrentRegion() != null) {
                    Program currentProgram = radioManager.getCurrentProgram();
                    Region currentRegion = radioManager.getCurrentRegion();
                    mHeroView.updateProgramMeta(currentProgram);
                    mHeroView.updateHeroSubTitle(currentRegion.getRegionName());
                }
            }
        });

    }

    @Override
    public void onStationSelected(Region region, boolean initialLoad){
        LOGD(TAG, "Onstations selected");
        mMainPresenter.onStationSelected(region, initialLoad);
    }

    @Override
    public void onStationDismissed() {
    }

    @Override
    public void registerReceivers() {
        LOGD(TAG, "registerReceivers");
        // Receivers nulled by an earlier unregisterReceivers are rebuilt here, so a register,
        // unregister, register cycle works. Both flags can be set, and then both branches run.
        if(mIsLiveHero) {
            LOGD(TAG, "registering schedule receiver");
            if(mScheduleReceiver == null){
                mScheduleReceiver = new ScheduleUpdateReceiver(this);
            }
            if(mConnectionChangeReceiver == null){
                mConnectionChangeReceiver = new ConnectionChangeReceiver(this);
            }

            // The schedule action is chosen with the same Muse test used for reading data, so
            // updates come from the manager whose data is shown.
            if(ICI_BUILD && mHeroView.getHeroLiveRadioId().equals(mApplication.getApplicationContext().getResources().getString(R.string.default_muse_radio_id))){
                LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).registerReceiver(
                        mScheduleReceiver, new IntentFilter("ca.cyletra.android.services.MuseScheduleService.SCHEDULE_UPDATE"));
            }else{
                LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).registerReceiver(
                        mScheduleReceiver, new IntentFilter("ca.cyletra.android.services.ScheduleService.SCHEDULE_UPDATE"));
            }

            mApplication.registerConnectionReceivers(mConnectionChangeReceiver);
        }
        if(mIsFpHero) {
            LOGD(TAG, "registering fp hero receiver");
            if(mFpReceiver == null) {
                mFpReceiver = new FirstPlayMetaReceiver(this);
            }
            // In this branch the connection receiver is only rebuilt; it is handed to the
            // application in the live hero branch.
            if(mConnectionChangeReceiver == null){
                mConnectionChangeReceiver = new ConnectionChangeReceiver(this);
            }
            LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).registerReceiver(
                    mFpReceiver, new IntentFilter("com.syvetro.musique.FIRST_PLAY.RECEIVER"));

        }
    }

    @Override
    public void unregisterReceivers() {
        LOGD(TAG, "unregisterReceivers");

        // Relies on the flags being unchanged since registerReceivers. The live branch keeps
        // mConnectionChangeReceiver while the first-play branch nulls it, so registerReceivers
        // will build a new one.
        if(mIsLiveHero) {
            LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).unregisterReceiver(mScheduleReceiver);
            mScheduleReceiver.unregisterListener();
            mScheduleReceiver = null;
            mApplication.unRegisterConnectionReceivers(mConnectionChangeReceiver);
        }
        if(mIsFpHero){
            LocalBroadcastManager.getInstance(mApplication.getApplicationContext()).unregisterReceiver(mFpReceiver);
            mFpReceiver.unregisterReceiver();
            mFpReceiver = null;
            mApplication.unRegisterConnectionReceivers(mConnectionChangeReceiver);
            mConnectionChangeReceiver = null;
        }
    }

    /**
     * playlist must be non-null, because toString and getId are called on it. For example, with
     * mFpId "AB12" a playlist with id "ab12" is cached and shown, while any other id is ignored.
     */
    @Override
    public void onMetaUpdate(AudioFirstPlayPlaylist playlist) {
        LOGD(TAG, "onMetaUpdate");
        LOGD(TAG, playlist.toString());
        if(playlist.getId().equalsIgnoreCase(mFpId)) {
            LOGD(TAG, "It is a match......");
            mFpPlaylist = playlist;
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    // mFpPlaylist is read when run executes, so if onDestroy clears it first the
                    // update is skipped rather than touching a released view.
                    if(mFpPlaylist != null) {
                            mHeroView.enablePlayButton();
                            mHeroView.updateHeroExclusive(mFpPlaylist.getIsExclusive());
                            mHeroView.updateHeroTitle(mFpPlaylist.getAlbumName());
                            mHeroView.updateHeroKicker(mFpPlaylist.getAlbumArtists());
                            // The sub-kicker is cleared with an empty string because the
                            // first-play hero has no sub-kicker text.
                            mHeroView.updateHeroSubKicker("");
                    }
                }
            });
        }
    }

    /**
     * Receivers are not unregistered here, so unregisterReceivers must be called first;
     * mConnectionChangeReceiver is not cleared.
     */
    @Override
    public void onDestroy() {
        mHeroView = null;
        mApplication = null;
        mFpPlaylist = null;
        mScheduleReceiver = null;
        mFpReceiver = null;
    }

    @Override
    public Object view() {
        // This presenter exposes no view object through this method.
        return null;
    }

    @Override
    public void onStateChanged(NetworkInfo.DetailedState state) {}
    @Override
    public void onConnected(float elapsedTime) {
        // Only the live hero reloads stations after reconnecting, which also sets the subtitle
        // click listener back. Any RuntimeException from the load is shown as a short "Connection
        // timeout" toast.
        if(mIsLiveHero){
            try {
                loadStationsRegions();
            }catch (RuntimeException e){
                SafeToast.makeText(mApplication.getApplicationContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onConnectingOrAuthenticating() {}
    @Override
    public void onDisconnecting() {
        // Disconnecting and a failed connection are handled the same way: the EQ is refreshed, and
        // the live hero's subtitle stops responding to clicks until onConnected reloads stations.
        if(mHeroView != null){
            mHeroView.updateEQ();
            if(mIsLiveHero){
                mHeroView.disableSubtitleClickListener();
            }
        }
    }
    @Override
    public void onDisconnectedOrFailed() {
        if(mHeroView != null){
            mHeroView.updateEQ();
            if(mIsLiveHero){
                mHeroView.disableSubtitleClickListener();
            }
        }
    }

}
