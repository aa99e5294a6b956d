/*
 * Decides whether the device appears to be in Canada by downloading a geo-IP script and checking
 * the country code its function returns. The answer is broadcast in-process to GeoIpReceiver under
 * EXTRA_IS_CANADA. A matching function decides the value, no match gives false, and any exception
 * gives true.
 */
package ca.cyletra.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ca.cyletra.android.R;
import ca.cyletra.android.receivers.GeoIpReceiver;
import ca.cyletra.android.utils.LogUtils;
import ca.cyletra.android.utils.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoIpService extends IntentService {
    private static final String TAG = GeoIpService.class.getName();
    public static final String EXTRA_IS_CANADA = "geo_is_canada";

    public GeoIpService(){
        super(GeoIpService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //Setting up the broadcast intent
        Intent broadcast = new Intent();
        broadcast.setAction(GeoIpReceiver.ACTION_RECEIVER);
        try {
            // A null download ends up in the catch below, at the latest when the matcher is built,
            // and so reports Canada.
            String responseOutput = NetworkUtils.downloadString(getString(R.string.url_base_geoip));
            LogUtils.LOGD(TAG, responseOutput);

            Pattern pattern;
            Matcher matcher;

            // Without the DOTALL flag, "." does not cross line breaks, so the whole function must
            // sit on one line. Because the pattern is greedy, the group runs to the last "}" on
            // that line.
            pattern = Pattern.compile("(function geoip_country_code.*\\{.*return.*\\\".*\\\"\\;.*\\})");
            matcher = pattern.matcher(responseOutput);
            if (matcher.find()) {
                // This is a plain substring test on the matched text. For example, `function
                // geoip_country_code() { return "CA"; }` gives true, while return "US" or
                // different spacing such as return"CA"; gives false.
                boolean isCanada =  matcher.group(1).contains("return \"CA\";");
                broadcast.putExtra(EXTRA_IS_CANADA, isCanada);
            }
            else{
                LogUtils.LOGD(TAG, "nothing was found");
                broadcast.putExtra(EXTRA_IS_CANADA, false);
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.getMessage());
            //On any failure the location is treated as Canada.
            broadcast.putExtra(EXTRA_IS_CANADA, true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        }
    }
}
