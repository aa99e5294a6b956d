package ca.cyletra.android.singleton;

import android.support.annotation.Nullable;

/**
 * The RemoteConfigSingleton class manages the remote configuration object for the app.
 */
public class RemoteConfigSingleton {
    /**
     * The config is static, so every instance reads and writes the same value.
     */
    @Nullable
    private static String           config;
    private static RemoteConfigSingleton remoteConfigSingleton;

    /**
     * Created lazily on first call. Because config is static, the instance itself holds no state.
     */
    public static RemoteConfigSingleton getInstance() {
        if (remoteConfigSingleton == null) {
            remoteConfigSingleton = new RemoteConfigSingleton();
        }
        return remoteConfigSingleton;
    }

    /**
     * Payload of the current remote config.
     */
    @Nullable
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        RemoteConfigSingleton.config = config;
    }
}
