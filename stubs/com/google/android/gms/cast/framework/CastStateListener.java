// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastStateListener
// (play-services-cast-framework; the served versions need AndroidX).
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
