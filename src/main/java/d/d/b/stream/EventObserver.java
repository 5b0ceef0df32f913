/*
 * Callback that receives stream events and reports a name.
 */
package d.d.b.stream;

public interface EventObserver {
    void onEvent(StreamEvent event);

    String getName();
}
