package ca.cyletra.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads images. Call it off the main thread.
 */
public class BitmapHelper {

    /**
     * Downloads the image (through the app's shared client) and scales it to width x height, or
     * returns null when the answer is not an image.
     */
    public static Bitmap fetchAndRescaleBitmap(String url, int width, int height) throws IOException {
        try (Response response = NetworkUtils.getResponse(new Request.Builder().url(url).build())) {
            Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            return bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, true) : null;
        }
    }
}
