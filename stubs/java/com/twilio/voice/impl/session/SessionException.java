/* Stand-in for Twilio Voice's internal session error (not served), thrown by the native session layer. */
package com.twilio.voice.impl.session;

public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
