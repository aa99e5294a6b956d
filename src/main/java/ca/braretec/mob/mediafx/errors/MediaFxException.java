package ca.braretec.mob.mediafx.errors;

import ca.braretec.mob.fx.errors.contracts.ErrorCodeInterface;

/**
 * A failure of the media framework, with its error code when it has one.
 */
public class MediaFxException extends Exception {

    private final ErrorCodeInterface mErrorCode;
    private final boolean mIsNetworkError;

    public MediaFxException(String message) {
        this(null, null, message);
    }

    public MediaFxException(Throwable cause) {
        this(cause, false);
    }

    /**
     * @param isNetworkError true when the request could not be made or answered
     */
    public MediaFxException(Throwable cause, boolean isNetworkError) {
        super(cause);
        mErrorCode = null;
        mIsNetworkError = isNetworkError;
    }

    public MediaFxException(ErrorCodeInterface errorCode, String message) {
        this(errorCode, null, message);
    }

    public MediaFxException(ErrorCodeInterface errorCode, Throwable cause, String message) {
        super(message, cause);
        mErrorCode = errorCode;
        mIsNetworkError = false;
    }

    /**
     * @return the error code (for a failed request its HTTP status), or null
     */
    public ErrorCodeInterface getErrorCode() {
        return mErrorCode;
    }
}
