/* Stand-in for ARCore (not served): thrown when this ARCore SDK is too old for the installed ARCore. */
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends UnavailableException {
    public UnavailableSdkTooOldException() {
        super();
    }
}
