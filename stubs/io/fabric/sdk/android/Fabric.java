// Stand-in for Fabric's io.fabric.sdk.android.Fabric (the Fabric SDK is served by no registry):
// keeps the kits it is given; no network.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sSingleton;

    private final Context mContext;
    private final Kit[] mKits;

    private Fabric(Context context, Kit[] kits) {
        mContext = context.getApplicationContext();
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sSingleton == null) {
            sSingleton = new Fabric(context, kits);
        }
        return sSingleton;
    }
}
