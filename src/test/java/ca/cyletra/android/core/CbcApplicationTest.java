/*
 * Checks the application object Robolectric builds from the manifest and the service lookup it
 * registers. After start-up the app manager, the live radio manager and the playlist manager
 * exist, the Muse radio manager exists only when the cbc_build resource is false, and the app's
 * locator is the process-wide current one. Flags stored through the app are read back by a second
 * onCreate, which keeps the same playlist manager and locator. The second test resolves the
 * validation media API from that locator and asks the local server for a known and an unknown
 * media id.
 */
package ca.cyletra.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.braretec.mob.fx.servicelocator.implementations.ServiceLocator;
import ca.braretec.mob.mediafx.client.contracts.ValidationMediaApiServiceInterface;
import ca.braretec.mob.mediafx.errors.MediaFxException;
import ca.cyletra.android.R;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start-up as Robolectric runs it from the manifest, and the lookup it registers. */
@RunWith(RobolectricTestRunner.class)
public class CbcApplicationTest {

    @Test
    public void startUpLeavesManagersLocatorAndStoredFlags() {
        CbcApplication app = (CbcApplication) RuntimeEnvironment.getApplication();
        assertNotNull(CbcAppManager.getInstance());
        assertNotNull(app.getLiveRadioManager());
        // The Muse manager must be present exactly when cbc_build is false: a false resource gives
        // true on the left, so the getter must not return null.
        assertEquals(!app.getResources().getBoolean(R.bool.cbc_build), app.getMuseRadioManager() != null);
        CbcPlaylistManager playlistManager = app.getPlaylistManager();
        assertNotNull(playlistManager);
        assertSame(app.getServiceLocator(), ServiceLocator.getCurrent());
        // Nothing stored: in Canada, DRP not triggered.
        assertTrue(app.isUserInCanada());
        assertFalse(app.isDrpTriggered());

        // Stores outside-Canada and DRP-triggered so the repeated onCreate below has saved values
        // to read, not defaults.
        app.saveUserLocation(false);
        app.saveDrpState(true);
        assertTrue(app.isDrpTriggered());
        // The next start-up reads the stored flags and keeps the process's managers.
        app.onCreate();
        assertFalse(app.isUserInCanada());
        assertTrue(app.isDrpTriggered());
        assertSame(playlistManager, app.getPlaylistManager());
        assertSame(app.getServiceLocator(), ServiceLocator.getCurrent());
    }

    @Test
    public void validationMediaLookupThroughTheLocator() throws Exception {
        // The assertions expect stream URLs on localhost:18080, so the local server runs before
        // the lookup.
        LocalServer.startForTests();
        ValidationMediaApiServiceInterface api =
                ServiceLocator.getCurrent().resolve(ValidationMediaApiServiceInterface.class);
        assertTrue(api.getMediaMeta("ondemand", "10102").getUrl()
                .startsWith("http://localhost:18080/streams/10102."));
        try {
            api.getMediaMeta("ondemand", "unknown");
            // Reached only if the unknown id did not throw, which fails the test.
            fail();
        } catch (MediaFxException e) {
            // A failed request carries its HTTP status.
            assertEquals(404, e.getErrorCode().getCode());
        }
    }
}
