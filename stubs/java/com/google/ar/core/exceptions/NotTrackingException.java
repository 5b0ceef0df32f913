/* Stand-in for ARCore (not served): thrown when an anchor is asked for while the camera is not tracking. */
package com.google.ar.core.exceptions;

public class NotTrackingException extends IllegalStateException {
    public NotTrackingException() {
        super();
    }
}
