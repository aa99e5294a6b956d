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
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.tasks.FetchScheduleTask;
import ca.cyletra.android.utils.LogUtils;

/**
 * Started service that fetches the live radio schedule on a worker thread, refetches when each
 * program's TTL runs out, and broadcasts each new program locally.
 */
public class ScheduleService extends Service {

	private static String TAG = ScheduleService.class.getName();

	/**
	 * Indicates that a new program has fetched and stored in the application.
	 */
	private static final String SERVICE_PREFIX = "ca.cyletra.android.services.ScheduleService.";
	public static final String SERVICE_SCHEDULE_UPDATE = "ca.cyletra.android.services.ScheduleService.SCHEDULE_UPDATE";

	private static ScheduleService sScheduleService = null;

	private Looper mRadioServiceLooper;
	private ServiceHandler mRadioServiceHandler;

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {

		public ScheduleService getService() {
			sScheduleService = ScheduleService.this;

			return sScheduleService;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// handleMessage, the fetch task and its completion callback all run on this thread's
		// looper, keeping network work off the main thread.
		HandlerThread thread = new HandlerThread("ScheduleService:WorkerThread");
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
		 * This only removes a pending repost. A fetch already in progress still completes; onDestroy
		 * then quits the looper, so its repost never runs.
		 */
		public void destroy() {
			this.removeCallbacks(scheduleTask);
		}

		@Override
		public void handleMessage(Message msg) {

			Intent intent = (Intent) msg.obj;

			String regionId = intent.getStringExtra("regionId");
			String radio = getApplicationContext().getResources().getString(R.string.live_radio);

			LogUtils.LOGD(TAG, "fetching schedule for radio/regionId : " + radio + "/" + regionId);

			if (regionId != null) {

				// Seconds since the epoch. For example, 1234567 ms becomes 1234.
				long timestamp = System.currentTimeMillis() / 1000L;

				String url = getApplicationContext().getString(R.string.url_base_schedule) + "?stationId=" + regionId + "&offset=0&timestamp=" + timestamp;

				// cbc_build false means an ICI build. The two-argument constructor leaves radio
				// and station as empty strings.
				boolean ici_build = !getResources().getBoolean(R.bool.cbc_build);

				// Radio and station are only passed on for non-CBC builds. A pending run of the task
				// it replaces is dropped.
				removeCallbacks(scheduleTask);
				scheduleTask =
						(ici_build ?
								new FetchScheduleTask(this, url, radio, regionId) :
								new FetchScheduleTask(this, url)
						);

				post(scheduleTask);
			}
		}

		/**
		 * This runs on the worker thread. A zero or negative TTL would make the fetch run again
		 * immediately, so that case takes the fixed retry instead.
		 */
		@Override
		public void onFetchScheduleCompleted(Program program) {

			//If remove below, it may generate millions of request.
			if ((program != null) && (program.getProgramTtl() > 0)) {

				// getProgramTtl() is used directly as the postDelayed delay in milliseconds.
				postDelayed(scheduleTask, program.getProgramTtl());
				ScheduleService.this.onProgramFetched(program);
			} else {

				// Retry after ten minutes
				postDelayed(scheduleTask, 600000L);
			}
		}

	}

	/**
	 * Program schedule is fetched.
	 *
	 * @param program The new program that has been set.
	 */
	private void onProgramFetched(Program program) {

		LogUtils.LOGD(TAG, "onProgramFetched");

		if (program != null) {

			// Unlike the Muse service, this assumes the application instance and its live radio
			// manager are both non-null.
			CbcApplication.getInstance().getLiveRadioManager().setCurrentProgram(program);

			// Broadcast that new program has been fetched
			Intent intent = new Intent(SERVICE_SCHEDULE_UPDATE);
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

			Message message = mRadioServiceHandler.obtainMessage();

			String regionId = intent.getStringExtra("regionId");
			intent.putExtra("regionId", regionId);

			message.obj = intent;
			mRadioServiceHandler.sendMessage(message);
		}

		// START_STICKY restarts may deliver a null intent, which the check above skips.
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
