/*
 * Runs status requests on a private worker thread and republishes their results as in-process
 * broadcasts. onStartCommand posts each start intent to a DrpHandler that runs on a HandlerThread
 * looper created in onCreate and has this service as its listener. onFetchStatusCompleted
 * broadcasts any non-null result intent it is given. Bound clients get a LocalBinder that returns
 * the service, publishes the static reference and stores a bound flag.
 */
package ca.cyletra.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import ca.cyletra.android.handlers.DrpHandler;

public class DrpService extends Service implements DrpHandler.DrpHandlerContract.Listener {
    private static final String TAG = DrpService.class.getName();

    // Key for DrpReceiver status results
    public static final String EXTRA_CHANGE_STATUS = "drp_status";

    // Key for passing the name of a fallback url for custom offline messages on geo-block
    public static final String EXTRA_FALLBACK_URL = "drp_fallback_url";

    private IBinder mBinder = new LocalBinder();

    private Looper mDrpLooper;
    private DrpHandler mDrpHandler;

    /**
     * This is set only when a client calls LocalBinder.getService and is reset to null in
     * onDestroy, so it stays null until the first such call.
     */
    public static DrpService sDrpService;

    //  ============= IBINDING ==============

    private boolean mDrpBound;

    public Looper getDrpLooper(){
        return mDrpLooper;
    }

    public DrpHandler getDrpHandler(){
        return mDrpHandler;
    }

    public IBinder getBinder(){
        return mBinder;
    }

    public boolean getDrpBound() {
        return mDrpBound;
    }

    /**
     * Null results are dropped. Other results go through LocalBroadcastManager, so only receivers
     * in this process see them.
     */
    @Override
    public void onFetchStatusCompleted(Intent receiverIntent) {
        if(receiverIntent != null){
            LocalBroadcastManager.getInstance(this).sendBroadcast(receiverIntent);
        }
    }

    public class LocalBinder extends Binder {
        public DrpService getService(){
            sDrpService = DrpService.this;
            return sDrpService;
        }
        /**
         * The flag holds whatever a client last reported; the service never sets it itself.
         */
        public void setBound(boolean isBound) {
            mDrpBound = isBound;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand, so the handler already exists when the first
        // message is posted.
        HandlerThread  handlerThread = new HandlerThread("DrpService:WorkerThread");
        handlerThread.start();
        mDrpLooper = handlerThread.getLooper();
        mDrpHandler = new DrpHandler(mDrpLooper,this);
    }

    // Called when the DrpService is brought to life via startService();
    @Override
    public int onStartCommand(Intent workIntent, int flags, int startId) {
        if(workIntent != null) {
            Message msg = mDrpHandler.obtainMessage();
            msg.obj = workIntent;
            mDrpHandler.sendMessage(msg);
        }
        // START_STICKY asks the system to recreate the service after it is killed. In that case
        // onStartCommand can receive a null intent, which the check above skips.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is torn down before its looper quits. Quitting the looper discards any
        // messages still pending.
        mDrpHandler.destroy();
        mDrpLooper.quit();
        sDrpService = null;
        mDrpLooper = null;
        mDrpHandler = null;
    }

}
