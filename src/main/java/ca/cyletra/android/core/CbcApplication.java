package ca.cyletra.android.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.util.Log;

import ca.cyletra.android.R;
import ca.cyletra.android.analytics.CbcAnalyticsAdapter;
import ca.cyletra.android.config.ValidationMediaApiServiceConfig;
import ca.cyletra.android.receivers.ConnectionChangeReceiver;
import ca.cyletra.android.receivers.RecoveryChangeReceiver;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.services.DrpService;
import ca.cyletra.android.services.MuseScheduleService;
import ca.cyletra.android.services.ScheduleService;
import ca.cyletra.android.utils.LogUtils;
import ca.braretec.mob.androidfx.application.contracts.ApplicationInterface;
import ca.braretec.mob.androidfx.application.contracts.ContextProviderInterface;
import ca.braretec.mob.androidfx.application.contracts.SplashScreenActivityInterface;
import ca.braretec.mob.fx.servicelocator.contracts.ServiceLocatorInterface;
import ca.braretec.mob.fx.servicelocator.implementations.DaggerServiceLocator;
import ca.braretec.mob.fx.utilities.config.contracts.ConfigProviderInterface;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import dagger.ObjectGraph;

import io.fabric.sdk.android.Fabric;
import io.paperdb.Paper;

import java.io.Serializable;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The app's global application. It contains getters & setters for accessing
 * playlist manager & live radio manager.
 *
 */
public class CbcApplication extends Application implements ApplicationInterface, Serializable, RecoveryChangeReceiver.OnRecoveryChangeInterface {
	/*
	 * Shared Preferences Buckets
	 */
    public static final String USER_PREF = "USER_PREF";
    public static final String GEO_KEY = "key_geo";
    public static final String DRP_KEY = "key_drp";

    /**
     * Held only in memory. It resets to false whenever the process restarts.
     */
    private boolean mOnGoingLiveEvent = false;

    private static final String TAG = LogUtils.formatLogTag(CbcApplication.class);

    // An audio service this application is bound to.
    public static AudioService sService;
    private static Intent sServiceIntent;

    public static ScheduleService sScheduleService;
    private static Intent sScheduleServiceIntent;

    public static MuseScheduleService sMuseScheduleService;
    private static Intent sMuseScheduleServiceIntent;

    public static DrpService sDrpService;
    private static Intent sDrpServiceIntent;

    // The global application.
    private static CbcApplication sSingletonApp;

