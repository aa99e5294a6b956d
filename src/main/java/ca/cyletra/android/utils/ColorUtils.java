package ca.cyletra.android.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Genre colours. Each genre id has a colour resource "genre_<id>" (res/values/genre_colors.xml);
 * "default" and unknown ids get "genre_default".
 */
public class ColorUtils {

    /**
     * @param translucent true for the colour at the genre chip's alpha (25 of 255)
     */
    public static int getGenreColor(Context context, String genreId, boolean translucent) {
        int id = context.getResources().getIdentifier("genre_" + genreId, "color", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier("genre_default", "color", context.getPackageName());
        }
        int color = ContextCompat.getColor(context, id);
        return translucent ? (color & 0x00FFFFFF) | (25 << 24) : color;
    }
}
