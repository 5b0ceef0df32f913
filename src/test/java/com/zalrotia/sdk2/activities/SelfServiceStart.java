package com.zalrotia.sdk2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.db.model.ClaimDetails;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.deeplink.LvgOpenLinkActivity;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;
import com.zalrotia.sdk2.utils.CustomEulaHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StandIn;

/**
 * The self-service start for these tests: on a fresh install the customer opens her link
 * (LvgOpenLinkActivity) and agrees to the terms; then the launcher runs.
 */
public final class SelfServiceStart {

    public static final String CUSTOMER = "john.doe@example.com";

    /** Screens started by a test; the bus outlives a test, so they are closed after it. */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private SelfServiceStart() {
    }

    /** Closes the screens the test left open (they would still answer the bus's events). */
    public static void closeScreens() {
        for (ActivityController<?> controller : OPEN) {
            Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
            if (state.isAtLeast(Lifecycle.State.CREATED)) controller.destroy();
        }
        OPEN.clear();
    }

    /** The stand-in server with its first data, the install-time permissions granted. */
    public static StandIn server() throws java.io.IOException {
        // A device creates the manifest's providers when the app starts, Robolectric on first use:
        // Picasso.get() takes its context from its provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        StandIn server = StandIn.start();
        server.store.reset();
        LvgDialogs.clearDialogsList();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        return server;
    }

    /**
     * A self-service link for the customer, made as the server's send_deeplink makes it (a new link key
     * for the customer, and the link to it).
     */
    public static String linkOf(StandIn server, String customer) {
        JsonObject auth = new JsonObject();
        auth.add("customer_id", server.store.table("customers").first("email", customer).get("id"));
        auth.addProperty("key", "0123456789abcdef");
        auth.addProperty("token", "0123456789abcdef0123456789abcdef01234567");
        auth.addProperty("expires", System.currentTimeMillis() + 3600_000L);
        server.store.table("self_service_auths").add(auth);
        JsonObject link = new JsonObject();
        link.addProperty("action", "self_service");
        link.addProperty("self_service_auth_id", auth.get("id").getAsInt());
        return server.store.addDeepLink(link);
    }

    /**
     * The customer opens her link (LvgOpenLinkActivity) on a fresh install and agrees to the terms;
     * the app, which stored her session, server and claims, is then left: {@link #launch} starts it again.
     */
    public static void openLinkOf(StandIn server, String customer) {
        // no terms accepted yet (the terms and EULA helpers keep their preferences in static fields, which
        // outlive Robolectric's application of one test)
        ReflectionHelpers.setStaticField(TermsHelper.class, "store", null);
        ReflectionHelpers.setStaticField(CustomEulaHelper.class, "store", null);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(linkOf(server, customer)));
        OPEN.add(Robolectric.buildActivity(LvgOpenLinkActivity.class, view).setup());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next().findViewById(R.id.agree_box).performClick();
        Intent claims = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelfServiceClaimsActivity.class.getName(), claims.getComponent().getClassName());
    }

    /** Runs the launcher and returns the screen it opened (resumed). */
    public static Activity launch() {
        OPEN.add(Robolectric.buildActivity(LvgBaseSplashActivity.class).setup());
        return next();
    }

    /** Starts the activity that was last asked for, as the system would. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController controller = Robolectric.buildActivity(type, intent).setup();
            OPEN.add(controller);
            return (Activity) controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The connection is lost: no network, the server goes away; the customer's link keys are kept for {@link #online}. */
    static List<JsonObject> offline(StandIn server) {
        List<JsonObject> auths = server.store.table("self_service_auths").all();
        StandIn.stop();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return auths;
    }

    /** The server is back (from its data file) and still knows the customer's link. */
    static StandIn online(List<JsonObject> auths) {
        StandIn server = StandIn.start();
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (JsonObject auth : auths) server.store.table("self_service_auths").add(auth);
        return server;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** From the launcher through the claims list (a tap on the row at position) to the claim's main screen, loaded. */
    static SelfServiceMainActivity openClaim(int position) {
        Activity list = launch();
        RecyclerView rows = find(list.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> rows.getAdapter().getItemCount() > position);
        layout(rows);
        rows.getChildAt(position).performClick();
        SelfServiceMainActivity main = (SelfServiceMainActivity) next();
        // the stored claim shows first; then the details come in (from the server, or the stored copy)
        int ticketId = main.getIntent().getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID, -1);
        waitFor(() -> ClaimDetails.fromLocal(ticketId) != null && main.mDialog == null);
        return main;
    }

    /** Lays the view out on a phone-sized screen (Robolectric does not draw). */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (answers of the stand-in arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the screen's clock runs along (animations, delayed posts, frames)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static <T> void await(java.util.function.Consumer<Callback<T>> call) {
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
