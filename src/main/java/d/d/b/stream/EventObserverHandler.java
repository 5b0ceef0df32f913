/*
 * Singleton that keeps a list of event observers and sends stream start, stop and network-error
 * events to them. Each notify method posts its delivery to the main looper, so observers run on
 * the main thread after the call has returned. The list is read when the posted task runs, not
 * when notify is called.
 */
package d.d.b.stream;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EventObserverHandler {

    private final String TAG = EventObserverHandler.class.getSimpleName();
    private static EventObserverHandler instance;
    private List<EventObserver> observers = new ArrayList<>();
    private Handler handler;

    private EventObserverHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static EventObserverHandler getInstance() {
        if (instance == null) {
            // Created lazily on the first call; the Handler it builds is bound to the main looper.
            instance = new EventObserverHandler();
        }

        return instance;
    }

    // Delivers the event to every registered observer on the main thread
    private void dispatch(final StreamEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An observer added before the posted task runs also receives the event.
                if (!observers.isEmpty()) {
                    for (EventObserver observer : observers) {
                        observer.onEvent(event);
                    }
                }
            }
        });
    }

    public void addObserver(EventObserver observer) {
        // Duplicates are judged by equals, so the same observer is kept only once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(EventObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    public void notifyStart() {
        dispatch(StreamEvent.START_STREAM);
    }

    public void notifyNetworkError() {
        dispatch(StreamEvent.NETWORK_ERROR);
    }

    public void notifyStop() {
        dispatch(StreamEvent.STOP_STREAM);
    }
}
