/* Stand-in for ARCore (not served): thrown when this device does not support AR. */
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends UnavailableException {
    public UnavailableDeviceNotCompatibleException() {
        super();
    }
}
