package ca.cyletra.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images. Call it off the main thread.
 */
public class BitmapHelper {

    /**
     * Downloads the image and scales it to width x height, or returns null when the answer is not
     * an image.
     */
    public static Bitmap fetchAndRescaleBitmap(String url, int width, int height) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, true) : null;
        } finally {
            connection.disconnect();
        }
    }
}
