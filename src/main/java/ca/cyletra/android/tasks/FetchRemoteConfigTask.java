/*
 * Loads the remote configuration text, keeps a copy in the default shared preferences, and
 * publishes it through RemoteConfigSingleton. When the download fails, the last stored copy is
 * published instead, or null if none was ever stored.
 */
package ca.cyletra.android.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ca.cyletra.android.R;
import ca.cyletra.android.singleton.RemoteConfigSingleton;
import ca.cyletra.android.utils.LogUtils;
import ca.cyletra.android.utils.NetworkUtils;

/**
 * The FetchRemoteConfigTask tries to retrieve a remote config object, falling back to the last stored one.
 */
public class FetchRemoteConfigTask implements Runnable {
    private static final String TAG = FetchRemoteConfigTask.class.getName();
    private String url;
    private Context context;
    private static final String PREFS_KEY_REMOTE_CONFIG = "remote_config";

    public FetchRemoteConfigTask(Context context) {
        this.context = context;
        // The address is read from resources here, on the constructing thread, not when run()
        // executes.
        url = context.getResources().getString(R.string.url_remote_configuration);
    }

    @Override
    public void run() {
        String remoteConfigString = null;
        try {
            remoteConfigString = NetworkUtils.downloadString(url);
        } catch (Exception exception) {
            LogUtils.LOGE(TAG, "Error when retrieving remote config: " + exception.getMessage());
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A null value here covers both a thrown exception and a download that returned null.
        if (remoteConfigString != null) {
            LogUtils.LOGD(TAG, "Remote config retrieved -> " + remoteConfigString);
            // apply() writes to disk asynchronously; the in-memory preferences hold the new value
            // at once.
            sharedPrefs.edit().putString(PREFS_KEY_REMOTE_CONFIG, remoteConfigString).apply();
        } else {
            remoteConfigString = sharedPrefs.getString(PREFS_KEY_REMOTE_CONFIG, null);
        }

        RemoteConfigSingleton.getInstance().setConfig(remoteConfigString);
    }
}
