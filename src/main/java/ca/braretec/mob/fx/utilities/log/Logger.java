package ca.braretec.mob.fx.utilities.log;

import android.util.Log;

/**
 * Writes log events to the Android log under one tag.
 */
public class Logger {

    private final String mTag;

    public Logger(String tag) {
        mTag = tag;
    }

    public void log(LogEvent event) {
        Log.println(event.getType().getPriority(), mTag, String.valueOf(event.getMessage()));
    }
}
