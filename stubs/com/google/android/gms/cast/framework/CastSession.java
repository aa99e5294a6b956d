// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastSession
// (play-services-cast-framework; the served versions need AndroidX): a session on the one
// stand-in receiver device.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient();
    private boolean mConnected;

    CastSession() {
    }

    void setConnected(boolean connected) {
        mConnected = connected;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** The device's media player; null once the session has ended. */
    public RemoteMediaClient getRemoteMediaClient() {
        return mConnected ? mRemoteMediaClient : null;
    }
}
