/* Stand-in for ARCore (not served): thrown when ARCore is not installed. */
package com.google.ar.core.exceptions;

public class UnavailableArcoreNotInstalledException extends UnavailableException {
    public UnavailableArcoreNotInstalledException() {
        super();
    }
}
