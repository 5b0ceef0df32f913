package com.zalrotia.sdk2.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk2.activities.deeplink.LvgOpenLinkActivity;
import com.zalrotia.sdk2.utils.CustomEulaHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.server.StandIn;

/** Runs screens as the app opens them: the main looper is run while the stand-in server answers. */
final class Screens {

    private static final long TIMEOUT_MS = 15000;
    /** The self-service link for John Doe (two claims) in the stand-in's data.json. */
    static final String JOHNS_LINK = StandIn.API_URL + "/deeplinks/5e1f0001";

    /**
     * A fresh install as a device has it: the install-time permissions granted, and no terms accepted (the terms and
     * EULA helpers keep their preferences in static fields, which outlive Robolectric's application of one test).
     */
    static void install() throws ReflectiveOperationException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        for (Class<?> helper : new Class<?>[]{TermsHelper.class, CustomEulaHelper.class}) {
            Field store = helper.getDeclaredField("store");
            store.setAccessible(true);
            store.set(null, null);
        }
    }

    /** The next screen the app starts (fails after the time-out). */
    static Intent next() {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The next screen the app starts, which must be of the given class, set up to resumed. */
    static <T extends Activity> T next(Class<T> screen) {
        Intent intent = next();
        assertTrue(screen.getName() + " expected, was " + intent.getComponent(),
                screen.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void waitUntil(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < until);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens an app link as a browser would (VIEW intent to LvgOpenLinkActivity). */
    static LvgOpenLinkActivity openLink(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return Robolectric.buildActivity(LvgOpenLinkActivity.class, view).setup().get();
    }

    /** The message of the alert on screen (null when none shows). */
    static String alert() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the positive button of the alert on screen. */
    static void ok() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first view of the given type under root (depth first). */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> T find(Activity activity, Class<T> type) {
        T view = find(activity.getWindow().getDecorView(), type);
        assertNotNull(type.getSimpleName(), view);
        return view;
    }

    private Screens() {
    }
}
