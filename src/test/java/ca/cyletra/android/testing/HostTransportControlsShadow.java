/*
 * Routes transport-control calls made on a MediaController to the callback of that controller's
 * own session. This Robolectric shadow replaces play, pause, stop, skipToNext and skipToPrevious.
 * Each one takes the controlling session's token and passes it, with the matching
 * MediaSession.Callback method, to HostMediaSessionShadow.dispatch.
 */
package ca.cyletra.android.testing;

import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * A controller's transport controls, delivered to the session they control (see
 * HostMediaSessionShadow), as the media session service does.
 */
@Implements(MediaController.TransportControls.class)
public class HostTransportControlsShadow {

    @RealObject
    private MediaController.TransportControls mControls;

    private MediaSession.Token token() {
        // TransportControls is an inner class of MediaController, so its enclosing controller is
        // read from the synthetic this$0 field. That controller's token then picks the session to
        // call.
        MediaController controller = ReflectionHelpers.getField(mControls, "this$0");
        return controller.getSessionToken();
    }

    @Implementation
    protected void play() {
        HostMediaSessionShadow.dispatch(token(), MediaSession.Callback::onPlay);
    }

    @Implementation
    protected void pause() {
        HostMediaSessionShadow.dispatch(token(), MediaSession.Callback::onPause);
    }

    @Implementation
    protected void stop() {
        HostMediaSessionShadow.dispatch(token(), MediaSession.Callback::onStop);
    }

    @Implementation
    protected void skipToNext() {
        HostMediaSessionShadow.dispatch(token(), MediaSession.Callback::onSkipToNext);
    }

    @Implementation
    protected void skipToPrevious() {
        HostMediaSessionShadow.dispatch(token(), MediaSession.Callback::onSkipToPrevious);
    }
}
