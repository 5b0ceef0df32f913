package com.zalrotia.sdk2.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.deeplink.LvgOpenLinkActivity;
import com.zalrotia.sdk2.helpers.ReportDownloadHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import restmodule.net.RestManager;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StandIn;

/**
 * The way to a claim's main screen for these tests: the customer asks for a link (auth look-up and
 * send_deeplink, as the search screen does) and opens it (LvgOpenLinkActivity); the claims screen
 * opens the only claim. The terms count as accepted.
 */
final class ClaimFlow {

    /** Mary Major: one claim, 103. */
    static final String CUSTOMER = "mary.major@example.com";
    static final int TICKET = 103;

    private ClaimFlow() {
    }

    static StandIn server() throws Exception {
        // a normal permission: granted on install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        StandIn server = StandIn.start();
        server.store.reset();
        // a fresh process: the download helper's state of an earlier test (report ids of a reset server) is gone
        ReflectionHelpers.setStaticField(ReportDownloadHelper.class, "sInstance", null);
        forgetFileRoots();
        return server;
    }

    /** FileProvider keeps the roots it found per process, while each test has its own app directories. */
    static void forgetFileRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** A photo the server already holds for the claim (as an earlier upload left it). */
    static String serverPhoto(StandIn server, String title) {
        JsonObject content = new JsonObject();
        content.addProperty("object", "claims-uploads/photos/" + title + ".jpg");
        content.addProperty("token", "t" + title);
        content.addProperty("file_name", title + ".jpg");
        server.store.table("contents").add(content);
        server.store.objects.put(content.get("object").getAsString(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        JsonObject photo = new JsonObject();
        photo.addProperty("ticket_id", TICKET);
        photo.addProperty("uuid_hash", "uuid-" + title);
        photo.addProperty("type", "image");
        photo.addProperty("title", title);
        photo.addProperty("created_at", "2024-05-05T10:00:00.000+0000");
        photo.add("content_id", content.get("id"));
        server.store.table("photos").add(photo);
        return "uuid-" + title;
    }

    /** Opens the customer's link and returns the claim's main screen once its details are shown. */
    static SelfServiceMainActivity open(StandIn server) {
        ClaimFlow.<restmodule.models.AuthService>await(cb -> RestManager.getRestAuthService().getCustomerEndPoint(CUSTOMER, cb));
        ClaimFlow.<restmodule.models.TicketsCount>await(cb -> RestManager.getPublic().sendDeepLink(CUSTOMER, cb));
        String url = server.store.outbox.get(server.store.outbox.size() - 1).get("url").getAsString();
        TermsHelper.setZalrotiaTermsAccepted();
        Robolectric.buildActivity(LvgOpenLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        Activity screen = null;
        for (int i = 0; i < 3 && !(screen instanceof SelfServiceMainActivity); i++) {
            screen = next();
        }
        SelfServiceMainActivity main = (SelfServiceMainActivity) screen;
        waitFor(() -> ((TextView) main.findViewById(R.id.toolbarTitle)).length() > 0);
        return main;
    }

    /** Starts the activity asked for last, as the system would (waits for it to be asked for). */
    static <T extends Activity> T next() {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(intent[0]);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds (server answers and background work land there). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", met);
    }

    private static <T> void await(Consumer<Callback<T>> call) {
        boolean[] done = new boolean[1];
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> done[0]);
    }
}
