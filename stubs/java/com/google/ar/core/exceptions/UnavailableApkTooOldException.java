/* Stand-in for ARCore (not served): thrown when the installed ARCore is too old. */
package com.google.ar.core.exceptions;

public class UnavailableApkTooOldException extends UnavailableException {
    public UnavailableApkTooOldException() {
        super();
    }
}
