package com.zalrotia.sdk2.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zalrotia.sdk2.net.Net;
import com.zalrotia.sdk2.net.SelfServiceNetManager;

/**
 * Supplies the app's dependencies. This build is the self-service one, so Net is the
 * self-service manager (MainNetManager throws for the self-service calls).
 */
public class Injection {

    @NonNull
    public static Net injectNet(@NonNull Context context) {
        // Builds a new manager on each call. The context is not used.
        return new SelfServiceNetManager();
    }
}
