/*
 * Checked exception holding an upload failure's message, error code and error type as plain
 * strings. All three are set by the constructor and can be changed later through the setters.
 */
package com.zalrotia.sdk.services.exception;

public class AwsUploadException extends Exception {

    private String mMessage;
    private String mErrorCode;
    private String mErrorType;

    public AwsUploadException(String message, String errorCode, String errorType){
        // The no-argument super() leaves Throwable's own detail message empty, so getMessage is
        // overridden to return mMessage instead.
        super();

        mMessage = message;
        mErrorCode = errorCode;
        mErrorType = errorType;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorType() {
        return mErrorType;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    public void setErrorType(String errorType) {
        this.mErrorType = errorType;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    @Override
    public String toString() {
        // super.toString() calls the overridden getMessage, so the Parent line already shows the
        // class name followed by mMessage when it is not null. Null fields print as the text null.
        return "Parent: " + super.toString() + "\n" +
                "Message: " + mMessage + "\n" +
                "ErrorCode: " + mErrorCode + "\n" +
                "ErrorType: " + mErrorType + "\n";
    }
}
