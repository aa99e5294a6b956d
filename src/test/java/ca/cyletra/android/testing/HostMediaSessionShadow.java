package ca.cyletra.android.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.session.MediaSession;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The media session service's side of a session: a controller's transport controls
 * (HostTransportControlsShadow) reach the callback of the session they control, on the session's
 * handler, as the system routes them; Robolectric's session binder drops them.
 */
@Implements(MediaSession.class)
public class HostMediaSessionShadow extends ShadowMediaSession {
    private static final List<HostMediaSessionShadow> sSessions = new CopyOnWriteArrayList<>();

    @RealObject
    private MediaSession mSession;
    private MediaSession.Callback mCallback;
    private Handler mHandler;

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        reflector(SessionReflector.class, mSession).setCallback(callback, handler);
        mCallback = callback;
        mHandler = handler != null ? handler : new Handler();
        sSessions.remove(this);
        if (callback != null) {
            sSessions.add(this);
        }
    }

    @Implementation
    protected void release() {
        sSessions.remove(this);
        reflector(SessionReflector.class, mSession).release();
    }

    /** Runs the call on the callback of the session of that token, later on its handler. */
    static void dispatch(MediaSession.Token token, Consumer<MediaSession.Callback> call) {
        for (HostMediaSessionShadow s : sSessions) {
            if (s.mSession.getSessionToken() == token) {
                final MediaSession.Callback callback = s.mCallback;
                s.mHandler.post(() -> call.accept(callback));
            }
        }
    }

    @Resetter
    public static void reset() {
        ShadowMediaSession.reset();
        sSessions.clear();
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void release();
    }
}
