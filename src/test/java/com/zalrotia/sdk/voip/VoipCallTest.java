package com.zalrotia.sdk.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.log.audit3.Audit;
import com.zalrotia.sdk.services.LvgFcmListenerService;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.IncomingCallActivity;
import com.zalrotia.sdk2.activities.LvgOutgoingCallActivity;
import com.zalrotia.sdk2.activities.SelfServiceClaimsActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;
import com.zalrotia.sdk2.activities.deeplink.LvgOpenLinkActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import restmodule.net.RestManager;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/**
 * VoIP calls of the self-service app against the stand-in server and the Twilio stand-in. The
 * customer (Mary Major, claim 103 whose adjuster is Ann Carter) opened the link she was sent;
 * the adjuster then sent a check-in link for the claim with her ref code, so calls to that code
 * ring on this device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class VoipCallTest {

    private static final String CUSTOMER = "mary.major@example.com";
    private static final int TICKET_ID = 103;
    private static final String REF_CODE = "RC-103";

    private StandIn server;
    private final List<ActivityController<? extends AppCompatActivity>> screens = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the device: network permission granted at install, the ringtone is playable media
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        leaveEarlierScreens();
        server = StandIn.start();
        server.store.reset();
        TermsHelper.setZalrotiaTermsAccepted();
        // the customer's server look-up and link (search screen), then the link opened
        this.<restmodule.models.AuthService>await(cb -> RestManager.getRestAuthService().getCustomerEndPoint(CUSTOMER, cb));
        this.<restmodule.models.TicketsCount>await(cb -> RestManager.getPublic().sendDeepLink(CUSTOMER, cb));
        openLink(server.store.outbox.get(server.store.outbox.size() - 1).get("url").getAsString());
        // her one claim opens at once from the claims list
        Activity claims = next(SelfServiceClaimsActivity.class);
        waitFor(claims::isFinishing);
        next(SelfServiceMainActivity.class);
    }

    @After
    public void tearDown() {
        SelfServiceStart.requestsAnswered();
        VoipController.globalStop();
        // the screens leave the event bus, as when the app is closed
        for (ActivityController<? extends AppCompatActivity> screen : screens) {
            leave(screen);
            if (screen.get().getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                screen.destroy();
            }
        }
    }

    @Test
    public void outgoingCallToTheAdjuster() {
        SelfServiceMainActivity claim = openClaimByCheckInLink();
        claim.findViewById(R.id.phoneButton).performClick();
        Activity call = next(LvgOutgoingCallActivity.class);
        waitFor(VoipController::isActiveVoip);

        assertEquals("Connected", text(call, R.id.call_status));
        JsonObject placed = server.store.table("calls").where("ticket_id", TICKET_ID).get(0);
        assertEquals("+15555550100", placed.get("phone").getAsString());
        // the device told the ref code's server it is busy; the app sends it without waiting for the answer
        waitFor(() -> server.store.table("ref_codes").first("code", REF_CODE).has("availability_status"));
        assertEquals("busy", server.store.table("ref_codes").first("code", REF_CODE).get("availability_status").getAsString());

        call.findViewById(R.id.voipSO).performClick();
        assertTrue(VoipController.isSpeakerOn());
        assertEquals(call.getString(R.string.sound_output_speaker), text(call, R.id.voipSOText));

        // the camera button opens the live stream of the claim
        call.findViewById(R.id.cameraBox).performClick();
        ShadowActivity.IntentForResult stream = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(StreamActivityPRO.class.getName(), stream.intent.getComponent().getClassName());
        assertEquals(300, stream.requestCode);
        assertEquals(Long.valueOf(TICKET_ID), Claims.getSelectCurrentTicketId());

        call.findViewById(R.id.endCallBox).performClick();
        frames(5);
        assertTrue(call.isFinishing());
        assertFalse(VoipController.isActiveVoip());
        assertEquals(VoipController.CALL_STATE_IDLE, VoipController.getCallState());
        List<Audit> audits = new Select().from(Audit.class).execute();
        assertEquals(2, audits.size());
    }

    @Test
    public void incomingCallAnsweredInTheAppGoesBackToTheClaim() {
        SelfServiceMainActivity claim = openClaimByCheckInLink();
        push("Ann Carter");
        Dialog ringing = ShadowDialog.getLatestDialog();
        assertTrue(ringing.isShowing());
        MediaPlayer ringtone = players.get(players.size() - 1);
        assertTrue(ringtone.isPlaying());
        // the waiting call of the ref code, fetched while it rings
        waitFor(() -> CommonSingleton.getInstance().getVoipAudio() != null);

        ringing.findViewById(R.id.callFragment_rvAnswerBox).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
        Activity call = next(IncomingCallActivity.class);
        waitFor(VoipController::isActiveVoip);
        assertEquals("Connected", text(call, R.id.call_status));
        assertEquals(1, server.store.table("calls").where("ref_code_id",
                server.store.table("ref_codes").first("code", REF_CODE).get("id").getAsInt()).size());

        call.findViewById(R.id.endCallBox).performClick();
        frames(5);
        assertTrue(call.isFinishing());
        assertEquals(VoipController.CALL_STATE_IDLE, VoipController.getCallState());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelfServiceMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull("the screen goes back once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void outgoingCallEndsWhenTheConnectionIsLost() {
        SelfServiceMainActivity claim = openClaimByCheckInLink();
        claim.findViewById(R.id.phoneButton).performClick();
        Activity call = next(LvgOutgoingCallActivity.class);
        waitFor(VoipController::isActiveVoip);

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frames(5);
        assertFalse(VoipController.isActiveVoip());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(call.getString(R.string.no_internet_connection), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(5);
        assertTrue(call.isFinishing());
    }

    @Test
    public void incomingCallDeclinedOrRingingInTheBackground() {
        SelfServiceMainActivity claim = openClaimByCheckInLink();
        push("Ann Carter");
        waitFor(() -> CommonSingleton.getInstance().getVoipAudio() != null);
        JsonObject waiting = server.store.table("calls").all().get(0);
        Dialog ringing = ShadowDialog.getLatestDialog();
        ringing.findViewById(R.id.callFragment_rvDeclineBox).performClick();
        waitFor(() -> waiting.has("cancelled_at"));
        assertFalse(ringing.isShowing());
        assertEquals(VoipController.CALL_STATE_IDLE, VoipController.getCallState());
        assertNull(CommonSingleton.getInstance().getVoipAudio());

        // with the app in the background the call rings as a notification that opens the call screen
        screenOf(claim).pause();
        push("Ann Carter");
        waitFor(() -> CommonSingleton.getInstance().getVoipAudio() != null);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(claim.getString(R.string.incoming_call), notice.extras.getString(android.app.Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(IncomingCallActivity.class.getName(), opens.getComponent().getClassName());
        Activity call = start(IncomingCallActivity.class, opens);
        waitFor(VoipController::isActiveVoip);
        assertEquals("Connected", text(call, R.id.call_status));
    }

    //region helpers

    /** The adjuster's ref code for the claim and the check-in link with it, opened on the device. */
    private SelfServiceMainActivity openClaimByCheckInLink() {
        JsonObject refCode = new JsonObject();
        refCode.addProperty("code", REF_CODE);
        refCode.addProperty("ticket_id", TICKET_ID);
        refCode.addProperty("user_id", 1);
        refCode.addProperty("status", "created");
        server.store.table("ref_codes").add(refCode);
        JsonObject link = refCode.deepCopy();
        link.addProperty("action", "checkin");
        openLink(server.store.addDeepLink(link));
        SelfServiceMainActivity claim = (SelfServiceMainActivity) next(SelfServiceMainActivity.class);
        waitFor(VoipController::isCheckedIn);
        return claim;
    }

    private void openLink(String url) {
        Activity opener = start(LvgOpenLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        waitFor(opener::isFinishing);
    }

    /** A data message with "alert" (the caller's name), as Firebase delivers it. */
    private static void push(String caller) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("alert", caller);
        Robolectric.buildService(LvgFcmListenerService.class, message).create().startCommand(0, 1);
        frames(5);
    }

    /** The activity asked for last, started as the system would. */
    private Activity next(Class<? extends AppCompatActivity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = start(expected, intent);
        frames(5);
        return activity;
    }

    /**
     * Screens of earlier tests in this JVM that were never closed are still on the event bus, and
     * would answer the calls too: on a device they would be gone.
     */
    @SuppressWarnings("unchecked")
    private static void leaveEarlierScreens() throws ReflectiveOperationException {
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        Map<Object, ?> subscribers = (Map<Object, ?>) field.get(EventBus.getDefault());
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (subscriber instanceof Activity) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    private ActivityController<?> screenOf(Activity activity) {
        for (ActivityController<? extends AppCompatActivity> screen : screens) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    private AppCompatActivity start(Class<? extends AppCompatActivity> type, Intent intent) {
        // the screens below go to the background, finished ones away, as on a device
        for (ActivityController<? extends AppCompatActivity> screen : screens) {
            leave(screen);
        }
        ActivityController<? extends AppCompatActivity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static void leave(ActivityController<? extends AppCompatActivity> screen) {
        Lifecycle.State state = screen.get().getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            screen.pause();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            screen.stop();
        }
        if (screen.get().isFinishing() && state != Lifecycle.State.DESTROYED) {
            screen.destroy();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the condition holds; the REST answers come on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            frames(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private <T> T await(Consumer<Callback<T>> call) {
        Object[] result = new Object[1];
        call.accept(new Callback<T>() {
            @Override
            public void success(T value, Response response) {
                result[0] = value;
            }

            @Override
            public void failure(RetrofitError error) {
                result[0] = error;
            }
        });
        waitFor(() -> result[0] != null);
        if (result[0] instanceof RetrofitError) {
            throw new AssertionError((RetrofitError) result[0]);
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    //endregion
}
