/*
 * Turns a geo lookup broadcast into one yes/no callback saying whether the device is in Canada.
 * Only onGeoIpIsCanada is called here; onGeoIpChange is never invoked by this receiver.
 */
package ca.cyletra.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.cyletra.android.services.GeoIpService;
import ca.cyletra.android.utils.LogUtils;

import java.io.Serializable;

public class GeoIpReceiver extends BroadcastReceiver implements Serializable {

    public static final String ACTION_RECEIVER = "com.syvetro.musique.GEOIP.RECEIVER";

    public interface GeoIpInterface {
        void onGeoIpChange(Intent serviceIntent);
        void onGeoIpIsCanada(boolean isCanada);
    }

    private static final String TAG = GeoIpReceiver.class.getName();
    private GeoIpInterface listener;

    public GeoIpReceiver(GeoIpInterface listener) {
        this.listener = listener;
    }

    /**
     * After this call, broadcasts are still read but nothing is reported.
     */
    public void unregisterListener(){
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.LOGD(TAG, "onreceived - ui update");
        // A missing extra counts as not in Canada.
        boolean isCanada = intent.getBooleanExtra(GeoIpService.EXTRA_IS_CANADA, false);
        if (listener != null) {
            listener.onGeoIpIsCanada(isCanada);
        }
    }
}
