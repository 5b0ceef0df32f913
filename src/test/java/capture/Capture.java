package capture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.helpers.online.stream.BaseStream;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.deeplink.LvgOpenLinkActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import restmodule.models.LvgSettings;
import restmodule.models.Session;
import restmodule.net.RestManager;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StandIn;

/**
 * What the capture tests start from: the stand-in server, a customer on her claim, and the screen a caller
 * opens from there.
 */
final class Capture {
    static final String CUSTOMER = "mary.major@example.com";
    static final int TICKET = 103;

    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    private Capture() {
    }

    /**
     * Mary has followed her self-service link (LvgOpenLinkActivity stores her session and claim) and
     * her claim screen has loaded the claim's details and settings.
     */
    static StandIn customerOnHerClaim() throws Exception {
        StandIn server = StandIn.start();
        server.store.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LvgConf.permissions);
        TermsHelper.setZalrotiaTermsAccepted();
        // the device's battery is well charged
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        await(cb -> RestManager.getRestAuthService().getCustomerEndPoint(CUSTOMER, cb));
        await(cb -> RestManager.getPublic().sendDeepLink(CUSTOMER, cb));
        String link = server.store.outbox.get(0).get("url").getAsString();
        Robolectric.buildActivity(LvgOpenLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        idleUntil("the link", SessionPrefs::isSession);
        Session session = SessionPrefs.getSession();
        await(cb -> RestManager.getTicket().getSelfServiceTicketDetails(session, TICKET, null, cb));
        LvgSettings settings = (LvgSettings) await(cb -> RestManager.getPublic().getSettings("ticket", TICKET, cb));
        CommonSingleton.getInstance().setServerSetting(settings);
        return server;
    }

    /** A caller screen; start runs the caller's start call, and the screen it opens is built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Consumer<AppCompatActivity> start) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        start.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            screens.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The stream screen as the claim screen opens it (StreamActivityPRO.start), with its camera surface ready. */
    static StreamActivityPRO openStreamScreen() {
        StreamActivityConf conf = new StreamActivityConf.Builder()
                .setStreamSdkType(StreamActivityConf.StreamSdkType.SDK3_STREAM)
                .setPictureTag("")
                .build();
        StreamActivityPRO screen = open(host -> StreamActivityPRO.start(host, 300, conf, (long) TICKET, WorkStatus.ONLINE_MODE));
        surfaceReady(screen.findViewById(R.id.surface_view));
        return screen;
    }

    /** The live video once the server has had a heartbeat for it. */
    static JsonObject awaitHeartbeat(StandIn server) {
        idleUntil("a heartbeat", () -> !server.store.table("videos").all().isEmpty()
                && server.store.table("videos").all().get(0).has("last_heartbeat"));
        return server.store.table("videos").all().get(0);
    }

    /** Taps come a while after the device started (the screens drop taps that follow each other too fast). */
    static void tap(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(id).performClick();
    }

    /**
     * The app's process ends: its screens close (a running stream stops with them) and what lives in static
     * fields for the process' lifetime is gone, as the next test's process would start without it.
     */
    static void endProcess() {
        for (ActivityController<?> controller : screens.values()) {
            Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
            if (state != Lifecycle.State.DESTROYED) controller.destroy();
        }
        screens.clear();
        shadowOf(Looper.getMainLooper()).idle();
        clearStatic(CommonSingleton.class, "sSingleton");
        clearStatic(CommonSingleton.class, "sStreamInfo");
        clearStatic(BaseStream.class, "timerManager");
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves the screen (it is paused and stopped). */
    static void leave(Activity screen) {
        screens.get(screen).pause().stop();
    }

    /** The device gives the preview view its surface. */
    static void surfaceReady(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
        }
    }

    /** Runs the main looper with its clock kept in step with the real one (the heartbeats use real timers). */
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        long before = System.currentTimeMillis();
        sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before));
    }

    static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            step();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object await(Consumer<Callback> call) {
        Object[] result = new Object[1];
        call.accept(new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                result[0] = o;
            }

            @Override
            public void failure(RetrofitError error) {
                result[0] = error;
            }
        });
        idleUntil("the server", () -> result[0] != null);
        if (result[0] instanceof RetrofitError) throw new AssertionError((RetrofitError) result[0]);
        return result[0];
    }
}
