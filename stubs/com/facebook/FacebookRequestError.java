// Stand-in for the Facebook SDK's FacebookRequestError: the error a Graph request answered.
package com.facebook;

/**
 * Keeps just code, type and message; the SDK's class also offers getErrorType.
 */
public final class FacebookRequestError {
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{errorCode: " + errorCode + ", errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
    }
}
