package ca.cyletra.android.core;

import ca.cyletra.android.BuildConfig;

/**
 * The build's configuration for CbcAppManager: its capability flags (1 debugging, 2 staging).
 */
public class CbcAppConfig {

    private static final int CAPABILITY_DEBUGGING = 1;
    private static final int CAPABILITY_STAGING = 2;

    private final int mCapabilities;

    private CbcAppConfig(int capabilities) {
        mCapabilities = capabilities;
    }

    public int getCapabilities() {
        return mCapabilities;
    }

    /**
     * Builds the configuration from the build type: debugging for debug builds, staging for QA
     * builds.
     */
    public static class Builder {

        public CbcAppConfig build() {
            int capabilities = 0;
            if (BuildConfig.DEBUG) {
                capabilities |= CAPABILITY_DEBUGGING;
            }
            if (BuildConfig.QA) {
                capabilities |= CAPABILITY_STAGING;
            }
            return new CbcAppConfig(capabilities);
        }
    }
}
