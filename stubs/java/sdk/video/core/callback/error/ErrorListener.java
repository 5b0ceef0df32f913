/* Stand-in for the streaming library's error callback (not served). */
package sdk.video.core.callback.error;

public interface ErrorListener {
    void onError(Exception e);
}
