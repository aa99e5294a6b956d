/*
 * Pairs a log message with its kind. Logger reads the kind's priority and writes the message under
 * its own tag.
 */
package ca.braretec.mob.fx.utilities.log;

/**
 * A message to log and its kind.
 */
public class LogEvent {

    private final LogEventType mType;
    private final String mMessage;

    public LogEvent(LogEventType type, String message) {
        mType = type;
        mMessage = message;
    }

    public LogEventType getType() {
        return mType;
    }

    public String getMessage() {
        return mMessage;
    }
}
