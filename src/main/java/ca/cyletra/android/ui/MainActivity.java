/*
 * Hosts the main screen. It swaps lineup, player and menu fragments into two containers, and shows
 * network banners, a recovery web view and cast button state for a MainPresenter. It also keeps
 * toolbar opacity and equalizer icons in step with scrolling and playback. onCreate builds the
 * presenter, loads the lineup into the main container and sets up casting only when Play Services
 * and the cast flag allow it. onResume runs the mandatory update check, registers receivers and
 * may ask a schedule service to reload an expired live program. Every fragment change uses the
 * container id as both back stack name and fragment tag, and onBackPressed relies on that tag to
 * tell when the player container is on top.
 */
package ca.cyletra.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import ca.cyletra.android.R;
import ca.cyletra.android.analytics.BasicDateTracker;
import ca.cyletra.android.analytics.DateTracker;
import ca.cyletra.android.analytics.EventTracker;
import ca.cyletra.android.analytics.FabricEventTracker;
import ca.cyletra.android.cast.CastStateListenerImpl;
import ca.cyletra.android.cast.CastView;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.models.video.CBCVideoTrack;
import ca.cyletra.android.services.GeoIpService;
import ca.cyletra.android.services.MuseScheduleService;
import ca.cyletra.android.services.ScheduleService;
import ca.cyletra.android.singleton.RemoteConfigSingleton;
import ca.cyletra.android.ui.content.favourites.FavouritesFragment;
import ca.cyletra.android.ui.content.lineup.LineupFragment;
import ca.cyletra.android.ui.mandatoryupdate.MandatoryUpdateCallbacks;
import ca.cyletra.android.ui.menu.MenuFragment;
import ca.cyletra.android.ui.player.audio.FirstPlayFragment;
import ca.cyletra.android.ui.player.audio.LiveRadioFragment;
import ca.cyletra.android.ui.player.audio.WebRadioFragment;
import ca.cyletra.android.ui.player.video.YouTubeVideoFragment;
import ca.cyletra.android.utils.Constants;
import ca.cyletra.android.utils.Helper;
import ca.braretec.mob.fx.servicelocator.implementations.ServiceLocator;
import ca.braretec.mob.mediafx.entities.MediaPlaybackRequestEntity;
import ca.braretec.mob.videofx.playback.contracts.MediaPlaybackProviderInterface;

import com.adobe.mobile.Config;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.syvetro.fx.core.android.services.logging.LogcatLoggerService;
import com.syvetro.fx.mandatoryupdate.MandatoryUpdateChecker;
import com.syvetro.fx.mandatoryupdate.datenowprovider.DateNowProvider;
import com.syvetro.fx.mandatoryupdate.models.MandatoryUpdateConfig;
import com.syvetro.fx.mandatoryupdate.statusmanager.SharedPrefsMandatoryUpdateStatusManager;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import static ca.cyletra.android.utils.LogUtils.LOGD;
import static ca.cyletra.android.utils.LogUtils.LOGE;
import static ca.cyletra.android.utils.LogUtils.LOGI;

/**
 * Serves as the presenter's view, the cast state view, the share dialog listener and the favourite
 * change listener; its callbacks touch views and the fragment manager directly.
 */
public class MainActivity extends BaseActivity implements MainContract.View, CastView, BaseDialogFragment.DialogListener, WebRadioFragment.FavouriteChangeListener {

    public static final String KEY_MAIN_PRESENTER = "key_main_presenter";
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate to the inverse of the cbc_build resource; being static, it holds the value
     * of the most recently created instance. onResume and resumeLiveRadio use it to choose the
     * Muse radio manager and MuseScheduleService.
     */
    private static boolean ICI_BUILD = false;
    /**
     * Toolbars that fragments add through registerToolbar; updateEqualizer, resetToolbarOpacity
     * and onScroll act only on views in this list.
     */
    private ArrayList<View> mToolbars = new ArrayList<>();
    /**
     * A new receiver is created on each onResume and unregistered in onPause, so the field must
     * hold that same object between the two calls.
     */
    private BroadcastReceiver mReceiver;
    private MainContract.Presenter mMainPresenter;
    private MediaRouteButton mMediaRouteButton;
    private CastContext mCastContext;
    private View mNetworkContainerView;
    private View mPlayerFragContainerView;
    private View mMainFragContainerView;
    private Toolbar mToolbar;

