package ca.cyletra.android.testing;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Process;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The system's media-session service: Robolectric drops a controller's transport commands, so
 * the device host hands each one to the session of the controller's token, as Android does
 * (the command reaches the session's callback on its handler).
 */
@Implements(MediaSession.class)
public class HostMediaSessionShadow extends ShadowMediaSession {
    private static final Map<MediaSession.Token, MediaSession> SESSIONS =
            Collections.synchronizedMap(new IdentityHashMap<MediaSession.Token, MediaSession>());

    @RealObject
    private MediaSession mSession;

    @Implementation
    @Override
    protected void __constructor__(Context context, String tag) {
        super.__constructor__(context, tag);
        SESSIONS.put(mSession.getSessionToken(), mSession);
    }

    /** A controller's transport commands, sent to its session. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls mControls;

        private void send(String dispatch, ClassParameter<?>... more) {
            MediaController controller = ReflectionHelpers.getField(mControls, "this$0");
            MediaSession session = SESSIONS.get(controller.getSessionToken());
            if (session == null) {
                return;
            }
            ClassParameter<?>[] params = new ClassParameter<?>[more.length + 1];
            params[0] = ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                    new MediaSessionManager.RemoteUserInfo(RuntimeEnvironment.getApplication().getPackageName(),
                            Process.myPid(), Process.myUid()));
            System.arraycopy(more, 0, params, 1, more.length);
            ReflectionHelpers.callInstanceMethod(session, dispatch, params);
        }

        @Implementation
        protected void play() {
            send("dispatchPlay");
        }

        @Implementation
        protected void pause() {
            send("dispatchPause");
        }

        @Implementation
        protected void stop() {
            send("dispatchStop");
        }

        @Implementation
        protected void skipToNext() {
            send("dispatchNext");
        }

        @Implementation
        protected void skipToPrevious() {
            send("dispatchPrevious");
        }

        @Implementation
        protected void seekTo(long position) {
            send("dispatchSeekTo", ClassParameter.from(long.class, position));
        }
    }
}
