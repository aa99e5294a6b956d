package ca.cyletra.android.cast;

import android.util.Log;

import ca.cyletra.android.analytics.EventTracker;
import ca.cyletra.android.utils.CommonFunctions;

import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

/**
 * A CastStateListener.
 * <p>Triggered when there is a change in Cast state.</p>
 */
public class CastStateListenerImpl implements CastStateListener {

    private static final String TAG = CastStateListenerImpl.class.getSimpleName();

    private CastView view;
    private EventTracker eventTracker;

    public CastStateListenerImpl(CastView view, EventTracker eventTracker){
        this.view = view;
        this.eventTracker = eventTracker;
    }

    /**
     * CONNECTED and NOT_CONNECTED both show the button. CONNECTING and other states leave it
     * unchanged.
     */
    @Override
    public void onCastStateChanged(int castState) {
        switch (castState){
            case CastState.NO_DEVICES_AVAILABLE:
                Log.d(TAG, "No Cast Devices Available.");
                view.hideCastButton();
                break;
            case CastState.CONNECTED:
            case CastState.NOT_CONNECTED:
                Log.d(TAG, "Cast Devices Available. Not Connected.");
                view.showCastButton();
                break;
            default:
                break;
        }
        // Every state change is logged, including the ones that leave the button unchanged.
        eventTracker.logEvent(CommonFunctions.getCastStateString(castState));
    }
}
