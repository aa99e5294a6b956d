package ca.cyletra.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.utils.MusicNotification;

/**
 * The <code>ScheduleUpdateReceiver</code> handles 2 kinds of intents:
 *
 * <ul>
 *     <li>
 *         <code>ScheduleService.SCHEDULE_UPDATE</code>:
 *         Intent sent by the <code>ScheduleService</code> after each refresh
 *         of the schedule. The live radio manager is handed to the listener
 *         and the playback notification is refreshed.
 *     </li>
 *     <li>
 *         <code>MuseScheduleService.SCHEDULE_UPDATE</code>:
 *         Intent sent by the <code>MuseScheduleService</code> after each
 *         refresh of the schedule. The muse radio manager is handed to the
 *         listener and the playback notification is refreshed.
 *     </li>
 * </ul>
 */
public class ScheduleUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = ScheduleUpdateReceiver.class.getName();

    private CbcLiveRadioManager mLiveRadioManager;
    private String mProgramRegion;

    private ScheduleUpdateListener listener;

    // ---------------------------------------------------------------------------------------------
    // Constructor

    public ScheduleUpdateReceiver(ScheduleUpdateListener scheduleUpdateListener) {
        mLiveRadioManager = CbcApplication.getInstance().getLiveRadioManager();
        listener = scheduleUpdateListener;
    }

    // ---------------------------------------------------------------------------------------------
    // Public methods

    public void unregisterListener(){
        listener = null;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (listener != null) {
            switch (action) {
                case "ca.cyletra.android.services.ScheduleService.SCHEDULE_UPDATE": {
                    //Call the onScheduleChange
                    listener.onScheduleChange(mLiveRadioManager);
                    updateBackgroundUi();
                    break;
                }
                case "ca.cyletra.android.services.MuseScheduleService.SCHEDULE_UPDATE": {
                    listener.onScheduleChange(CbcApplication.getInstance().getMuseRadioManager());
                    updateBackgroundUi();
                    break;
                }
            }
        }
    }

    private void updateBackgroundUi() {
        //Update the notification.
        if (mLiveRadioManager != null) {
            AudioService audioService = CbcApplication.getAudioService();
            if (audioService != null) {
                if (!audioService.isPlaying() && !audioService.isCasting()) {
                    if (MusicNotification.notificationExists()) {
                        audioService.generateNotification(audioService.isPlaying());
                    }
                } else {
                    audioService.generateNotification(audioService.isPlaying());
                }
            }
        }
    }
    /**
     * Interface to use to handle schedule updates 'in your face'.
     */
    public interface ScheduleUpdateListener {
        public void onScheduleChange(CbcLiveRadioManager radioManager);
    }
}
