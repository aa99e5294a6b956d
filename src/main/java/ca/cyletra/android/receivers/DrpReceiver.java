package ca.cyletra.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.cyletra.android.services.DrpService;

import java.io.Serializable;

public class DrpReceiver extends BroadcastReceiver implements Serializable {

    public static final String ACTION_RECEIVER = "com.syvetro.musique.DRP.RECEIVER";
    private Intent mOnReceiveResults;

    // An enum download statuses
    // Means that the value will be serializable to allow the receiver to pass it along to the bound activity
    public enum DRP_STATUS implements Serializable {
        ONLINE("online"),
        OFFLINE("offline");

        private String mStatus;

        DRP_STATUS(String status) {
            mStatus = status;
        }

        public String getStatus() {
            return mStatus;
        }
    }

    // Declares an interface with methods that the DrpReceiver of the bound activity must implement
    public interface DrpContract {

        interface listener {

            public void onDrpStatusChange(DrpReceiver.DRP_STATUS status, String fallbackUrl);

        }

    }

    private DrpContract.listener listener;

    public DrpReceiver(DrpContract.listener drpInterface) {
        this.listener = drpInterface;
    }

    public Intent getOnReceiveResults(){
        return mOnReceiveResults;
    }

    public void unregisterListener(){
        this.listener = null;
    }

    /**
     * This method is called by the system every time a broadcast message is received that
     * matches this receiver's IntentFilter.
     *
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieves data contained in the incoming Intent
        boolean isOnline = intent
                .getBooleanExtra(DrpService.EXTRA_CHANGE_STATUS, false);
        String fallBackUrl = intent
                .getStringExtra(DrpService.EXTRA_FALLBACK_URL);


        //Returns downloaded data through getOnReceiveResults;
        mOnReceiveResults = new Intent();
        // only handle this update if a listener exists
        // checks status and updates data accordingly
        if (listener != null) {
            if (isOnline) {
                //Updating drp_status
                listener.onDrpStatusChange(DRP_STATUS.ONLINE, "");
                mOnReceiveResults.putExtra("DRP_STATUS", DRP_STATUS.ONLINE);
                mOnReceiveResults.putExtra("DRP_FALLBACK_URL", "");
            } else {
                //Updating drp_status
                listener.onDrpStatusChange(DRP_STATUS.OFFLINE, fallBackUrl);
                mOnReceiveResults.putExtra("DRP_STATUS", DRP_STATUS.OFFLINE);
                mOnReceiveResults.putExtra("DRP_FALLBACK_URL", fallBackUrl);
            }

        }
    }
}
