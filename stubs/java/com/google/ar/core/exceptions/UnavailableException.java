/* Stand-in for ARCore (not served): the base of the exceptions that say AR can't run on this device. */
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException() {
        super();
    }
}
