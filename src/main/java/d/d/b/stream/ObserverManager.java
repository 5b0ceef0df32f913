/*
 * Contract for adding, removing and notifying event observers.
 */
package d.d.b.stream;

public interface ObserverManager {
    void addObserver(EventObserver observer);
    void removeObserver(EventObserver observer);
    void notifyEvent(StreamEvent event);
}
