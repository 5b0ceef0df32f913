/*
 * Kinds of events sent to stream observers.
 */
package d.d.b.stream;

public enum StreamEvent {

    START_STREAM,
    STOP_STREAM,
    NETWORK_ERROR,
    STREAM_STATISTIC

}
