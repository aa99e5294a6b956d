/*
 * Routes the app's service calls: when Device.appService resolves an intent to a component, starts
 * and stops are queued on Device and binds are prepared there, while other intents keep
 * Robolectric's recording behaviour. Foreground starts share the plain start path.
 */
package ca.cyletra.android.testing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The system's side of starting, stopping and binding the app's own services: Robolectric only
 * records those calls, so the device host (Device) runs them as Android would.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName component = Device.appService(service);
        // A null component means Device does not host that service, so the call falls back to
        // Robolectric.
        if (component == null) {
            return super.startService(service);
        }
        Device.queueStart(component, service);
        return component;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        // Delegates to startService, so a foreground start is queued exactly like an ordinary one.
        return startService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        ComponentName component = Device.appService(service);
        if (component == null) {
            return super.stopService(service);
        }
        return Device.queueStop(component);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        ComponentName component = Device.appService(service);
        if (component != null) {
            Device.prepareBind(component, service, connection);
        }
        // Unlike start and stop, binding always reaches super, so Robolectric still records the
        // connection after Device has prepared it.
        return super.bindService(service, connection, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        // Device hears of every unbind, whatever intent bound the connection, before Robolectric
        // drops its record.
        Device.unbound(connection);
        super.unbindService(connection);
    }
}
