/*
 * Maps the device's active network to one of three connection kinds. No active network, or one
 * that is not connected, gives NONE, a Wi-Fi network gives WI_FI, and every other connected type
 * gives MOBILE.
 */
package ca.braretec.mob.androidfx.device.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ca.braretec.mob.androidfx.device.info.contracts.DeviceDynamicInfoInterface;

/**
 * Reads the device's current connection from the connectivity service.
 */
public class DeviceDynamicInfo implements DeviceDynamicInfoInterface {

    private final Context mContext;

    public DeviceDynamicInfo(Context context) {
        // Keeps the application context rather than the one passed in, so holding this object does
        // not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    @Override
    public DeviceConnectionType getCurrentConnectionType() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return DeviceConnectionType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? DeviceConnectionType.WI_FI : DeviceConnectionType.MOBILE;
    }
}
