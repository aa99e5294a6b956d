// Stand-in for the Cast framework's com.google.android.gms.cast.framework.SessionManager
// (play-services-cast-framework; the served versions need AndroidX): starts and ends sessions on
// the one stand-in receiver device and tells its listeners, on the main thread.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private static final String SESSION_ID = "stand-in-session";

    private final CastContext mCastContext;
    private final List<SessionManagerListener<CastSession>> mListeners = new ArrayList<>();
    private CastSession mSession;

    SessionManager(CastContext castContext) {
        mCastContext = castContext;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener) {
        mListeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener) {
        mListeners.remove(listener);
    }

    /** The connected session; null when none. */
    public CastSession getCurrentCastSession() {
        return mSession;
    }

    /** What picking the device in the route chooser does. */
    void startSession() {
        if (mSession != null) {
            return;
        }
        CastSession session = new CastSession();
        mCastContext.setCastState(CastState.CONNECTING);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarting(session);
        }
        session.setConnected(true);
        mSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarted(session, SESSION_ID);
        }
        mCastContext.setCastState(CastState.CONNECTED);
    }

    /** Ends the session; with stopCasting the device also stops what it plays. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = mSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionEnding(session);
        }
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        session.setConnected(false);
        mSession = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionEnded(session, 0);
        }
        mCastContext.setCastState(CastState.NOT_CONNECTED);
    }
}
