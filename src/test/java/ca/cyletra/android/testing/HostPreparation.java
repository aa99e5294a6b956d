package ca.cyletra.android.testing;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Prepares the JVM host, as a device would be, before Robolectric creates the application of each
 * test (registered in META-INF/services; runs inside the test's sandbox, so it reaches the same
 * library classes the app does). The app's start-up itself is left as it is.
 */
public class HostPreparation implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // MultiDex installs nothing on a VM that loads multidex itself (ART reports 2.x); the
        // JVM's own version would make it try to extract a dex from the apk.
        System.setProperty("java.vm.version", "2.1.0");
        // Fresco's SoLoader looks for native libraries of the apk, which a JVM has none of.
        SoLoader.setInTestMode();
        // Frames come as the clock moves, one each frame interval, as on a screen: otherwise each
        // frame moves the clock itself, and an animation that asks for frame after frame (a
        // scrolling marquee title) runs its whole course, and the clock with it, in one pass.
        ShadowChoreographer.setPaused(true);
        freshProcess();
    }

    /**
     * Each test starts the app as in a new process: the static state that the app's classes (and
     * the stand-ins) keep for the process is cleared, as Robolectric keeps one class loader for
     * all the tests of a run. Fields with an initial value of their own are left alone.
     */
    private static void freshProcess() {
        String[] classes = {
            "ca.braretec.mob.fx.servicelocator.implementations.ServiceLocator",
            "ca.cyletra.android.analytics.CbcAnalyticsAdapter",
            "ca.cyletra.android.cast.CastPlayer",
            "ca.cyletra.android.core.CbcApplication",
            "ca.cyletra.android.core.CbcAppManager",
            "ca.cyletra.android.core.CbcLiveRadioManager",
            "ca.cyletra.android.core.CbcPlaylistManager",
            "ca.cyletra.android.data.helper.DjModuleHelper",
            "ca.cyletra.android.services.AudioService",
            "ca.cyletra.android.services.DrpService",
            "ca.cyletra.android.services.MuseScheduleService",
            "ca.cyletra.android.services.ScheduleService",
            "ca.cyletra.android.singleton.RemoteConfigSingleton",
            "ca.cyletra.android.utils.MusicNotification",
            "ca.cyletra.android.utils.NetworkUtils",
            "com.comscore.Analytics",
            "com.google.android.gms.cast.framework.CastContext",
            "io.fabric.sdk.android.Fabric",
        };
        for (String name : classes) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                            && !android.content.ServiceConnection.class.equals(field.getType())
                            && !field.getName().equals("TAG")) {
                        field.setAccessible(true);
                        Class<?> type = field.getType();
                        field.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null);
                    }
                }
            } catch (ClassNotFoundException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // The process's LocalBroadcastManager, with the receivers the last test's screens left.
        try {
            Field instance = Class.forName("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
