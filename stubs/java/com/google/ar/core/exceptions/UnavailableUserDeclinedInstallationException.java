/* Stand-in for ARCore (not served): thrown when the user declined to install ARCore. */
package com.google.ar.core.exceptions;

public class UnavailableUserDeclinedInstallationException extends UnavailableException {
    public UnavailableUserDeclinedInstallationException() {
        super();
    }
}
