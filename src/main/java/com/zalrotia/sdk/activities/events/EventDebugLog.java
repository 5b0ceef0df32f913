/*
 * Carries debug readings such as Wi-Fi signal, bitrate, quality and stream status, and heartbeat
 * outcome, to EventBus subscribers. Each static post method stores its reading in the field
 * matching its kind (a double, a text, or the heartbeat pair) and tags the event with a Value. A
 * subscriber switches on getValue and then calls the matching getter, since several getters read
 * the same field.
 */
package com.zalrotia.sdk.activities.events;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.Video;

public class EventDebugLog {

    /**
     * Tag telling which payload field is meaningful; set after construction through setValue, or
     * by the Builder.
     */
    private Value value;

    private String message;
    private long longValue;
    private double doubleValue;
    private int intValue;
    private long heartbeatTime;
    private String heartbeatResult;

    private EventDebugLog(double value) {
        this.doubleValue = value;
    }

    private EventDebugLog(long value) {
        this.longValue = value;
    }

    private EventDebugLog(int value) {
        this.intValue = value;
    }

    private EventDebugLog(String message) {
        this.message = message;
    }

    private EventDebugLog(Builder builder) {
        setValue(builder.value);
        heartbeatTime = builder.heartbeatTime;
        heartbeatResult = builder.heartbeatResult;
    }

    public static void postLogWifiSignal(double level) {
        EventBus.getDefault().post(new EventDebugLog(level).setValue(Value.VALUE_WIFI_SIGNAL));
    }

    public static void postLogBitrate(double bitrate) {
        EventBus.getDefault().post(new EventDebugLog(bitrate).setValue(Value.VALUE_BITRATE));
    }

    public static void postLogMessage(String message) {
        EventBus.getDefault().post(new EventDebugLog(message).setValue(Value.VALUE_MESSAGE));
    }

    public static void postLogQualityStatus(String qualityStatus) {
        EventBus.getDefault().post(new EventDebugLog(qualityStatus).setValue(Value.VALUE_QUALITY_STATUS));
    }

    public static void postLogStreamStatus(String streamStatus) {
        EventBus.getDefault().post(new EventDebugLog(streamStatus).setValue(Value.VALUE_STREAM_STATUS));
    }

    /**
     * A null video counts as a failed heartbeat, so the result string is "failure"; otherwise it
     * is "success".
     */
    public static void postLogHeartbeatInfo(long time, Video video) {
        String heartbeatResult;
        if (video != null)
            heartbeatResult = "success";
        else
            heartbeatResult = "failure";
        // Heartbeat data goes through the Builder because it needs two fields plus the tag, which
        // no single-value constructor covers.
        EventBus.getDefault().post(new Builder().heartbeatTime(time).heartbeatResult(heartbeatResult).value(Value.VALUE_HEARTBEAT_INFO).build());
    }

    /**
     * Returns this so a post method can tag a freshly built event in one expression.
     */
    private EventDebugLog setValue(Value value) {
        this.value = value;
        return this;
    }

    /**
     * getMessage, getStreamQuality and getStreamStatus all return the same message field, so only
     * the getter matching getValue gives a meaningful reading.
     */
    public String getMessage() {
        return message;
    }

    public long getHeartbeatTime(){
        return heartbeatTime;
    }

    public String getHeartbeatStatus(){
        return heartbeatResult;
    }

    /**
     * getBitrate and getWiFiSignalLevel both read doubleValue, so calling the wrong one returns
     * the other reading without any error.
     */
    public double getBitrate() {
        return doubleValue;
    }

    public String getStreamQuality(){
        return message;
    }

    public String getStreamStatus(){
        return message;
    }

    public Value getValue() {
        return value;
    }
    public double getWiFiSignalLevel(){
        return doubleValue;
    }

    public enum Value {
        VALUE_BITRATE,
        VALUE_MESSAGE,
        VALUE_WIFI_SIGNAL,
        VALUE_QUALITY_STATUS,
        VALUE_HEARTBEAT_INFO,
        VALUE_STREAM_STATUS
    }

    /**
     * Collects the tag and heartbeat fields; build hands them to the private constructor, leaving
     * the message and numeric payloads at their defaults.
     */
    public static final class Builder {
        private Value value;
        private long heartbeatTime;
        private String heartbeatResult;

        public Builder() {
        }

        public Builder value(Value val) {
            value = val;
            return this;
        }

        public Builder heartbeatTime(long heartbeatTime) {
            this.heartbeatTime = heartbeatTime;
            return this;
        }

        public Builder heartbeatResult(String heartbeatResult) {
            this.heartbeatResult = heartbeatResult;
            return this;
        }

        public EventDebugLog build() {
            return new EventDebugLog(this);
        }
    }
}
