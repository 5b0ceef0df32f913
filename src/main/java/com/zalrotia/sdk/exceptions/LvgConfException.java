/*
 * Checked exception for configuration problems; getMessage and toString return only the
 * constructor's message.
 */
package com.zalrotia.sdk.exceptions;

public class LvgConfException extends Exception {
    private String mMessage;

    public LvgConfException(String message){
        super(message);
        this.mMessage = message;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
