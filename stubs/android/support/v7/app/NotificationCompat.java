// Stand-in for appcompat-v7's android.support.v7.app.NotificationCompat (its MediaStyle was removed
// in 28.0.0): the MediaStyle of support-media-compat 28.0.0 under the old name.
package android.support.v7.app;

public class NotificationCompat {

    public static class MediaStyle extends android.support.v4.media.app.NotificationCompat.MediaStyle {
    }
}
