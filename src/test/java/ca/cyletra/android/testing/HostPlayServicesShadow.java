package ca.cyletra.android.testing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device has Google Play services, as a phone from the store does: the JVM host has no
 * com.google.android.gms package to look up. What the app reaches through Play services (Cast) is
 * the stand-in under stubs/.
 */
@Implements(GoogleApiAvailability.class)
public class HostPlayServicesShadow {

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
