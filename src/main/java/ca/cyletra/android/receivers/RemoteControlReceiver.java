/*
 * Handles ACTION_MEDIA_BUTTON broadcasts by turning each key-down into a transport-control call on
 * the media controller of the AudioService returned by CbcApplication.getAudioService(). Play and
 * pause also set the service's manual-pause flag before the control call. Key-ups, other actions
 * and keys outside the handled set do nothing.
 */
package ca.cyletra.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;

import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.utils.LogUtils;

/**
 * Media buttons (headset, Bluetooth) sent to the AudioService's media session receiver: each key
 * press goes to the session's transport controls. Ignored while no AudioService is bound.
 */
public class RemoteControlReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtils.formatLogTag(RemoteControlReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        AudioService service = CbcApplication.getAudioService();
        // Only ACTION_DOWN is acted on, so a press and its release give one command, not two.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || service == null
                || service.getMediaController() == null) {
            return;
        }
        LogUtils.LOGD(TAG, "media button " + event.getKeyCode());
        MediaControllerCompat.TransportControls controls =
                service.getMediaController().getTransportControls();
        int keyCode = event.getKeyCode();
        // Toggle keys are resolved against the service's current state. While it plays, PLAY_PAUSE
        // or the headset hook becomes PAUSE, and otherwise PLAY, so the switch below sees only
        // explicit commands.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            keyCode = service.isPlaying() ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY;
        }
        // Like the notification's buttons, a pause here is a manual one and a play clears it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                service.setIsPausedManually(false);
                controls.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                service.setIsPausedManually(true);
                controls.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                controls.skipToNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                controls.skipToPrevious();
                break;
            // Stop goes straight to the controls and leaves the manual-pause flag as it was.
            case KeyEvent.KEYCODE_MEDIA_STOP:
                controls.stop();
                break;
            default:
                break;
        }
    }
}
