package com.zalrotia.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk.utils.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.server.StandIn;

/**
 * The device and the signed-in inspector the background jobs run for: the stand-in servers, the
 * network, a sign-in on LvgAuthActivity, and the upload service started from the intent the app sent.
 */
public final class Stage {
    private Stage() {
    }

    /** The stand-in servers with their start data, network permissions granted, on Wi-Fi. */
    static StandIn server() throws Exception {
        // a new process: no start of the upload service in the last second
        Field lastStart = LvgUploadJobService.class.getDeclaredField("lastStartTime");
        lastStart.setAccessible(true);
        lastStart.setLong(null, 0);
        StandIn server = StandIn.start();
        server.store.reset();
        server.mail.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        network(ConnectivityManager.TYPE_WIFI);
        return server;
    }

    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** The inspector signs in on the SDK's sign-in screen (LvgAuthActivity), the terms accepted, as in SignInTest. */
    static void signIn() {
        TermsHelper.setZalrotiaTermsAccepted();
        Screens.signInOnline();
    }

    /** The server's ticket as the claims screen the sign-in opened keeps it. */
    static Claims claim(int ticketId) {
        await("the claims screen keeps ticket " + ticketId, () -> Claims.getClaimById(ticketId) != null);
        return Claims.getClaimById(ticketId);
    }

    /** A file of the given size with random content in the app's media folder. */
    static File mediaFile(String name, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(FileUtils.getMediaStorageDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Opens a screen; closeScreens() ends it, so it does not stay subscribed to the event bus. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup();
    }

    static void closeScreens() {
        for (ActivityController<?> controller : screens) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished screens may refuse a second pause or stop
            }
        }
        screens.clear();
    }

    /** Starts the upload service from the intent the app sent to start it. */
    public static ServiceController<UploadOfflineFileService> startedUploadService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app did not start the upload service", intent);
        assertEquals(UploadOfflineFileService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(UploadOfflineFileService.class, intent).create().startCommand(0, 1);
    }

    /** Hands the next start intent the app sent to the running service. */
    static void restart(ServiceController<UploadOfflineFileService> service, int startId) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app did not start the upload service again", intent);
        service.withIntent(intent).startCommand(0, startId);
    }

    /** Stops the service and waits until its background passes are over. */
    public static void stop(ServiceController<UploadOfflineFileService> service) {
        service.destroy();
        settle();
    }

    /** Waits until no upload, prepare, backup, report or audit pass is running (busy flags down for a while). */
    static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (busy()) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 1500) return;
        }
        throw new AssertionError("background passes did not end");
    }

    private static boolean busy() {
        for (Class<?> c : new Class<?>[]{UploadOfflineFileService.class, LvgAuditUploader.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == AtomicBoolean.class && f.getName().endsWith("Busy")) {
                    try {
                        f.setAccessible(true);
                        if (((AtomicBoolean) f.get(null)).get()) return true;
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        return false;
    }

    /** Idles the main looper until the condition holds (at most 60 s). */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