    private static final CookieManager sDefaultCookieManager;
    static
    {
         sDefaultCookieManager = new CookieManager();
         // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent them.
         sDefaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    // To determine if the audio service is bound or no.
    private static boolean sBound = false;
    private static boolean sScheduleBound = false;
    private static boolean sMuseScheduleBound = false;
    private static boolean sDrpBound = false;

    // The global instance of the playlist manager.
    public static CbcPlaylistManager sPlaylistManager;

    // The global instance of the schedule manager for general radio.
    public static CbcLiveRadioManager sLiveRadioManager;

    // The global instance of the schedule manager for muse radio. (Radio-Canada build)
    // It's null for CBC build.
    public static CbcLiveRadioManager sMuseRadioManager;

    private ServiceLocatorInterface mServiceLocator;

    private SharedPreferences mSharedpreferences;
    private boolean mIsInCanada;
    private boolean mDrpTriggered;

    // The global instance of connection to AudioService.
    public static ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            AudioService.LocalBinder binder = (AudioService.LocalBinder) service;
            sService = binder.getService();
            // The bound flag becomes true only here, after the system delivers the connection.
            sBound = true;
            LogUtils.LOGD(TAG, "onServiceConnected mBound = " + sBound);
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogUtils.LOGD(TAG, "onServiceDisconnected");
            // sService keeps its last value after a disconnect, so getAudioService can still
            // return that instance.
            sBound = false;
        }
    };

    // The global instance of connection to ScheduleService.
    public static ServiceConnection sScheduleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            ScheduleService.LocalBinder binder = (ScheduleService.LocalBinder) service;
            sScheduleService = binder.getService();
            sScheduleBound = true;
            LogUtils.LOGD(TAG, "onServiceConnected mBound = " + sScheduleBound);
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            sScheduleBound = false;
        }
    };

    // The global instance of connection to MuseScheduleService.
    public static ServiceConnection sMuseScheduleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            MuseScheduleService.LocalBinder binder = (MuseScheduleService.LocalBinder) service;
            sMuseScheduleService = binder.getService();
            sMuseScheduleBound = true;
            LogUtils.LOGD(TAG, "onServiceConnected mBound = " + sMuseScheduleBound);
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            sMuseScheduleBound = false;
        }
    };

    // The global instance of connection to DrpService.
    public static ServiceConnection sDrpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            DrpService.LocalBinder binder = (DrpService.LocalBinder) service;
            sDrpService = binder.getService();
            sDrpBound = true;
            LogUtils.LOGD(TAG, "onServiceConnected mBound = " + sDrpBound);
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            sDrpBound = false;
        }
    };

    // Analytics Adapters
    public static CbcAnalyticsAdapter sAnalyticsAdapter;

    /**
     * Indicates that there is an ongoing Live Event
     * @param onGoing is set to true if there is an ongoing Live Event
     */
    public void setOnGoingLiveEvent(boolean onGoing){
        mOnGoingLiveEvent = onGoing;
    }

    /**
     * Checks if there is an ongoing Live Event
     * @return true if there is an ongoing Live Event, otherwise, false is returned
     */
    public boolean isOnGoingLiveEventPresent() {
        return mOnGoingLiveEvent;
    }

    /**
     * May return null before the first connection arrives.
     */
    public static AudioService getAudioService() {
        return sService;
    }

    /**
     * Return the global instance of the application class
     *
     * @return The global instance of the application class
     */
    public static CbcApplication getInstance() {
        return sSingletonApp;
    }

    /**
     * Bind audio service
     */
    public void bindService() {
        LogUtils.LOGD(TAG, "bindService");
        // sBound only turns true in onServiceConnected, so a second call made before the
        // connection arrives binds again.
        if (!sBound) {
            final Intent intent = new Intent(this, AudioService.class);
            // BIND_IMPORTANT gives the service the importance of its client, which matters while
            // audio is playing.
            bindService(intent, sConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
    }

    /**
     * Bind schedule service
     */
    public void bindScheduleService() {
        if (!sScheduleBound) {
            final Intent intent = new Intent(this, ScheduleService.class);
            bindService(intent, sScheduleConnection, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * Bind muse schedule service
     */
    public void bindMuseScheduleService() {
        if (!sMuseScheduleBound) {
            final Intent intent = new Intent(this, MuseScheduleService.class);
            bindService(intent, sMuseScheduleConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Bind DRP service
     */
    public void bindDrpService() {
        if (!sDrpBound) {
            final Intent intent = new Intent(this, DrpService.class);
            bindService(intent, sDrpConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Start and bind with drp service
     */
    public void startDrpService() {
        // The service is both bound and started. A started service keeps running after unbinding
        // until it is stopped.
        bindDrpService();
        sDrpServiceIntent = new Intent(this, DrpService.class);
        // The service reads these extra keys, so they must stay in step with DrpService.
        sDrpServiceIntent.putExtra("DRP_EXTRA_URL", getString(R.string.url_drp));
        sDrpServiceIntent.putExtra("DRP_EXTRA_LOCALE_ID", getString(R.string.config_locale_id));
        startService(sDrpServiceIntent);
    }

    /**
     * Start and bind with schedule service
     */
    public void startScheduleService() {
        bindScheduleService();
        sScheduleServiceIntent = new Intent(this, ScheduleService.class);
        // getDefaultStation reads mIsInCanada, so onCreate must have loaded the preferences before
        // this runs.
        sScheduleServiceIntent.putExtra("regionId",
                getDefaultStation(R.string.default_live_radio_schedule_id,
                        R.string.default_live_radio_schedule_id_int));
        startService(sScheduleServiceIntent);
    }

    /**
     * Start and bind with muse schedule service
     */
    public void startMuseScheduleService() {
        bindMuseScheduleService();
        sMuseScheduleServiceIntent = new Intent(this, MuseScheduleService.class);
        sMuseScheduleServiceIntent.putExtra("regionId",
                getDefaultStation(R.string.default_muse_radio_schedule_id,
                        R.string.default_muse_radio_schedule_id_int));
        startService(sMuseScheduleServiceIntent);
    }

    /**
     * unBind DRP Service
     */
    public void unbindDrpService() {
        if (sDrpBound) {
            unbindService(sDrpConnection);
            sDrpBound = false;
        }
    }

    /**
     * Release audio service
     */
    public void unbindService() {
        LogUtils.LOGD(TAG, "unbindService");
        if (sService != null) {
            // The notification is removed before unbinding, while the service reference is still
            // usable.
            sService.destroyNotification();
        }

        if (sBound) {
            // unbindService throws if the connection is not bound, so the flag guards it.
            unbindService(sConnection);
            sBound = false;
        }

        if(sService != null){
        }
    }

    /**
     * Release the schedule service
     */
    public void unbindScheduleService() {
        if (sScheduleBound) {
            unbindService(sScheduleConnection);
            sScheduleBound = false;
        }
    }

    /**
     * Release the muse schedule service
     */
    public void unbindMuseScheduleService() {
        if (sMuseScheduleBound) {
            unbindService(sMuseScheduleConnection);
            sMuseScheduleBound = false;
        }
    }

    /**
     * Called when the hosting application process is created.
     * Initialize static contexts and fetch CBC settings
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Paper storage is initialized first, before anything else in startup can use it.
        Paper.init(this);
        // Boot up Dependency Injection
        mServiceLocator = new DaggerServiceLocator(ObjectGraph.create(new AppModule(this)));

        // Fetch manager info from preferences
        mSharedpreferences = getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        // An absent GEO_KEY counts as inside Canada. DRP defaults to not triggered.
        mIsInCanada = mSharedpreferences.getBoolean(GEO_KEY, true);
        mDrpTriggered = mSharedpreferences.getBoolean(DRP_KEY, false);

        // Configure our fabric implementations
        CbcAppConfig.Builder configBuilder = new CbcAppConfig.Builder();
        // Crash reporting is set up before the app manager and the managers below, so failures
        // during their startup are captured.
        Fabric.with(this, new Crashlytics(), new Answers());
        Log.d(TAG, "Cast Fabric Initialized");
        // Initialize our app manager with our build's config
        CbcAppManager.initialize(this, configBuilder.build());
        // Log few debug info (capability 1 = debugging, 2 = staging)
        if (CbcAppManager.getInstance().isFeatureEnabled(1)) {
            LogUtils.LOGD(TAG, "Debugging enabled!");
        }

        // CbcAppManager.getInstance throws unless initialize has already run, so this must stay
        // after initialize.
        if (CbcAppManager.getInstance().isFeatureEnabled(2)) {
            LogUtils.LOGD(TAG, "Staging enabled!");
        }

        // Initialize the global instance of general live radio manager.
        if (sLiveRadioManager == null) {
            // newInstance also replaces CbcLiveRadioManager.sInstance.
            sLiveRadioManager = CbcLiveRadioManager.newInstance();
            sLiveRadioManager.setRadioId(getApplicationContext().getString(R.string.live_radio));
        }

        // Initialize the global instance of muse live radio manager only if it's Radio-Canada build.
        if (!getResources().getBoolean(R.bool.cbc_build)) {
            // This replaces CbcLiveRadioManager.sInstance again. On non-CBC builds,
            // CbcLiveRadioManager.getInstance then returns the muse manager, not the general one.
            if (sMuseRadioManager == null) {
                sMuseRadioManager = CbcLiveRadioManager.newInstance();
                sMuseRadioManager.setRadioId(getApplicationContext().getString(R.string.muse_radio));
            }
        }

        // The first created instance stays the global one.
        if (sSingletonApp == null) {
            sSingletonApp = this;
        }

        // Create a new instance of playlist manager.
        if (sPlaylistManager == null) {
            // Created once per process. The static field survives because this class never clears
            // it.
            sPlaylistManager = CbcPlaylistManager.newInstance(getApplicationContext());
        }

        // Setup our cookie handler
        setupCookie();

        // Create the default instance of ImagePipelineConfig.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true).build();
        // Initialize Fresco with default config.
        Fresco.initialize(this, config);

        //Comscore SDK Integration
        PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder()
                //Please provide the publisherId assigned to you by comScore.
                .publisherId(getResources().getString(R.string.publisher_id_comscore))
                //Please provide the publisherSecret assigned to you by comScore if available
                .publisherSecret(getResources().getString(R.string.publisher_secret_comscore))
                //Please provide the value for the application name.
                .applicationName(getResources().getString(R.string.application_name_comscore))
                //Set the Usage properties(AutoUpdate) mode.
                .usagePropertiesAutoUpdateMode(20501)
                //Set the interval for the auto update.
                .usagePropertiesAutoUpdateInterval(getResources()
                        .getInteger(R.integer.usage_properties_auto_update_interval_comscore))
                .build();

        //Add the configuration in the Analytics class.
        Analytics.getConfiguration().addClient(myPublisherConfig);

        //Start call once after ‘Analytics.getConfiguration()’
        Analytics.start(getApplicationContext());

        // A recovery-change broadcast starts the DRP check (onStatusChanged).
        if (getResources().getBoolean(R.bool.ENABLE_RECOVERY)) {
            registerReceiver(new RecoveryChangeReceiver(this), new IntentFilter(RecoveryChangeReceiver.ACTION_RECEIVER));
        }
    }

    /**
     * The recovery status changed: ask the DRP service for it.
     */
    @Override
    public void onStatusChanged() {
        startDrpService();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before any class from a secondary dex file is loaded, so it
        // runs here rather than in onCreate.
        MultiDex.install(this);
    }

    /**
     * Returns the default station.
     *
     * @return The international station when geofencing is enabled and the user is outside
     * Canada, otherwise the regular one
     */
    private String getDefaultStation(int radio_id, int radio_id_int) {
        int resourceId = radio_id;
        // For example, with geofencing enabled and mIsInCanada false, the radio_id_int resource is
        // used. In every other case radio_id is used.
        if (getResources().getBoolean(R.bool.GEOFENCING_ENABLED)) {
            if (!mIsInCanada) {
                resourceId = radio_id_int;
            }
        }
        return getResources().getString(resourceId);
    }

    /**
     * Setup our cookie handler
     */
    public void setupCookie() {
        CookieHandler currentHandler = CookieHandler.getDefault();
        // A reference comparison, so repeated calls do nothing. Any other default handler that was
        // installed is replaced.
        if (currentHandler != sDefaultCookieManager) {
            CookieHandler.setDefault(sDefaultCookieManager);
        }
    }

    public CbcPlaylistManager getPlaylistManager() {
        return sPlaylistManager;
    }

    public CbcLiveRadioManager getLiveRadioManager() {
        return sLiveRadioManager;
    }

    public CbcLiveRadioManager getMuseRadioManager() {
        return sMuseRadioManager;
    }

    public void unRegisterConnectionReceivers(ConnectionChangeReceiver receiver) {
        if (receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That case is logged and ignored.
                unregisterReceiver(receiver);
            } catch (Exception e) {
                LogUtils.LOGD(TAG, e.getMessage());
            }
        }
    }

    public void registerConnectionReceivers(ConnectionChangeReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        // The receiver gets the platform connectivity-change broadcast.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public ApplicationInterface initializeApp(SplashScreenActivityInterface splashScreenActivityInterface) {
        return null;
    }

    /**
     * Fetches our relative configuration based on the passed in config name. If successful
     * we will return an object conforming to ConfigProviderInterface.
     * @param serviceConfigName Service requested
     * @return ConfiProviderInterface object
     */
    @Override
    public ConfigProviderInterface getConfig(String serviceConfigName) {
        // Declare our expected dependency for the config
        ConfigProviderInterface configProvider = null;

        // Determine if the service requested is for our ValidationMediaApiService
        if (serviceConfigName.equalsIgnoreCase("validationmediaapiconfiguration")) {

            // Get the configuration object; return it as interface type
            configProvider = new ValidationMediaApiServiceConfig();

        }
        // Determine if the service requested is for our image sizing or logging
        else if (
            serviceConfigName.equalsIgnoreCase("imageratioconfiguration") ||
            serviceConfigName.equalsIgnoreCase("loggingconfiguration")) {
            // Return a provider that always yields the default value
            configProvider = new ConfigProviderInterface() {
                @Override
                public <T> T getValue(String key, T defaultValue, Class<T> type) {
                    // The key and the type are ignored, so callers always get their own default
                    // back.
                    return defaultValue;
                }
            };
        }

        // Return the resolved configuration, or null if unable to resolve dependency
        return configProvider;
    }

    /**
     * Fetches our context provider to service registration binds
     * @return ContextProviderInterface object
     */
    @Override
    public ContextProviderInterface getContextProvider() {
        // A new provider is returned on every call. All of them return the application object
        // itself.
        return new ContextProviderInterface() {
            @Override
            public Context getScopeContext() {
                return CbcApplication.this;
            }
        };
    }

    @Override
    public ServiceLocatorInterface getServiceLocator() {
        return mServiceLocator;
    }

    public boolean isUserInCanada() {
        return mIsInCanada;
    }

    public boolean isDrpTriggered() {
        return mDrpTriggered;
    }

    public void saveUserLocation(boolean isCanada) {
        SharedPreferences.Editor editor = mSharedpreferences.edit();
        mIsInCanada = isCanada;
        editor.putBoolean(GEO_KEY, isCanada);
        // commit writes to disk synchronously on the calling thread. The in-memory value is
        // already updated above.
        editor.commit();
    }

    public void saveDrpState(boolean triggered) {
        SharedPreferences.Editor editor = mSharedpreferences.edit();
        // isDrpTriggered returns the new state at once, as it does after a restart.
        mDrpTriggered = triggered;
        editor.putBoolean(DRP_KEY, triggered);
        editor.commit();
    }

    public static void pauseAudioService() {
        // A missing service is logged and otherwise does nothing.
        if (sService == null) {
            Log.e(TAG, "Audio Service null");
        } else {
            sService.pause();
        }
    }

    public static boolean isAudioServicePlaying() {
        boolean isPlaying = false;
        // Returns false when the service is not connected.
        if (sService == null) {
            Log.e(TAG, "Audio Service null");
        } else {
            isPlaying = sService.isPlaying();
        }
        return isPlaying;
    }

    public static boolean isAudioServiceCasting() {
        boolean isCasting = false;
        // Returns false when the service is not connected.
        if (sService == null) {
            Log.e(TAG, "Audio Service null");
        } else {
            isCasting = sService.isCasting();
        }
        return isCasting;
    }
}
