package ca.cyletra.android.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

/**
 * Small helpers for images, animations and resources.
 */
public class Helper {

    /**
     * Loads an animation-list drawable and returns it already running.
     */
    public static AnimationDrawable animateImage(Context context, @DrawableRes int drawableRes) {
        AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context, drawableRes);
        animation.start();
        return animation;
    }

    /**
     * Returns the image URL asking the image server for that width in pixels (its "width" query
     * parameter, replacing one already there), or null for a null or empty URL. For example,
     * ".../images/16x9/a.png?width=300" at 640 gives ".../images/16x9/a.png?width=640".
     */
    public static String getScaledImage(String url, int widthPx) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals("width")) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.appendQueryParameter("width", String.valueOf(widthPx)).build().toString();
    }

    /**
     * Returns the string resource of that name, e.g. "live_radio_appcode".
     */
    public static String getResourceString(String resName, Context context) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return context.getString(id);
    }
}
