package ca.cyletra.android.core;

import android.content.Context;

import ca.cyletra.android.utils.LogUtils;

/**
 * The main entry point of CBC applications. It handles basic settings.
 *
 */
public class CbcAppManager {

    private static final String TAG = LogUtils.formatLogTag(CbcAppManager.class);

    // Static members
    private static CbcAppManager sInstance = null;
    private static boolean sDebug = false;

    // Members
    private CbcAppConfig mCbcAppConfig;
    private Context mContext;
    private int mCapabilities;

    /**
     * Hide default constructor
     */
    private CbcAppManager() {
    }

    /**
     * Singleton
     * CbcAppManager should be only instantiated here
     *
     * @param context The App's context
     * @param cbcAppConfg The configuration
     */
    private CbcAppManager(Context context, CbcAppConfig cbcAppConfg) {
        mCbcAppConfig = cbcAppConfg;
        // Capabilities are copied once here, so later changes to the config object do not affect
        // isFeatureEnabled.
        mCapabilities = mCbcAppConfig.getCapabilities();
        // Keeps only the application context, so no activity is held for the life of the process.
        mContext = context.getApplicationContext();
    }

    /**
     * Get instance after it was created,
     * this method should only be used when CbcAppManager is surely created.
     * In most cases, we don't need it
     *
     * @return CbcAppManager The instance for the CBC app manager
     */
    public static CbcAppManager getInstance() {
        if (sInstance == null) {
            final String msg = "No CbcAppManager instance was found, did you forget to initialize it?";
            // Debug mode is turned on before throwing and stays on for the rest of the process.
            sDebug = true;
            LogUtils.LOGE(TAG, msg);
            throw new IllegalStateException(msg);
        }

        return sInstance;
    }

    /**
     * Initialize CBC app manager, this method should only be called once in Application.onCreate()
     * to make sure the manager is always using the same context during its life cycle
     *
     * @param context The App's context
     * @param cbcAppConfg The configuration
     */
    public static synchronized CbcAppManager initialize(final Context context, final CbcAppConfig cbcAppConfg) {
        // Only the first call builds the instance. Later calls return it unchanged and ignore
        // their arguments.
        if (sInstance == null) {
            sInstance = new CbcAppManager(context, cbcAppConfg);
            // Capability flag 1 enables debugging
            sDebug = sInstance.isFeatureEnabled(1);
            LogUtils.LOGD(TAG, "New instance of CbcAppManager is created");
        }
        return sInstance;
    }

    /**
     * Check whether a feature is enabled in the configuration's capabilities
     *
     * @param capability The capability flag to check
     * @return True if every bit of the flag is set
     */
    public final boolean isFeatureEnabled(final int capability) {
        // Every bit of the flag must be set. With capabilities 3, flags 1, 2 and 3 all return true
        // and flag 4 returns false. Flag 0 always returns true.
        return (mCapabilities & capability) == capability;
    }

    /**
     * Determine if the application is in debug mode
     *
     * @return True if is it in debug mode else false
     */
    public static boolean isDebug() {
        return sDebug;
    }
}