    private int mHomeFragId = 0;
    /**
     * Layout ids that onReplaceFragment maps the FRAG_CONTAINER constants to; the player id also
     * names player and menu entries on the back stack.
     */
    private int mMainFragContainerRes = R.id.fragment_main_container;
    private int mPlayerFragContainerRes = R.id.fragment_player_container;
    private int mNetworkContainerRes = R.id.network_container;
    /**
     * mCastEnabled comes from the CAST_ENABLED resource; mCanCast is set by showCastButton and
     * hideCastButton and decides whether the menu and back handling may show the cast button.
     */
    boolean mCastEnabled = false;
    boolean mCanCast = false;
    private transient WebView mDrpContainerView;
    private TextView mGeoTextView;

    /**
     * Created only when cast is set up in onCreate; otherwise this listener, both trackers and
     * mMediaRouteButton stay null.
     */
    private CastStateListenerImpl mCastStateListener;
    private DateTracker mDateTracker;
    private EventTracker mEventTracker;

    /**
     * Built in onCreate and used on every onResume.
     */
    private MandatoryUpdateChecker mandatoryUpdateChecker;

    /**
     * Hands the parsed URL to whatever app handles ACTION_VIEW for it.
     */
    private void openWebBrowser(String browserUrl) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
        startActivity(webIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " onCreate() Called. - Robin");
        // Paper storage is set up before onReplaceFragment can read MEDIA_ID from Paper.book().
        Paper.init(this);

        setContentView(R.layout.activity_main);

        // A false cbc_build resource makes ICI_BUILD true.
        ICI_BUILD = !getResources().getBoolean(R.bool.cbc_build);

        mNetworkContainerView = findViewById(mNetworkContainerRes);
        mPlayerFragContainerView = findViewById(mPlayerFragContainerRes);
        mMainFragContainerView = findViewById(mMainFragContainerRes);
        mDrpContainerView = (WebView) findViewById(R.id.fragment_drp_view);

        // A non-null static field on CbcApplication means that service was already started, so it
        // is not started again.
        if (CbcApplication.sScheduleService == null) {
            CbcApplication.getInstance().startScheduleService();
        }

        if (CbcApplication.sMuseScheduleService == null) {
            CbcApplication.getInstance().startMuseScheduleService();
        }

        // Stays hidden until the presenter reports a network state through one of the network
        // message methods.
        mNetworkContainerView.setVisibility(View.GONE);

        // Built the same way as in getPresenter, with geofencing taken from the GEOFENCING_ENABLED
        // resource.
        MainPresenter mainPresenter = new MainPresenter(this, CbcApplication.getInstance());
        mainPresenter.setGeoIpEnabled(getResources().getBoolean(R.bool.GEOFENCING_ENABLED));
        mMainPresenter = mainPresenter;
        mMainPresenter.checkInternetConnection();

        // initialize the Analytics tracker
        Config.setContext(this.getApplicationContext());

        // Puts LineupFragment into the main container as the first back stack entry, which
        // onBackPressed treats as the last one before leaving.
        itemReplaceFrag(Constants.FRAG_TYPE_MAIN);

        // google play cast context init
        try {
            // If getSharedInstance throws, the stack trace is printed and mCastContext stays null,
            // which turns off all cast setup below.
            mCastContext = CastContext.getSharedInstance(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Get reference to google cast button and init
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int playServicesConnectionResult = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());

        mCastEnabled = getResources().getBoolean(R.bool.CAST_ENABLED);

        // All three conditions must hold; if any one fails, no listener, trackers or route button
        // are set up.
        if (mCastContext != null && mCastEnabled && playServicesConnectionResult == ConnectionResult.SUCCESS) {
            //we've enabled analytics
            mDateTracker = new BasicDateTracker();
            mEventTracker = new FabricEventTracker(mDateTracker);

            mCastStateListener = new CastStateListenerImpl(this, mEventTracker);
            // Removed again in onDestroy.
            mCastContext.addCastStateListener(mCastStateListener);

            mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);
        }

