package com.zalrotia.sdk2.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.db.model.ClaimDetails;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.LocalSession;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import restmodule.deeplink.BaseDeepLink;
import restmodule.deeplink.SelfServiceObject;
import restmodule.models.Session;
import restmodule.models.ticket.Ticket;
import restmodule.net.RestManager;
import restmodule.net.rest.RestDeepLink;

import errors.RequestError;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StandIn;

/**
 * The self-service start for these tests: the customer finds the API (auth look-up), gets a link
 * (send_deeplink) and opens it; the session and claims are stored as LvgOpenLinkActivity stores
 * them, the terms are accepted as the disclaimer stores it. Then the launcher runs.
 */
public final class SelfServiceStart {

    static final String CUSTOMER = "john.doe@example.com";

    /** Screens started by a test; the bus outlives a test, so they are closed after it. */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private SelfServiceStart() {
    }

    /** Closes the screens the test left open (they would still answer the bus's events). */
    static void closeScreens() {
        for (ActivityController<?> controller : OPEN) {
            Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
            if (state.isAtLeast(Lifecycle.State.CREATED)) controller.destroy();
        }
        OPEN.clear();
    }

    static StandIn server() throws java.io.IOException {
        StandIn server = StandIn.start();
        server.store.reset();
        LvgDialogs.clearDialogsList();
        // granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        return server;
    }

    /** The stored self-service session and claims of the customer's link. */
    static void openLinkOf(StandIn server, String customer) {
        SelfServiceStart.<restmodule.models.AuthService>await(cb -> RestManager.getRestAuthService().getCustomerEndPoint(customer, cb));
        SelfServiceStart.<restmodule.models.TicketsCount>await(cb -> RestManager.getPublic().sendDeepLink(customer, cb));
        String url = server.store.outbox.get(server.store.outbox.size() - 1).get("url").getAsString();
        BaseDeepLink[] link = new BaseDeepLink[1];
        RestManager.getDeepLink().getActionByDeepLink(url, new RestDeepLink.OnDeepLinkActionObjectListener() {
            @Override
            public void success(String response, BaseDeepLink baseDeepLink) {
                link[0] = baseDeepLink;
            }

            @Override
            public void failure(RequestError requestError) {
                throw new AssertionError(requestError);
            }
        });
        waitFor(() -> link[0] != null);
        SelfServiceObject selfService = link[0].createObject(SelfServiceObject.class);
        Session session = new Session();
        session.setId(selfService.getSelfServiceAuthId());
        session.setSelfServiceAuthId(selfService.getSelfServiceAuthId());
        session.setSelfServiceAuthKey(selfService.getSelfServiceAuthKey());
        session.setSelfServiceAuthToken(selfService.getSelfServiceAuthToken());
        session.setSelfServiceAuthExpiredAt(selfService.getSelfServiceAuthExpiredAt());
        SessionPrefs.saveSession(session);
        LocalSession localSession = Session.updateLocalSession(session);
        localSession.save();
        for (Ticket ticket : selfService.getTickets()) {
            Claims claim = ticket.toLocalModel(0);
            claim.setSession(localSession);
            claim.save();
        }
        TermsHelper.setZalrotiaTermsAccepted();
    }

    /** Runs the launcher and returns the screen it opened (resumed). */
    static Activity launch() {
        OPEN.add(Robolectric.buildActivity(LvgBaseSplashActivity.class).setup());
        return next();
    }

    /** Starts the activity that was last asked for, as the system would. */
    static Activity next() {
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
