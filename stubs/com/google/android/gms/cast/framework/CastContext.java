// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastContext
// (play-services-cast-framework; the served versions need AndroidX). One stand-in receiver device
// is always available, so the state starts at NOT_CONNECTED. It reads no options provider.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CastContext {

    private static CastContext sInstance;

    private final Context mAppContext;
    private final SessionManager mSessionManager = new SessionManager(this);
    private final List<CastStateListener> mCastStateListeners = new ArrayList<>();
    private int mCastState = CastState.NOT_CONNECTED;

    private CastContext(Context appContext) {
        mAppContext = appContext;
    }

    /** One instance per application. */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new CastContext(appContext);
        }
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        mCastStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        mCastStateListeners.remove(listener);
    }

    public int getCastState() {
        return mCastState;
    }

    void setCastState(int castState) {
        if (mCastState != castState) {
            mCastState = castState;
            for (CastStateListener listener : new ArrayList<>(mCastStateListeners)) {
                listener.onCastStateChanged(castState);
            }
        }
    }
}
