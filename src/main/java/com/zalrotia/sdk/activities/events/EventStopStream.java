/*
 * Describes why and where a stream was stopped and posts that as an event on the default EventBus.
 * The Reason and Source enums pair each constant with readable text, stopStream builds and posts
 * the event, and getLogString joins both texts for logging.
 */
package com.zalrotia.sdk.activities.events;

import com.zalrotia.sdk.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class EventStopStream {

    /**
     * Each constant holds the readable text returned by getReason, which getLogString embeds.
     */
    public enum Reason {
        NO_CONNECTION_REASON("has not connection reason"),
        CHANGE_QUALITY_REASON("fatal stop in time change quality"),
        BAD_WIFI_SIGNAL_REASON("bad wifi signal stop reason"),
        TIMEOUT_ACTION_REASON("timeout stop reason"),
        USER_LEFT_APP("user left application"),

        HEARTBEAT_REASON_INC_QUALITY("heartbeat increase quality"),
        HEARTBEAT_REASON_NO_DATA("heartbeat can't start stream no data"),
        HEARTBEAT_REASON_DEC_QUALITY("heartbeat decrease quality"),

        WOWZA_REASON("wowza stop reason(connection lost with wowza)"),
        WOWZA_REASON_CREDENTIALS("wowza stop reason(wrong credentials)"),

        API_REQUEST_DEMONSTRATION("can't get demonstration code"),
        API_REQUEST_VIDEO("can't get video"),
        API_ERROR_UNAUTHORIZED_UPDATE("application or user is unauthorized or update application request"),

        SESSION_REASON("Session error"),
        SESSION_REASON_HARDWARE("Session hardware error"),

        EVENT_BUS_EXCEPTION("EventBus exception"),
        EVENT_BUS_NO_SUBSCRIBER("EventBus no subscriber"),

        UNKNOWN_ERROR(""),
        UNKNOWN_ERROR_NO_MESSAGE("");

        private String reason;

        Reason(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }

    /**
     * Each constant holds the label returned by getSource, which getLogString embeds after the
     * reason.
     */
    public enum Source {
        TIMER("Timer"),
        CHANGE_QUALITY("Change quality"),
        HEARTBEAT("Heartbeat - Analysis"),
        WIFI("WiFi"),

        API_REQUESTS("Rest API request"),
        API_REQUEST_DEMONSTRATION("API on request demonstration"),
        API_REQUEST_VIDEO("API on request video"),

        RTSP_CLIENT_ERROR("RTSP Client error"),
        RTSP_SESSION_ERROR("RTSP Session error"),

        EVENT_BUS("EventBus");

        private String source;

        Source(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }
    }

    public Reason reason;
    public Source source;
    public String message;


    /**
     * The message may be null; both stopStream overloads post through this constructor.
     */
    public EventStopStream(Reason reason, Source source, String message) {
        this.reason = reason;
        this.source = source;
        this.message = message;
    }

    /**
     * Posts with a null message, so nothing is written to the debug log.
     */
    public static void stopStream(Reason reason, Source source) {
        EventBus.getDefault().post(new EventStopStream(reason, source, null));
    }

    /**
     * The event is posted first; the message goes to the debug log only when it is non-null.
     */
    public static void stopStream(Reason reason, Source source, String message) {
        EventBus.getDefault().post(new EventStopStream(reason, source, message));
        if (message != null)
            Log.d("EventStopStream", message);
    }

    /**
     * reason and source must be non-null here; TIMEOUT_ACTION_REASON with TIMER gives "Stop
     * reason:timeout stop reason Source: Timer", with no space after the first colon.
     */
    public String getLogString() {
        return "Stop reason:" + this.reason.getReason() + " Source: " + this.source.getSource();
    }
}
