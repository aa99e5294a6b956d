package ca.cyletra.android.analytics;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginDelegate;

/**
 * The delegate of the heartbeat's Adobe Analytics plugin; the plugin's own defaults serve.
 */
public class AnalyticsPluginDelegate extends AdobeAnalyticsPluginDelegate {
}
