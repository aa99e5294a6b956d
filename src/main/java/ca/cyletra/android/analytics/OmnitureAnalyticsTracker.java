package ca.cyletra.android.analytics;

import android.content.Context;
import android.os.Bundle;

import ca.cyletra.android.R;

import com.adobe.mobile.Analytics;

import java.util.HashMap;

/**
 * Screen views for Adobe Mobile analytics (state tracking).
 */
public class OmnitureAnalyticsTracker {
    private static final String KEY_STATE_NAME = "key_state_name";
    private static final String KEY_SUBSECTION_1 = "key_subsection_1";

    /**
     * Tracks the screen named by KEY_STATE_NAME, with the app name and the KEY_SUBSECTION_1
     * section as context data.
     */
    public static void trackState(Context ctx, Bundle data) {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put(ctx.getString(R.string.key_analytics_appname),
                ctx.getString(R.string.analytics_app_name));
        contextData.put("subsection1", data.getString(KEY_SUBSECTION_1));
        Analytics.trackState(data.getString(KEY_STATE_NAME), contextData);
    }
}
