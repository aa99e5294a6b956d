package ca.braretec.mob.mediafx.errors;

import ca.braretec.mob.fx.errors.contracts.ErrorCodeInterface;

/**
 * Error codes of the media framework (failed HTTP requests use their status instead).
 */
public enum MediaFxErrorCode implements ErrorCodeInterface {
    FAILED_TO_CREATE_REQUEST(1);

    private final int mCode;

    MediaFxErrorCode(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }
}
