// Stand-in for comScore 5.x's com.comscore.PublisherConfiguration (the served 6.x lacks this
// Builder's calls): keeps the settings it is given.
package com.comscore;

/**
 * Settings are only kept, and nothing here reads them back. In comScore's library the publisher ID
 * and secret identify the measurements it sends, and the auto-update mode and interval drive
 * periodic usage-property updates; here they do neither.
 */
public class PublisherConfiguration {

    private final String mPublisherId;
    private final String mPublisherSecret;
    private final String mApplicationName;
    private final int mUsagePropertiesAutoUpdateMode;
    private final int mUsagePropertiesAutoUpdateInterval;

    private PublisherConfiguration(Builder builder) {
        mPublisherId = builder.mPublisherId;
        mPublisherSecret = builder.mPublisherSecret;
        mApplicationName = builder.mApplicationName;
        mUsagePropertiesAutoUpdateMode = builder.mUsagePropertiesAutoUpdateMode;
        mUsagePropertiesAutoUpdateInterval = builder.mUsagePropertiesAutoUpdateInterval;
    }

    public static class Builder {
        private String mPublisherId;
        private String mPublisherSecret;
        private String mApplicationName;
        private int mUsagePropertiesAutoUpdateMode;
        private int mUsagePropertiesAutoUpdateInterval;

        public Builder publisherId(String publisherId) {
            mPublisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            mPublisherSecret = publisherSecret;
            return this;
        }

        public Builder applicationName(String applicationName) {
            mApplicationName = applicationName;
            return this;
        }

        public Builder usagePropertiesAutoUpdateMode(int mode) {
            mUsagePropertiesAutoUpdateMode = mode;
            return this;
        }

        public Builder usagePropertiesAutoUpdateInterval(int interval) {
            mUsagePropertiesAutoUpdateInterval = interval;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
