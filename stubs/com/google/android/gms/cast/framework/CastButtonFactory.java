// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastButtonFactory
// (play-services-cast-framework; the served versions need AndroidX).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /**
     * A tap on the button starts a session on the stand-in device; a tap while connected ends it
     * ("stop casting" in the route dialog).
     */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        final SessionManager sessionManager =
                CastContext.getSharedInstance(context).getSessionManager();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManager.getCurrentCastSession() == null) {
                    sessionManager.startSession();
                } else {
                    sessionManager.endCurrentSession(true);
                }
            }
        });
    }
}
