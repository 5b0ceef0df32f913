/*
 * Builds alert events and posts them on the default EventBus so a subscriber can show errors, info
 * messages or a spinner. Each static helper creates one EventAlert with its Type and fills only
 * the fields that case uses. toEventAlert maps a RestError to a title and message, and stickyError
 * posts that result sticky so a subscriber registering later still receives it.
 */
package com.zalrotia.sdk.activities.events;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.NetMetaData;
import restmodule.models.RestError;

public class EventAlert {

    public Type type;

    public String title;
    public String message;


    public NetMetaData metaData;
    public int errorCode;
    public String errorKey;

    public EventAlert(Type type) {
        this.type = type;
    }

    public static void connectionError() {
        EventAlert eventAlert = new EventAlert(Type.ERROR);
        // Connection errors carry no title or message, so subscribers must branch on errorType
        // rather than on the text.
        eventAlert.errorType = ErrorType.CONNECTION;

        EventBus.getDefault().post(eventAlert);
    }

    public static void error(String message) {
        EventAlert eventAlert = new EventAlert(Type.ERROR);
        eventAlert.errorType = ErrorType.CUSTOM;
        eventAlert.message = message;

        EventBus.getDefault().post(eventAlert);
    }

    public static void error(RestError errorData) {
        EventAlert eventAlert = toEventAlert(errorData, null);
        EventBus.getDefault().post(eventAlert);
    }

    public static void message(String message) {
        EventAlert eventAlert = new EventAlert(Type.INFO);
        eventAlert.title = " ";  // title must not be null
        eventAlert.message = message;
        EventBus.getDefault().post(eventAlert);
    }

    public static void spinnerHide() {
        EventAlert eventAlert = new EventAlert(Type.SPINNER_HIDE);
        EventBus.getDefault().post(eventAlert);
    }

    public static void spinnerShow() {
        EventAlert eventAlert = new EventAlert(Type.SPINNER_SHOW);
        EventBus.getDefault().post(eventAlert);
    }

    public static void stickyError(NetMetaData data, RestError errorData) {
        EventAlert eventAlert = toEventAlert(errorData, data);
        // postSticky keeps this as the bus's current sticky EventAlert until a newer one replaces
        // it or it is removed.
        EventBus.getDefault().postSticky(eventAlert);
    }

    /**
     * errorData must be non-null because it is dereferenced at once; data may be null and is only
     * carried along in metaData.
     */
    public static EventAlert toEventAlert(RestError errorData, @Nullable NetMetaData data) {
        EventAlert result;

        result = new EventAlert(EventAlert.Type.ERROR);
        result.errorType = ErrorType.CUSTOM;
        // Detailed error info wins over the plain error string; with neither, an error code of 500
        // yields message "Unknown error: retrofit 500" and title "Error".
        if (errorData.getErrorDetails() != null) {
            result.message = errorData.getErrorDetails().getMessage();
            result.title = errorData.getErrorDetails().getTitle();
        } else if (errorData.getError() != null) {
            result.message = errorData.getError();
            result.title = "Warning";
        } else {
            result.message = "Unknown error: retrofit " + errorData.getErrorCode();
            result.title = "Error";
        }
        result.metaData = data;
        result.errorCode = errorData.getErrorCode();
        result.errorKey = errorData.getErrorKey();

        return result;
    }

    public enum Type {
        SPINNER_SHOW,
        SPINNER_HIDE,
        ERROR,
        INFO
    }

    public enum ErrorType {
        CUSTOM, CONNECTION
    }

    public ErrorType errorType;
}
