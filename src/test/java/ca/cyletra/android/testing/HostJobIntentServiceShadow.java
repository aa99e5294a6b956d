package ca.cyletra.android.testing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * The job scheduler's side of JobIntentService.enqueueWork: Robolectric's JobScheduler drops the
 * work, so the device host (Device) hands it to the service as the system would.
 */
@Implements(JobIntentService.class)
public class HostJobIntentServiceShadow extends ShadowService {

    @Implementation
    protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        Device.queueJob(component, work);
    }
}
