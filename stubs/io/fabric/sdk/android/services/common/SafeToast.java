// Stand-in for Fabric's io.fabric.sdk.android.services.common.SafeToast (the Fabric SDK is served
// by no registry): makes a plain Toast.
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.widget.Toast;

public class SafeToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
