/*
 * Robolectric tests for several framework services on a plain activity: the busy indicator, the
 * custom-tab referrer, and sensor-based orientation detection. Each test gets a fresh activity
 * from setUp, and a busy indicator service that reaches that activity through a supplier. The
 * busy-indicator tests show, dismiss and show again, so their assertions check that the second
 * show's arguments take effect.
 */
package com.syvetro.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.syvetro.fx.core.R;
import com.syvetro.fx.core.android.models.ChromeCustomTabInfo;
import com.syvetro.fx.core.android.services.logging.LogcatLoggerService;
import com.syvetro.fx.core.android.services.resources.ResourcesService;
import com.syvetro.fx.core.android.services.sensors.SensorBasedOrientationDetectionService;
import com.syvetro.fx.core.android.services.userprompts.BusyIndicatorServiceDefault;
import com.syvetro.fx.core.android.utils.ChromeCustomTab;
import com.syvetro.fx.core.models.Orientation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The framework's services that the mandatory-update test does not cover, on a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {
    private Activity activity;
    private BusyIndicatorServiceDefault busy;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the indicator can
        // attach to it and later be found by id.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        busy = new BusyIndicatorServiceDefault(() -> activity, new LogcatLoggerService(),
                new ResourcesService(() -> activity), null);
    }

    private View indicator() {
        // findViewById searches the activity's view hierarchy and returns null if nothing with
        // that id has been added.
        return activity.findViewById(R.id.busy_indicator_container);
    }

    @Test
    public void busyIndicatorShownAgainWithMessageShowsIt() {
        // A bare show with zero ids is followed by a dismiss, so the assertion checks the view
        // after a repeat show rather than a first one.
        busy.show(0, 0, false);
        busy.dismiss(0);
        busy.show(ca.cyletra.android.R.string.app_name, 0, false);
        assertEquals(View.VISIBLE, indicator().findViewById(R.id.busy_indicator_message).getVisibility());
    }

    @Test
    public void busyIndicatorShownAgainWithoutBlockingLetsTouchesThrough() {
        busy.show(0, 0, true);
        busy.dismiss(0);
        busy.show(0, 0, false);
        // A down event at (5, 5) is dispatched to the container; false means the container did not
        // consume it.
        assertFalse(indicator().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    @Test
    public void customTabNamesTheAppAsReferrer() {
        ChromeCustomTab.INSTANCE.openUrl(activity, new ChromeCustomTabInfo.Builder()
                .setUrl("http://localhost/").setAddAppAsReferrer(true).build());
        // getNextStartedActivity returns the intent the custom tab tried to launch, read from the
        // shadow.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("android-app://" + activity.getPackageName()),
                started.getParcelableExtra(Intent.EXTRA_REFERRER));
    }

    @Test
    public void phoneStartedInLandscapeStartsInLandscape() {
        // The landscape qualifier and a 90-degree display rotation are both set, so the
        // configuration and the display agree before detection starts.
        RuntimeEnvironment.setQualifiers("+land");
        Context context = RuntimeEnvironment.getApplication();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        shadowOf(display).setRotation(Surface.ROTATION_90);
        SensorBasedOrientationDetectionService service =
                new SensorBasedOrientationDetectionService(context, new LogcatLoggerService(), SensorManager.SENSOR_DELAY_NORMAL);
        service.startDetection();
        assertEquals(Orientation.LANDSCAPE, service.getCurrentOrientation());
        // A 0-degree reading is upright, so the service must leave landscape and report portrait.
        service.onOrientationChanged(0);
        assertEquals(Orientation.PORTRAIT, service.getCurrentOrientation());
    }
}
