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
import com.zalrotia.sdk.db.model.Settings;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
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

import restmodule.models.AuthService;
import restmodule.models.LvgSettings;
import restmodule.models.Session;
import restmodule.net.RestManager;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StandIn;

/**
 * The device and the signed-in inspector the background jobs run for: the stand-in servers, the
 * network, a sign-in as LvgAuthActivity stores it, and the upload service started from the intent
 * the app sent.
 */
final class Stage {
    static final String EMAIL = "inspector@example.com";
    static final String PASSWORD = "Passw0rd!";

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

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** What LvgAuthActivity stores on an online sign-in: user, session and the user's server settings. */
    static Session signIn() {
        Result<AuthService> endPoint = await(cb -> RestManager.getRestAuthService().getEnterpriseEndPoint(EMAIL, cb));
        assertNotNull(endPoint.value);
        Session session = await((Callback<Session> cb) -> RestManager.getPublic().login(EMAIL, PASSWORD, cb)).value;
        Users.updateUserBySession(session, PASSWORD);
        SessionPrefs.saveSession(session);
        LvgSettings settings = await((Callback<LvgSettings> cb) -> RestManager.getPublic().getSettings("user", session.getId(), cb)).value;
        CommonSingleton.getInstance().setServerSetting(settings);
        Settings.updateSetting("user", session.getId(), settings);
        return session;
    }

    /** The server's ticket as the claims list keeps it. */
    static Claims claim(int ticketId) {
        Claims claim = new Claims();
        claim.setTicketId(ticketId);
        claim.setUser(Users.getCurrentUserLogin());
        claim.save();
        return claim;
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
    static ServiceController<UploadOfflineFileService> startedUploadService() {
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
    static void stop(ServiceController<UploadOfflineFileService> service) {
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

    static final class Result<T> {
        T value;
        RetrofitError error;
        boolean done;
    }

    interface Call<T> {
        void run(Callback<T> callback);
    }

    static <T> Result<T> await(Call<T> call) {
        Result<T> result = new Result<>();
        call.run(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.value = t;
                result.done = true;
            }

            @Override
            public void failure(RetrofitError error) {
                result.error = error;
                result.done = true;
            }
        });
        await("no answer from the stand-in server", () -> result.done);
        return result;
    }
}
