/*
 * Singleton that forwards start, stop and resolution calls to one StreamCallback, and exceptions
 * to one ErrorListener. Each forward does nothing while its target is unset. Setting a new target
 * replaces the previous one.
 */
package d.d.b.stream;

import sdk.video.core.callback.error.ErrorListener;

public class StreamController {

    private static StreamController instance;
    private ErrorListener errorListener;
    private StreamCallback callback;

    public interface StreamCallback {

        void onResolution(int width, int height);

        void onStart();

        void stopStream();
    }

    private StreamController() {

    }

    public static StreamController getInstance() {
        if (instance == null) {
            // Created lazily on the first call.
            instance = new StreamController();
        }
        return instance;
    }



    public void notifyResolution(int width, int height) {
        if (callback != null) {
            callback.onResolution(width, height);
        }
    }

    public void start() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public void stop() {
        if (callback != null) {
            callback.stopStream();
        }
    }

    public void reportError(Exception ex) {
        if (errorListener != null) {
            errorListener.onError(ex);
        }
    }


    public void setCallback(StreamCallback callback) {
        // Null is accepted and turns the forwarding calls into no-ops.
        this.callback = callback;
    }


    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }
}
