package com.zalrotia.sdk2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.deeplink.LvgOpenLinkActivity;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;
import com.zalrotia.sdk2.utils.CustomEulaHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.StandIn;

/**
 * The self-service app as its tests drive it: the stand-in server and a fresh install; the customer opens her link
 * (LvgOpenLinkActivity) and agrees to the terms; the screens the app asks for are started as the system would, and
 * the main looper runs while the stand-in answers.
 */
public final class SelfServiceStart {

    /** John Doe: two claims, 101 and 102. */
    public static final String CUSTOMER = "john.doe@example.com";
    /** John's self-service link in the stand-in's data.json. */
    public static final String JOHNS_LINK = StandIn.API_URL + "/deeplinks/5e1f0001";
    /** Mary Major: one claim, TICKET. */
    public static final String MARY = "mary.major@example.com";
    public static final int TICKET = 103;

    /** Screens started by a test; the bus outlives a test, so they are closed after it. */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private SelfServiceStart() {
    }

    /**
     * The stand-in server with its first data, and a fresh install: the install-time permissions granted, no terms
     * accepted and a new process's upload service, no start in the last second (the terms and EULA helpers and the
     * upload service keep these in static fields, which outlive Robolectric's application of one test).
     */
    public static StandIn server() throws java.io.IOException {
        ReflectionHelpers.setStaticField(LvgUploadJobService.class, "lastStartTime", 0L);
        // A device creates the manifest's providers when the app starts, Robolectric on first use:
        // Picasso.get() takes its context from its provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        StandIn server = StandIn.start();
        server.store.reset();
        LvgDialogs.clearDialogsList();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        // Null, so the helpers hold nothing from the previous test's application.
        ReflectionHelpers.setStaticField(TermsHelper.class, "store", null);
        ReflectionHelpers.setStaticField(CustomEulaHelper.class, "store", null);
        return server;
    }

