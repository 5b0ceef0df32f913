/*
 * Sets up the application at start-up: registers broadcast receivers, builds the shared Net
 * instance and subscribes to the default EventBus so headset changes switch the VoIP speaker.
 * getApp casts the application context, so it works only when this class or a subclass is the
 * running application.
 */
package com.zalrotia.sdk2.common;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.managers.EventHeadsetState;
import com.zalrotia.sdk.managers.HeadsetManager;
import com.zalrotia.sdk.receivers.PhoneStateReceiver;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk2.net.Net;
import com.zalrotia.sdk2.receivers.InternetConnectionReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LvgBaseApplication extends LvgApplication {
    private Net net;

    static {
        // The static block runs once when the class loads, before onCreate, so AppCompat can load
        // vector drawables from resources from then on.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static LvgBaseApplication getApp(@NonNull Context context) {
        return (LvgBaseApplication) context.getApplicationContext();
    }

    @Deprecated
    public static Typeface getTypeface(Context context, String name) {
        return Typeface.createFromAsset(context.getAssets(), name);
    }

    @NonNull
    public Net getNet() {
        return net;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The internet connection receiver is registered only on Android N and later, while the
        // phone state receiver is registered on every version.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(new InternetConnectionReceiver(), InternetConnectionReceiver.getIntentFilter());
        }
        registerReceiver(new PhoneStateReceiver(), PhoneStateReceiver.getIntentFilter());

        // getNet returns the value set here, so callers rely on onCreate having run.
        net = Injection.injectNet(this);

        EventBus.getDefault().register(this);
        HeadsetManager.getInstance().initHeadsetListener();
    }

    /**
     * The speaker is turned on when no headset is connected and off when one is; priority 1
     * delivers this ahead of default-priority subscribers to the same event.
     */
    @Subscribe(priority = 1)
    public void onEventHeadsetStateChanged(EventHeadsetState eventHeadsetState) {
        VoipController.setSpeakerOn(!eventHeadsetState.isHeadsetConnected());
    }
}
