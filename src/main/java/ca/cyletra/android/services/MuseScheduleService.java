package ca.cyletra.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.tasks.FetchScheduleTask;
import ca.cyletra.android.utils.LogUtils;

/**
 * Started service that fetches the Muse schedule on a worker thread, refetches when each program's
 * TTL runs out, and announces each new program with a local broadcast.
 */
public class MuseScheduleService extends Service {

	private static String TAG = MuseScheduleService.class.getName();

	/**
	 * Indicates that a new program has fetched and stored in the application.
	 */
	private static final String MUSE_SERVICE_PREFIX = "ca.cyletra.android.services.MuseScheduleService.";
	public static final String MUSE_SERVICE_SCHEDULE_UPDATE = "ca.cyletra.android.services.MuseScheduleService.SCHEDULE_UPDATE";

	private static MuseScheduleService sScheduleService = null;

	private Looper mRadioServiceLooper;
	private ServiceHandler mRadioServiceHandler;

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {

		public MuseScheduleService getService() {
			// The static reference is set only when a bound client asks for the service, and
			// onDestroy clears it.
			sScheduleService = MuseScheduleService.this;

			return sScheduleService;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// handleMessage, the fetch task and its completion callback all run on this thread's
		// looper, so the network call stays off the main thread.
		HandlerThread thread = new HandlerThread(
				"ScheduleService:WorkerThread");
		thread.start();

		mRadioServiceLooper = thread.getLooper();
		mRadioServiceHandler = new ServiceHandler(mRadioServiceLooper);
	}

	private final class ServiceHandler extends Handler implements FetchScheduleTask.OnRequestCompletedListener {
		private FetchScheduleTask scheduleTask;
		
		public ServiceHandler(Looper looper) {
			super(looper);
		}
		
		/**
		 * This only cancels a pending repost. A fetch that is already running still finishes and
		 * calls back; onDestroy then quits the looper, so that callback's repost never runs.
		 */
		public void destroy() {			
			this.removeCallbacks(scheduleTask);
		}

		@Override
		public void handleMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			
			String regionId = intent.getStringExtra("regionId");
			String radio = getApplicationContext().getResources().getString(R.string.muse_radio);
			
			LogUtils.LOGD(TAG, "fetching schedule for radio/regionId : " + radio + "/" + regionId);

			if(regionId != null){

				// The timestamp is in seconds. For example, 1234567 ms becomes 1234.
				long timestamp = System.currentTimeMillis() / 1000L;
				
				String url = getApplicationContext().getString(
						R.string.url_base_schedule) + "?stationId=" + regionId + "&offset=0&timestamp=" + timestamp;
		
				// The task is kept in a field so the completion callback can repost it and
				// destroy() can cancel it. A pending run of the task it replaces is dropped.
				removeCallbacks(scheduleTask);
				scheduleTask = new FetchScheduleTask(this, url, radio, regionId);
				post(scheduleTask);
			}
		}
		
		@Override
		public void onFetchScheduleCompleted(Program program) {
			
			//If remove below, it may generate millions of request.
			if((program != null) && (program.getProgramTtl() > 0)){
				
				// getProgramTtl() is passed straight to postDelayed, which takes milliseconds.
				postDelayed(scheduleTask, program.getProgramTtl());
				MuseScheduleService.this.onProgramFetched(program);
			}
			else {
				
				// Retry after ten minutes
				postDelayed(scheduleTask, 600000L);
			}
		}
		
	}

	/**
	 * Program schedule is fetched.
	 * 
	 * @param program
	 *            The new program that has been set.
	 */
	private void onProgramFetched(Program program) {

		LogUtils.LOGD(TAG, "onProgramFetched");

		if (program != null) {
			
			CbcApplication application = CbcApplication.getInstance();
			// The program is stored only if the application and its Muse manager exist, but the
			// broadcast below is sent either way.
			if(application != null){
				
				CbcLiveRadioManager museMngr = application.getMuseRadioManager();
				if(museMngr != null){
					museMngr.setCurrentProgram(program);
				}
			}

			// Broadcast that new program has been fetched
			Intent intent = new Intent(MUSE_SERVICE_SCHEDULE_UPDATE);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

			LogUtils.LOGD(TAG, "sending broadcast to receivers");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		super.onStartCommand(intent, flags, startId);

		// Nothing to do with a null Intent
		if (intent != null) {
			
			LogUtils.LOGD(TAG, "onStartCommand intent is not null");

			// The intent is handed to the worker thread, and all fetching starts in handleMessage.
			Message message = mRadioServiceHandler.obtainMessage();
			
			String regionId = intent.getStringExtra("regionId");
			intent.putExtra("regionId",regionId);
			
			message.obj = intent;
			mRadioServiceHandler.sendMessage(message);
		}

		// With START_STICKY the system may restart the service with a null intent, which the check
		// above ignores.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		LogUtils.LOGD(TAG, "Destroying the schedule service");
		
		mRadioServiceHandler.destroy();
		mRadioServiceLooper.quit();
		mRadioServiceLooper = null;

		sScheduleService = null;
	}
}
