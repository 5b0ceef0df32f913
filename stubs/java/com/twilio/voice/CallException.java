/* Stand-in for Twilio Voice's CallException (not served): why a call failed or ended, with Twilio's error code. */
package com.twilio.voice;

public class CallException extends Exception {
    public static final int EXCEPTION_INVALID_ACCESS_TOKEN = 20101;

    private final int errorCode;

    public CallException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
