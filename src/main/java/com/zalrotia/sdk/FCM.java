/*
 * Handles Firebase Cloud Messaging tokens for the SDK. A lazily created singleton either hands out
 * the current token or, when none exists yet, stores a single listener. The @Subscribe method
 * eventTokenRefreshed completes that listener when a FirebaseTokenRefreshedEvent arrives on the
 * default EventBus, and tokenRefreshEvent posts such events. registerFirebaseDatabaseByToken
 * registers either a given token or a requested one with LvgFirebaseDatabaseManager.
 */
package com.zalrotia.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalrotia.sdk.managers.LvgFirebaseDatabaseManager;
import com.zalrotia.sdk.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FCM {
    /**
     * Created lazily under the class lock in getInstance. unregister resets it to null, so the
     * next getInstance builds a fresh instance with no pending listener.
     */
    private static volatile FCM instance;
    /**
     * Holds at most one pending request. A second requestFirebaseToken made while the token is
     * still null replaces the earlier listener.
     */
    private FirebaseTokenListener firebaseTokenListener;

    private FCM() {
    }

    @NonNull
    public static synchronized FCM getInstance() {
        if (instance == null) {
            instance = new FCM();
        }
        return instance;
    }

    @Nullable
    public static String getTokenIfExist() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Uses the application context from LvgApplication, so the application must already be
        // constructed.
        int status = googleAPI.isGooglePlayServicesAvailable(LvgApplication.getContext());

        return status == ConnectionResult.SUCCESS;
    }

    public static void registerFirebaseDatabaseByToken(@NonNull Context context, String FCMToken) {
        // With no token given, one is requested asynchronously and the registration happens in the
        // success callback.
        if (FCMToken == null) {
            FCM
                .getInstance()
                .requestFirebaseToken(
                    new FirebaseTokenListener() {
                        @Override
                        public void onSuccess(String token) {
                            LvgFirebaseDatabaseManager.registerWorkInDatabase(token);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }
                    }
                );
        } else {
            LvgFirebaseDatabaseManager.registerWorkInDatabase(FCMToken);
        }
    }

    public static void tokenRefreshEvent(String token) {
        EventBus
            .getDefault()
            .post(new FirebaseTokenRefreshedEvent(token));
    }

    public static void unregister() {
        instance = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventTokenRefreshed(FirebaseTokenRefreshedEvent event) {
        // The listener fires once and is then cleared, so later refresh events are ignored until
        // another request is stored.
        if (firebaseTokenListener != null) {
            firebaseTokenListener.onSuccess(event.getRefreshedToken());
            firebaseTokenListener = null;
        }
    }

    @Nullable
    public String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Without Play services, onError receives GCMNotRegistry, and without internet it receives
     * FCMNoInternetException. Otherwise onSuccess runs at once with the current token, or later
     * through eventTokenRefreshed.
     */
    public void requestFirebaseToken(@NonNull FirebaseTokenListener listener) {
        Throwable error = null;

        if (!isPlayServicesAvailable()) {
            error = new GCMNotRegistry();
        } else if (CommonUtils.isHasInternetConnection()) {
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            if (fcmToken == null) {
                // wait for the token refresh event
                firebaseTokenListener = listener;
            } else {
                listener.onSuccess(fcmToken);
            }
            return;
        } else {
            error = new FCMNoInternetException();
        }

        listener.onError(error);
    }

    public interface FirebaseTokenListener {
        void onSuccess(String token);

        void onError(Throwable throwable);
    }

    public static class GCMNotRegistry extends Exception {
        public GCMNotRegistry() {
            super("Can't registry app on GCM service");
        }
    }

    public static class FCMNoInternetException extends Exception {
        public FCMNoInternetException() {
            super("No Internet connection");
        }
    }

    // region Nested Types
    public static class FirebaseTokenRefreshedEvent {
        private final String refreshedToken;

        FirebaseTokenRefreshedEvent(String refreshedToken) {
            this.refreshedToken = refreshedToken;
        }

        public String getRefreshedToken() {
            return refreshedToken;
        }
    }
    // endregion
}
