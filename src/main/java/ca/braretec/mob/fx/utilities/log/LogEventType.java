package ca.braretec.mob.fx.utilities.log;

import android.util.Log;

/**
 * The kinds of log events, with their Android log priority.
 */
public enum LogEventType {
    ERROR(Log.ERROR);

    private final int mPriority;

    LogEventType(int priority) {
        mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }
}
