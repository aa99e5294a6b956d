package ca.cyletra.android.Interfaces;

/**
 * What every playlist gives the playback notification.
 */
public interface PlaylistInterface {

    /**
     * Returns the line of text that stands for this playlist in the notification.
     */
    String buildNotificationMessage();
}