    /**
     * Ends a test: waits for the answers to its requests, closes the screens it left open (they would still answer
     * the bus's events), and makes FileProvider forget its roots, which it keeps per process while each test has its
     * own app directories.
     */
    public static void closeScreens() {
        requestsAnswered();
        // The screens close in the reverse of the order they started, the latest first, as a stack
        // of screens unwinds.
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = OPEN.get(i);
            // Each screen gets only the steps it still needs from the state it reached: a screen
            // left with leave is already stopped and is only destroyed.
            Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
            if (state.isAtLeast(Lifecycle.State.CREATED)) controller.destroy();
        }
        OPEN.clear();
        // FileProvider keeps one set of roots per authority in this static map for the whole
        // process; clearing it makes the next test's first URI request build its roots again from
        // that test's own directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Waits until the app's REST requests in flight are answered (Retrofit names its thread after the request
     * meanwhile): a request left over would reach the next test's server with a key it no longer knows.
     */
    public static void requestsAnswered() {
        // Only threads named after a request count as in flight; an idle pool thread is left out,
        // since it could stay alive past the test and make this wait time out.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")));
    }

    /**
     * A self-service link for the customer, made as the server's send_deeplink makes it (a new link key
     * for the customer, and the link to it).
     */
    public static String linkOf(StandIn server, String customer) {
        JsonObject auth = new JsonObject();
        auth.add("customer_id", server.store.table("customers").first("email", customer).get("id"));
        // Every link made here has the same key and token; the auth rows differ only by their id.
        auth.addProperty("key", "0123456789abcdef");
        auth.addProperty("token", "0123456789abcdef0123456789abcdef01234567");
        // 3600_000 ms is one hour from now, far longer than any test runs.
        auth.addProperty("expires", System.currentTimeMillis() + 3600_000L);
        server.store.table("self_service_auths").add(auth);
        JsonObject link = new JsonObject();
        link.addProperty("action", "self_service");
        link.addProperty("self_service_auth_id", auth.get("id").getAsInt());
        // The auth row's id is read only after add: the table gives it when the row is stored.
        return server.store.addDeepLink(link);
    }

    /** Opens an app link as a browser would (VIEW intent to LvgOpenLinkActivity). */
    public static LvgOpenLinkActivity openLink(String url) {
        ActivityController<LvgOpenLinkActivity> controller = Robolectric.buildActivity(LvgOpenLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /**
     * The customer opens her link on the fresh install and agrees to the terms; the app, which stored her session,
     * server and claims, is then left: {@link #launch} starts it again.
     */
    public static void openLinkOf(StandIn server, String customer) {
        openLink(linkOf(server, customer));
        next(LvgDisclaimerActivity.class).findViewById(R.id.agree_box).performClick();
        // started() takes the request off the queue without starting the screen, so the app is
        // left here and later requests come after it.
        assertEquals(SelfServiceClaimsActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Runs the launcher and returns the screen it opened (resumed). */
    public static Activity launch() {
        OPEN.add(Robolectric.buildActivity(LvgBaseSplashActivity.class).setup());
        return next();
    }

    /**
     * Mary opens her link, starts the app again (her one claim opens from the list); returns the claim's main screen
     * once it shows what the test waits for.
     */
    public static SelfServiceMainActivity open(StandIn server, Predicate<SelfServiceMainActivity> shown) {
        openLinkOf(server, MARY);
        launch();
        // Mary has one claim, so the list screen opens it itself; this is the screen it asks for.
        SelfServiceMainActivity main = next();
        waitFor(() -> shown.test(main));
        return main;
    }

    /** From the launcher through the claims list (a tap on the row at position) to the claim's main screen, loaded. */
    public static SelfServiceMainActivity openClaim(int position) {
        Activity list = launch();
        RecyclerView rows = find(list.getWindow().getDecorView(), RecyclerView.class);
        // Rows must exist before layout, or the row at position has no view.
        waitFor(() -> rows.getAdapter().getItemCount() > position);
        layout(rows);
        // getChildAt counts laid-out children, so position must fall within the rows that fit on
        // the 1920 px screen.
        rows.getChildAt(position).performClick();
        SelfServiceMainActivity main = next();
        // the stored claim shows first; then the server's details come in, and are stored for the screen offline
        int ticketId = main.getIntent().getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID, -1);
        waitFor(() -> detailsAnswered(ticketId) && main.mDialog == null);
        return main;
    }

    /**
     * The server's answer to the claim's details request is handled: the current ticket is the claim's row (the
     * stored claim fills the screen before the answer, and only the answer sets it).
     */
    public static boolean detailsAnswered(int ticketId) {
        Long row = CommonSingleton.getInstance().getCurrentTicketId();
        // The row is null until some answer sets the current ticket.
        Claims claim = row == null ? null : Claims.getClaimById(row.longValue());
        return claim != null && claim.getTicketId() == ticketId;
    }

    /** The screen the app asks for next (waits for it), not started. */
    public static Intent started() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Taking it off the queue means each request is seen only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the app asks for next (waits for it), as the system would. */
    public static <T extends Activity> T next() {
        return start(started());
    }

    /** The same, when it must be a screen of the given class. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The caller's T is not checked here; a screen of another class fails with a
            // ClassCastException at the caller.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            OPEN.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves a screen started here (it is paused and stopped). */
    public static void leave(Activity screen) {
        controller(screen).pause().stop();
    }

    /** The user comes back to the screen. */
    public static void comeBack(Activity screen) {
        controller(screen).restart().resume();
    }

    private static ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> controller : OPEN) {
            // Compared by identity: only the controller that built this screen can drive its
            // lifecycle.
            if (controller.get() == screen) return controller;
        }
        throw new AssertionError(screen.getClass().getSimpleName() + " was not started here");
    }

    /** The connection is lost: no network, the server goes away; the customer's link keys are kept for {@link #online}. */
    static List<JsonObject> offline(StandIn server) {
        // The link keys are read while the server still runs; the data file it restarts from does
        // not hold those added by the test.
        List<JsonObject> auths = server.store.table("self_service_auths").all();
        StandIn.stop();
        // With no active network the app sees no connection.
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

    /** Items in one of the main screen's lists (photos, videos, documents). */
    public static int count(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // A list not filled yet has no adapter and counts 0 items.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Clicks an item of one of the main screen's lists (laid out first: the menus start folded). */
    public static void clickItem(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Only items inside the 400 px height get a view holder; others come back null, hence the
        // check below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position, holder);
        holder.itemView.performClick();
    }

    /** Lays the view out on a phone-sized screen (Robolectric does not draw). */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The first view of the given type under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of the given type on the screen (fails when there is none). */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        T view = find(activity.getWindow().getDecorView(), type);
        assertNotNull(type.getSimpleName(), view);
        return view;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the alert on screen (null when none shows). */
    public static String alert() {
        // Runs the looper first so a dialog posted but not yet shown counts.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; that is no alert.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the positive button of the alert on screen. */
    public static void ok() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers of the stand-in arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is tested before each step, so one that already holds costs no step.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the screen's clock runs along (animations, delayed posts, frames)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last answer posted before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        // Tested once more, so a condition that came true right at the 20 s limit still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
