package ca.cyletra.android.testing;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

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
    }
}
