package ca.cyletra.android.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import ca.cyletra.android.services.AudioService;

/**
 * Alarms of the app, over android.app.AlarmManager.
 */
public class AlarmManager {
    private static final String TAG = LogUtils.formatLogTag(AlarmManager.class);
    /**
     * Time left for the player's own retries before the alarm resumes playback.
     */
    private static final long WAKE_DELAY_MS = 10000;

    /**
     * After a stream socket timeout, wakes the device (even in Doze) shortly after and asks the
     * AudioService to resume playback, so the stream reconnects. A later call replaces the alarm.
     */
    public static void setWakeFromDozeAlarm(Context context) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(AudioService.SERVICE_RESUME_AUDIO);
        android.app.AlarmManager alarmManager =
                (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerAt = SystemClock.elapsedRealtime() + WAKE_DELAY_MS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent operation = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setAndAllowWhileIdle(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerAt, operation);
        } else {
            PendingIntent operation = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, operation);
        }
        LogUtils.LOGD(TAG, "wake-from-doze alarm set in " + WAKE_DELAY_MS + " ms");
    }
}