        // Only constructed here; the check itself runs in onResume.
        mandatoryUpdateChecker = new MandatoryUpdateChecker(
                new LogcatLoggerService(),
                new MandatoryUpdateCallbacks(this),
                new SharedPrefsMandatoryUpdateStatusManager(this),
                new DateNowProvider());
    }

    /**
     * Replaces content fragment without saving state
     *
     * @param actionType item to represent menu item
     */
    private void itemReplaceFrag(int actionType) {
        int fragType;
        int container;
        Bundle args = new Bundle();

        // MAIN goes to the main container, while PLAYER and MENU both go to the player container,
        // so the menu shares the player's back stack name.
        switch (actionType) {
            case Constants.FRAG_TYPE_MAIN:
                fragType = Constants.FRAG_TYPE_MAIN;
                container = Constants.FRAG_CONTAINER_MAIN;
                break;
            case Constants.FRAG_TYPE_PLAYER:
                fragType = Constants.FRAG_TYPE_PLAYER;
                container = Constants.FRAG_CONTAINER_PLAYER;
                break;
            case Constants.FRAG_MENU:
                fragType = Constants.FRAG_MENU;
                container = Constants.FRAG_CONTAINER_PLAYER;
                break;
            default:
                // unknown action, nothing to replace
                return;
        }
        // These are the keys that onReplaceFragment reads back.
        args.putInt(Constants.KEY_FRAG_TYPE, fragType);
        args.putInt(Constants.KEY_FRAG_CONTAINER, container);
        onReplaceFragment(args);
    }

    @Override
    public void onFavouriteChange() {
        LOGD(TAG, "onFavouriteChange");
        // Fragments are scanned in manager order and null slots are skipped. A LineupFragment only
        // updates, and a FavouritesFragment also restarts its loader. Each WebRadioFragment found
        // starts a second scan that refreshes the equalizer of every MenuFragment.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                if (fragment instanceof LineupFragment) {
                    ((LineupFragment) fragment).onFavouriteChange();
                } else if (fragment instanceof FavouritesFragment) {
                    ((FavouritesFragment) fragment).onFavouriteChange();
                    ((FavouritesFragment) fragment).restartLoader();
                } else if (fragment instanceof WebRadioFragment) {
                    for (Fragment f : getSupportFragmentManager().getFragments()) {
                        if (f instanceof MenuFragment) {
                            LOGD(TAG, "instance of Menu - updateEq");
                            ((MenuFragment) f).updateEq();
                        }
                    }
                    LOGD(TAG, "favchange frag: " + fragment.toString());
                }
            }
        }
    }

    /**
     * Writes the type and the player container into the caller's bundle, which is changed in place
     * and then passed on to the player fragment.
     */
    private void showPlayerFragment(int type, Bundle args) {
        args.putInt(Constants.KEY_FRAG_TYPE, type);
        args.putInt(Constants.KEY_FRAG_CONTAINER, Constants.FRAG_CONTAINER_PLAYER);
        onReplaceFragment(args);
    }

    /**
     * Replaces the fragment described by the incoming data in its container
     *
     * @param args incoming data
     **/
    private void onReplaceFragment(Bundle args) {
        LOGD(TAG, "onReplaceFragment args " + args.toString());
        // getInt returns 0 for a missing key.
        final int type = args.getInt(Constants.KEY_FRAG_TYPE);
        int container = args.getInt(Constants.KEY_FRAG_CONTAINER);

        Fragment fragment = null;
        switch (type) {
            case Constants.FRAG_TYPE_MAIN:
                fragment = LineupFragment.newInstance();
                break;
            case Constants.FRAG_TYPE_PLAYER:
                // allow_skipping is the inverse of SKIP_LIMIT for web radio, always false for live
                // radio and always true for first play.
                args.putBoolean("allow_skipping", !getResources().getBoolean(R.bool.SKIP_LIMIT));
                fragment = WebRadioFragment.newInstance(args);
                break;
            case Constants.FRAG_TYPE_PLAYER_LIVE:
                args.putBoolean("allow_skipping", false);
                fragment = LiveRadioFragment.newInstance(args);
                break;
            case Constants.FRAG_TYPE_PLAYER_FP:
                args.putBoolean("allow_skipping", true);
                fragment = FirstPlayFragment.newInstance(args);
                break;
            case Constants.FRAG_MENU:
                fragment = new MenuFragment();
                break;
            case Constants.FRAG_TYPE_PLAYER_VIDEO:
                args.getString("source");
                // the video source is always treated as YouTube
                String source = "YOUTUBE_VIDEO";
                String youTubeApiKey;
                CBCVideoTrack videoTrack;
                if (args.getSerializable("playlistBackupVideo") instanceof CBCVideoTrack) {
                    videoTrack = (CBCVideoTrack) args.getSerializable("playlistBackupVideo");
                }

                LOGD(TAG, "debugVideo Frag_type_player_video, source " + source);

                if (source.equalsIgnoreCase("YOUTUBE_LIVE_VIDEO") || source.equalsIgnoreCase("YOUTUBE_VIDEO")) {
                    // The YouTube key is read from resources and reaches the fragment inside args,
                    // and initPlayer runs before the fragment is committed.
                    youTubeApiKey = getString(R.string.youtube_key);
                    args.putString("youtube_api_key", youTubeApiKey);
                    LOGD(TAG, "debugVideo create YT frag");
                    YouTubeVideoFragment youTubeFragment = YouTubeVideoFragment.newInstance(args);
                    youTubeFragment.initPlayer();
                    fragment = youTubeFragment;
                } else if (source.equalsIgnoreCase("ON_DEMAND_VIDEO")
                        || source.equalsIgnoreCase("LIVE_VIDEO")) {

                    // The media id comes from Paper under MEDIA_ID, not from args.
                    String mediaId = (String) Paper.book().read("MEDIA_ID");
                    args.putString("video_id", mediaId);

                    MediaPlaybackRequestEntity mediaPlaybackRequestEntity = new MediaPlaybackRequestEntity(
                            "ondemand",
                            mediaId,
                            null,
                            null,
                            null,
                            null);

                    // LIVE_VIDEO replaces the on-demand request with a request of type live for
                    // the same media id.
                    if (source.equalsIgnoreCase("LIVE_VIDEO")) {
                        mediaPlaybackRequestEntity = new MediaPlaybackRequestEntity(
                                "live",
                                mediaId,
                                null,
                                null,
                                null,
                                null);
                    }

                    // This branch leaves fragment null, so playback is handed to the resolved
                    // provider and no fragment is replaced.
                    ServiceLocator.getCurrent().resolve(MediaPlaybackProviderInterface.class).launchPlayback(mediaPlaybackRequestEntity);
                }
                break;
            default:
                fragment = LineupFragment.newInstance();
                break;
        }
        // store fragments in specific containers
        switch (container) {
            // Only the main container is made visible here; the player container is shown by
            // makeTopFragmentVisible. Any other container value is passed on unchanged as a view
            // id.
            case Constants.FRAG_CONTAINER_MAIN:
                container = mMainFragContainerRes;
                mMainFragContainerView.setVisibility(View.VISIBLE);
                break;
            case Constants.FRAG_CONTAINER_PLAYER:
                container = mPlayerFragContainerRes;
                break;
            default:
                break;
        }
        // fragment is null only after the non-YouTube video branch, so in that case nothing is
        // committed.
        if (fragment != null) {
            replaceFrag(fragment, container);
        }
    }

    /**
     * Each call adds a back stack entry that onBackPressed can undo; commit is asynchronous, so
     * the new fragment is not yet attached when this returns.
     */
    public void replaceFrag(Fragment frag, int containerViewId) {

        LOGI(TAG, "replaceFrag(...)");
        // replace frag in the given container, tagged and stacked by the container id
        final int id = getSupportFragmentManager().beginTransaction()
                .addToBackStack(Integer.toString(containerViewId))
                .replace(containerViewId, frag, Integer.toString(containerViewId))
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .commit();
        if (mHomeFragId != 0) {
            mHomeFragId = id;
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The dialog must be a ShareActionDialogFragment, since any other DialogFragment fails the
        // cast; the share intent starts before the dialog is dismissed.
        startActivity(((ShareActionDialogFragment) dialog).getShareIntent());
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // check for mandatory update
            String config = RemoteConfigSingleton.getInstance().getConfig();
            // A config that Gson cannot parse, or any failure inside check, is caught below and
            // only logged, so the rest of onResume still runs.
            MandatoryUpdateConfig updateConfig = new Gson().fromJson(config, MandatoryUpdateConfig.class);
            mandatoryUpdateChecker.check(
                    updateConfig,
                    31,
                    Build.VERSION.SDK_INT
            );
        } catch (Exception exception) {
            LOGE(TAG, "Error when checking the MandatoryUpdate config: " + exception.getMessage());
        }

        // Analytics code
        Config.collectLifecycleData(MainActivity.this);
        // Paired with unregisterReceiver and the presenter's unregisterReceivers in onPause.
        registerReceiver();
        mMainPresenter.registerReceivers();
        // Refreshes the equalizer icons, since playback may have started or stopped while the
        // activity was paused.
        updateEqualizer();
        // Replays the current cast state to the listener on every resume.
        if (mCastEnabled && mCastStateListener != null && mCastContext != null) {
            mCastStateListener.onCastStateChanged(mCastContext.getCastState());
        }
        // The recovery check runs only when ENABLE_RECOVERY is set; geofencing is checked on every
        // resume.
        if (getApplicationContext().getResources().getBoolean(R.bool.ENABLE_RECOVERY)) {
            mMainPresenter.checkDrpStatus();
        }
        mMainPresenter.checkGeofencing();

        // Check whether the current live radio schedule needs a refresh
        CbcPlaylistManager manager = CbcApplication.getInstance().getPlaylistManager();
        // Only a READY or PAUSED playlist manager leads to a schedule check. In an ICI build, a
        // current playlist whose id equals default_muse_radio_id uses the Muse radio manager.
        // Every other case, including a null playlist or id, uses the live radio manager.
        if (manager.getState() == CbcPlaylistManager.STATE.READY || manager.getState() == CbcPlaylistManager.STATE.PAUSED) {
            AbstractPlaylist playlist = CbcApplication.getInstance().getPlaylistManager().getCurrentPlaylist();
            if (ICI_BUILD &&
                    playlist != null &&
                    playlist.getId() != null &&
                    playlist.getId().equals(getApplicationContext().getString(R.string.default_muse_radio_id))) {
                resumeLiveRadio(CbcApplication.getInstance().getMuseRadioManager());
            } else {
                resumeLiveRadio(CbcApplication.getInstance().getLiveRadioManager());
            }
        }
    }

    private void resumeLiveRadio(CbcLiveRadioManager radioManager) {

        // Does nothing without a manager or a current program. Times are compared in milliseconds:
        // with an end time of 1000 and a current time of 1001 the program has expired and a reload
        // is requested, while at exactly 1000 it has not.
        if (radioManager != null) {
            Program program = radioManager.getCurrentProgram();
            if (program != null) {
                LOGD(TAG, "onResume checking for currentprogram ttl's validity");
                long time = System.currentTimeMillis();
                LOGD(TAG, "Current Time : " + time);
                LOGD(TAG, "Program end time : " + program.getEndTime());
                if (time > program.getEndTime()) {
                    //Reload Schedule
                    LOGD(TAG, "program expired ... fetching new program");
                    // The Muse service is used only in an ICI build when the manager's radio
                    // equals the muse_radio string; otherwise ScheduleService gets the request.
                    if (ICI_BUILD &&
                            radioManager.getRadio().equals(this.getApplicationContext().getString(R.string.muse_radio))) {
                        Intent intent = new Intent(this, MuseScheduleService.class);
                        intent.setAction("ca.cyletra.android.services.MuseScheduleService.SCHEDULE_UPDATE");
                        Region region = radioManager.getCurrentRegion();
                        // Without a current region no intent is sent, and the check repeats on the
                        // next resume.
                        if (region != null) {
                            intent.putExtra("regionId", region.getRegionId());
                            getApplicationContext().startService(intent);
                        }
                    } else {
                        Intent intent = new Intent(this, ScheduleService.class);
                        intent.setAction("ca.cyletra.android.services.ScheduleService.SCHEDULE_UPDATE");
                        Region region = radioManager.getCurrentRegion();
                        if (region != null) {
                            intent.putExtra("regionId", region.getRegionId());
                            getApplicationContext().startService(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateEqualizer() {

        LOGD(TAG, "updateEqualizer");

        // Toolbars without an equalizer view are skipped. While audio plays, each toolbar gets a
        // fresh animated drawable from asset_header_eq; otherwise it gets the static 44pt image.
        for (int i = 0; i < mToolbars.size(); i++) {
            ImageButton toolbarEq = (ImageButton) mToolbars.get(i).findViewById(R.id.equalizer);
            if (toolbarEq != null) {
                if (CbcApplication.isAudioServicePlaying()) {
                    AnimationDrawable animation = Helper.animateImage(getApplicationContext(), R.drawable.asset_header_eq);
                    toolbarEq.setImageDrawable(animation);
                } else {
                    toolbarEq.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.asset_header_eq_44pt));
                }
            }
        }

        // MenuFragment instances also draw an equalizer and are refreshed here as well.
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MenuFragment) {
                    LOGD(TAG, "instance of Menu - updateEq");
                    ((MenuFragment) fragment).updateEq();
                }
            }
        }
    }

    @Override
    public void unregisterToolbar(View toolbar) {
        // Removing a view that was never registered leaves the list unchanged.
        mToolbars.remove(toolbar);
    }

    @Override
    public void registerToolbar(View toolbar) {
        // The same view can be added twice; each remove call takes out one occurrence.
        mToolbars.add(toolbar);
    }

    @Override
    public void updateToolbarOpacity(float pct) {
    }

    @Override
    public void resetToolbarOpacity() {
        // All registered toolbars share one fully transparent black drawable and stop taking
        // clicks.
        if (mToolbars.size() > 0) {
            int blackColor = ContextCompat.getColor(getApplicationContext(), R.color.black);
            ColorDrawable colorDrawable = new ColorDrawable();
            colorDrawable.setColor(blackColor);
            colorDrawable.setAlpha(0);
            for (int i = 0; i < mToolbars.size(); i++) {
                mToolbars.get(i).setBackground(colorDrawable);
                mToolbars.get(i).setClickable(false);
            }
        }
    }

    /**
     * Shows the player fragment of the given type
     */
    @Override
    public void showPlayer(int playerType, Bundle args) {
        // Goes through showPlayerFragment, which fills in the type and the player container.
        showPlayerFragment(playerType, args);
    }

    /**
     * Shows the menu over a blurred main view
     */
    @Override
    public void showMenu(Bundle args) {
        LOGD(TAG, "showMenu");
        // The cast button is hidden only if it is currently allowed to show; onBackPressed and
        // removePlayerFragment bring it back once the menu is gone.
        if (mCanCast) {
            mMediaRouteButton.setVisibility(View.INVISIBLE);
        }
        // The menu goes into the player container and onto the back stack, the same as a player.
        itemReplaceFrag(Constants.FRAG_MENU);
        final ViewGroup mainView = (ViewGroup) findViewById(R.id.activity_main_coordinator);
        // Blurs the main coordinator with radius 25 and sampling 6, tinted transparent_dark,
        // fading in over 400 ms.
        Blurry.with(this)
                .radius(25)
                .sampling(6)
                .color(ContextCompat.getColor(this, R.color.transparent_dark))
                .animate(400)
                .onto(mainView);
        // Raises the player container, which now holds the menu, above the blurred layer.
        findViewById(R.id.fragment_player_container).bringToFront();
    }

    @Override
    public void removeTopFragment() {
        LOGD(TAG, "removeTopFragment");
        // Uses the same back handling as the back key, so with a single entry left this finishes
        // the activity.
        onBackPressed();
        updateEqualizer();
    }

    @Override
    public void makeTopFragmentVisible() {
        // Only shows the container; removePlayerFragment hides it.
        mPlayerFragContainerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDisconnectedNetworkMessage() {
        mNetworkContainerView.findViewById(R.id.network_wrapper).setBackgroundColor(ContextCompat.getColor(this, R.color.error));
        displayNetworkMessage(getString(R.string.network_disconnected));
    }

    @Override
    public void showConnectedNetworkMessage() {
        mNetworkContainerView.findViewById(R.id.network_wrapper).setBackgroundColor(ContextCompat.getColor(this, R.color.success));
        displayNetworkMessage(getString(R.string.network_connected));

        // The connected message is hidden one second after it appears; the disconnected and
        // connecting messages stay until they are replaced.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNetworkContainerView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void showConnectingNetworkMessage() {
        mNetworkContainerView.findViewById(R.id.network_wrapper).setBackgroundColor(ContextCompat.getColor(this, R.color.progress));
        displayNetworkMessage(getString(R.string.network_connecting));
    }

    @Override
    public void showDrpView(String url) {
        mDrpContainerView.setVisibility(View.VISIBLE);
        mDrpContainerView.loadUrl(url);
    }

    @Override
    public void removeDrpView() {
        // Only hides the WebView; the loaded page stays in it.
        mDrpContainerView.setVisibility(View.GONE);
    }

    @Override
    public void refreshData() {
        // A new home in place of the old one reads the lineups of the user's location again. It
        // keeps the old one's tag and back stack entry.
        Fragment home = getSupportFragmentManager().findFragmentById(mMainFragContainerRes);
        if (home instanceof LineupFragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(mMainFragContainerRes, LineupFragment.newInstance(), home.getTag())
                    .commit();
        }
    }

    @Override
    public void startGeoLocationService() {
        LOGD(TAG, "startGeoLocationService");
        // Posting to the current thread's looper defers the service start until the running
        // callback returns.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                Intent geoIntent = new Intent(MainActivity.this, GeoIpService.class);
                startService(geoIntent);
            }
        });
    }

    @Override
    public Intent startRegionSelectionService() {
        return null;
    }

    @Override
    public void setAnalytics(AbstractPlaylist playlist, String title, String offlineTitle) {

    }

    @Override
    public void onBackPressed() {
        // With exactly one entry, the first lineup, back leaves the activity. Otherwise i is the
        // top index, clamped to 0 when the stack is empty.
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        LOGD(TAG, "onBackPressed | stack count == " + stackCount);
        if (stackCount == 1) {
            LOGD(TAG, "onBackPressed | stackCount == 0");
            super.onBackPressed();
            finish();
        } else {
            int i = stackCount - 1 >= 0 ? stackCount - 1 : 0;
            // With an empty stack, getBackStackEntryAt(0) throws IndexOutOfBoundsException; the
            // catch below absorbs it, so back then does nothing.
            try {
                String topFragment = getSupportFragmentManager().getBackStackEntryAt(i).getName();
                // hide the player container when the player is on top
                Fragment fragmentToMatch = getSupportFragmentManager().findFragmentById(mPlayerFragContainerRes);
                // replaceFrag names each entry after its container, so a top entry name equal to
                // the player container fragment's tag means the last change went into the player
                // container, whether it was a player or the menu.
                if (fragmentToMatch != null) {
                    if (topFragment.equalsIgnoreCase(fragmentToMatch.getTag())) {
                        LOGD(TAG, "onBackPressed | removePlayerFragment()");
                        removePlayerFragment();
                    }
                }
                // Pops with POP_BACK_STACK_INCLUSIVE, passing the top position i as the entry
                // identifier, and then sets the main container visible.
                getSupportFragmentManager().popBackStackImmediate(i, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                mMainFragContainerView.setVisibility(View.VISIBLE);
                // The blur from showMenu stays while a menu is still visible after the pop and is
                // removed otherwise, and the cast button hidden under the menu comes back.
                if (!isMenuShowing()) {
                    Blurry.delete((ViewGroup) findViewById(R.id.activity_main_coordinator));
                    if (mCanCast) {
                        mMediaRouteButton.setVisibility(View.VISIBLE);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    public LineupFragment getLineupFragment() {
        LineupFragment output = null;
        // Returns the LineupFragment in the main container only when the top back stack entry was
        // added to that container, and null in every other case. The back stack must not be empty,
        // because getBackStackEntryAt(0) throws on an empty stack.
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        int i = stackCount - 1 >= 0 ? stackCount - 1 : 0;
        String topFragment = getSupportFragmentManager().getBackStackEntryAt(i).getName();
        Fragment fragmentToMatch = getSupportFragmentManager().findFragmentById(mMainFragContainerRes);
        if (fragmentToMatch instanceof LineupFragment) {
            if (fragmentToMatch != null) {
                if (topFragment.equalsIgnoreCase(fragmentToMatch.getTag())) {
                    output = (LineupFragment) fragmentToMatch;
                }
            }
        }
        return output;
    }

    private boolean isMenuShowing() {
        // Looks only at the first MenuFragment the manager lists and reports whether it is
        // visible; with no MenuFragment, the menu counts as not showing.
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            if (frag instanceof MenuFragment) {
                LOGD(TAG, frag.isVisible() + ", " + frag.isResumed() + " " + frag.isHidden() + " " + frag.isAdded());
                return frag.isVisible();
            }
        }
        return false;
    }

    private void removePlayerFragment() {
        // Hides the player container and locks the screen to portrait; the cast button returns
        // only if casting is allowed and no menu is visible.
        mPlayerFragContainerView.setVisibility(View.GONE);
        // reset to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LOGD(TAG, "cancast :" + mCanCast);
        if (mCanCast && !isMenuShowing()) {
            mMediaRouteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter releases its receivers first, then the schedule service binding is
        // dropped, then the presenter is destroyed.
        mMainPresenter.unregisterReceivers();

        //unbind schedule service
        CbcApplication.getInstance().unbindScheduleService();
        mMainPresenter.onDestroy();
        // The cast context is shared by the whole app, so this activity's listener leaves it.
        if (mCastContext != null && mCastStateListener != null) {
            mCastContext.removeCastStateListener(mCastStateListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle data collection pauses here and restarts with collectLifecycleData in
        // onResume.
        Config.pauseCollectingLifecycleData();
        unregisterReceiver();
        mMainPresenter.unregisterReceivers();
    }

    /**
     * Performs the action of a received broadcast.
     *
     * @param context         application context.
     * @param intent          intent that has the action and params from sender.
     * @param broadcastAction name of the action invoked
     */
    private void performBroadcastAction(Context context, Intent intent, String broadcastAction) {
        Log.d(TAG, "Received Broadcast: " + broadcastAction);

        // Only refresh_lineups is acted on, and it asks every LineupFragment now in the manager to
        // refresh; other actions are only logged.
        if (broadcastAction.equals("refresh_lineups")) {
            // get list of fragments currently active
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof LineupFragment) {
                    ((LineupFragment) fragment).refreshLineups();
                }
            }
        }
    }

    // region BroadcastReceiver
    private void registerReceiver() {
        // Listens for the app's own broadcast action; the sub-action travels in the
        // broadcastAction extra, and broadcasts without that extra are dropped.
        final IntentFilter intentFilter = new IntentFilter("ca.cyletra.android.broadcast");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String notifyType = intent.getStringExtra("broadcastAction");
                if (notifyType != null) {
                    performBroadcastAction(context, intent, notifyType);
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mReceiver);
    }
    // endregion

    private void displayNetworkMessage(String msg) {
        // Sets the banner visible every time, since showConnectedNetworkMessage hides it after a
        // delay.
        mNetworkContainerView.setVisibility(View.VISIBLE);
        ((TextView) mNetworkContainerView.findViewById(R.id.network_message)).setText(msg);
    }

    @Override
    public void showInternationalAlert() {
        // The single neutral button only dismisses the alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.international_alert_title);
        builder.setMessage(R.string.international_alert_message);
        builder.setNeutralButton(R.string.international_alert_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void displayDrpView(String url) {
        mDrpContainerView.setVisibility(View.VISIBLE);
        mDrpContainerView.loadUrl(url);
    }

    public void onPlayerClose() {
        // Closes the top entry through onBackPressed and then redraws the equalizers, the same as
        // removeTopFragment.
        onBackPressed();
        updateEqualizer();
    }

    @Override
    public void onScroll(int x, int y, View view) {
        LOGD(TAG, "onScroll");
        if (mToolbars.size() > 0) {

            // Only registered toolbars react. Alpha runs from 0 at y 0 up to 255 once y reaches
            // the toolbar's bottom. For example, with bottom 200 and y 50, yDiff is 150, toPercent
            // is 0.75 and alpha is 0.25, so the drawable gets 63. A negative y gives a negative
            // alpha, which is clamped to 0, and a y of 250 keeps 255.
            int i = mToolbars.indexOf(view);
            if (i > -1) {
                final View toolbar = mToolbars.get(i);
                double alpha = 1.0f;
                int yPosToolbar = toolbar.getBottom();
                int blackColor = ContextCompat.getColor(getApplicationContext(), R.color.black);
                final ColorDrawable colorDrawable = new ColorDrawable();
                colorDrawable.setColor(blackColor);
                if (y >= yPosToolbar) {
                    // scrolled past the toolbar: keep it fully opaque
                } else {
                    // calculate alpha
                    if (y == 0) {
                        alpha = 0.0f;
                    } else {
                        // alpha = 1.0 - (yPos - y)/yPos;
                        double yDiff = yPosToolbar - y;
                        double toPercent = yDiff / yPosToolbar;
                        alpha = 1.0 - toPercent;
                    }
                }
                alpha = alpha * 255;
                if (alpha < 0.0) {
                    alpha = 0.0;
                }
                colorDrawable.setAlpha((int) alpha);

                // Each scroll posts a fresh drawable, so the last one posted is the one that
                // stays.
                Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setBackground(colorDrawable);
                    }
                });
            }
        }
    }


    @Override
    public MainContract.Presenter getPresenter() {
        // Builds a presenter lazily, with the same setup as onCreate, when none exists yet.
        if (mMainPresenter == null) {
            MainPresenter mainPresenter = new MainPresenter(this, CbcApplication.getInstance());
            mainPresenter.setGeoIpEnabled(getResources().getBoolean(R.bool.GEOFENCING_ENABLED));
            mMainPresenter = mainPresenter;
        }
        return mMainPresenter;
    }

    @Override
    public void setPresenter(MainContract.Presenter mainPresenter) {

    }

    @Override
    public void instantiatePresenter(MainContract.Presenter mainPresenter) {

    }

    @Override
    public void hideCastButton() {
        LOGD(TAG, "HideCastButton");
        // Clearing mCanCast keeps showMenu, onBackPressed and removePlayerFragment from showing
        // the button again.
        mCanCast = false;
        mMediaRouteButton.setVisibility(View.GONE);
    }

    @Override
    public void showCastButton() {
        LOGD(TAG, "showCastButton");
        // hide cast button if we're showing the menu, otherwise show the cast button
        if (!isMenuShowing()) {
            // mCanCast is set only when the button is actually shown; while the menu is visible,
            // both the flag and the button stay as they were.
            mCanCast = true;
            mMediaRouteButton.setVisibility(View.VISIBLE);
        }
    }

    public void doNothing(View view) {
        // Has the public void (View) form that a layout onClick attribute needs, and only logs.
        Log.d(TAG, "Toolbar Clicked: Do Nothing.");
    }


}
