// Stand-in for com.adobe.primetime.va.ErrorInfo (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va;

/**
 * An error the library reports to a delegate. The stand-in never reports one.
 */
public class ErrorInfo {
    private final String mMessage;
    private final String mDetails;

    public ErrorInfo(String message, String details) {
        mMessage = message;
        mDetails = details;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDetails() {
        return mDetails;
    }
}
