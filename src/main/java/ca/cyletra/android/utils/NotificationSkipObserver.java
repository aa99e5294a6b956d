package ca.cyletra.android.utils;

import ca.cyletra.android.services.AudioService;

import java.util.Observable;
import java.util.Observer;

/**
 * Follows the players' skip command for the playback notification, and redraws a notification
 * on screen when the command changes. Skipping is enabled until a player says otherwise.
 */
public class NotificationSkipObserver implements Observer {
    private final AudioService mAudioService;
    private String mCommand = "enable_skip";

    public NotificationSkipObserver(PlayerSkipObservable observable, AudioService audioService) {
        mAudioService = audioService;
        observable.addObserver(this);
    }

    /**
     * The last command: "enable_skip" or "disable_skip".
     */
    public String getCommand() {
        return mCommand;
    }

    @Override
    public void update(Observable observable, Object command) {
        boolean changed = !mCommand.equals(command);
        mCommand = (String) command;
        if (changed && MusicNotification.notificationExists()) {
            mAudioService.generateNotification(mAudioService.isPlaying());
        }
    }
}
