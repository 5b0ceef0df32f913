package com.zalrotia.sdk.inspector;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.services.LvgAuditUploader;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.services.UploadOfflineFileService;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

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

import stubs.example.HostActivity;
import stubs.server.StandIn;

/**
 * The inspector app as its tests drive it: the stand-in servers and a device on Wi-Fi; the screens driven as a user
 * would (what is shown, clicks, typing and the next screen), a sign-in on LvgAuthActivity; the background services
 * (the upload service started from the intent the app sent, waited for until its passes are over).
 */
public final class Screens {

    /**
     * SignInTest expects this sign-in to give session id 1, the server's first user.
     */
    public static final String EMAIL = "inspector@example.com";
    public static final String PASSWORD = "Passw0rd!";
    /** A phone's screen (Robolectric's default one shows only the first claims under the map). */
    static final String PHONE = "w360dp-h760dp";

    private Screens() {
    }

    /**
     * The stand-in servers with their first data, a new process's upload service (no start in the last second), a
     * device on Wi-Fi with the app's normal permissions.
     */
    public static StandIn start() throws Exception {
        // Static state lives on across tests in one JVM; zero makes the last start look long ago,
        // as in a new process.
        ReflectionHelpers.setStaticField(LvgUploadJobService.class, "lastStartTime", 0L);
        StandIn server = StandIn.start();
        // The store and the mail are cleared so nothing an earlier test wrote is seen here.
        server.store.reset();
        server.mail.clear();
        // The SDK keeps its dialogs in a static list, which would otherwise still hold an earlier
        // test's dialogs.
        LvgDialogs.clearDialogsList();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        network(ConnectivityManager.TYPE_WIFI);
        return server;
    }

    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected and available, so the app takes the online paths until a test changes the
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Signs the inspector in on the SDK's sign-in screen (terms accepted) and returns the claims screen it opens. */
    public static Activity signInOnline() {
        // The terms must already be accepted, or the host opens the terms screen and the fields
        // typed into below are not there.
        Activity auth = next(Robolectric.buildActivity(HostActivity.class).setup().get());
        // The sign-in layout takes the email in R.id.title and the password in R.id.email_input.
        type(auth, R.id.title, EMAIL);
        type(auth, R.id.email_input, PASSWORD);
        click(auth, "SIGN IN");
        // The claims screen is started only after the server answers; waitForStart leaves its
        // intent queued for next().
        waitForStart(auth);
        return next(auth);
    }

    /** The inspector signs in (terms accepted), as signInOnline, for a test of what runs behind the screens. */
    public static void signIn() {
        TermsHelper.setZalrotiaTermsAccepted();
        signInOnline();
    }

    /** The server's ticket as the claims screen the sign-in opened keeps it. */
    public static Claims claim(int ticketId) {
        // The claims are stored after the REST answer arrives, so the lookup is polled instead of
        // read once.
        waitFor("the claims screen keeps ticket " + ticketId, () -> Claims.getClaimById(ticketId) != null);
        return Claims.getClaimById(ticketId);
    }

    /** Builds and shows the screen the activity started last; fails when it started none. */
    static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // following start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The screen class is loaded from the intent's component, so only intents naming their
            // class can be opened.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs what onCreate and onResume posted, so the returned screen shows its first
            // state.
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper (where the REST answers arrive) until the condition holds, at most 60 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 60 s deadline is wall-clock time; each pass idles the looper, then sleeps 20 ms so
        // answers from other threads can be posted.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs what the same answer posted after it.
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the activity starts another screen and returns its intent (left for next()). */
    static Intent waitForStart(Activity from) {
        // A one-element array lets the lambda hand out the intent it peeked.
        Intent[] started = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return started[0];
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the visible view showing exactly this text (on the screen or its dialog). */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows \"" + text + "\"", view);
        // a label inside a clickable box passes the tap to the box
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static View find(View root, String text) {
        // Hidden or gone subtrees are skipped, and the first match in depth-first layout order
        // wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly; a view that only contains the text is not found.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts the screen (or dialog) shows, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** Whether some text on the screen contains this. */
    static boolean shows(Activity activity, String text) {
        for (String shown : texts(activity)) if (shown.contains(text)) return true;
        return false;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so an empty field adds no entry and indexes into the list count
        // only shown text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static List<EditText> editTexts(Activity activity) {
        List<EditText> out = new ArrayList<>();
        collectEdits(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectEdits(View view, List<EditText> out) {
        // Unlike texts(), this also collects hidden fields, in depth-first layout order; tests
        // pick inputs by that index.
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectEdits(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The alert shown last, if it is still showing. */
    static View dialog() {
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null once the alert is dismissed, which lets tests wait for a dialog with dialog() !=
        // null.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** A file of the given size with random content in the app's media folder. */
    public static File mediaFile(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeded with the size, so the same size gives the same bytes in every run.
        new Random(size).nextBytes(data);
        File file = new File(FileUtils.getMediaStorageDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Static, so screens opened by one test stay listed until closeScreens() runs.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Opens a screen; closeScreens() ends it, so it does not stay subscribed to the event bus. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup();
    }

    public static void closeScreens() {
        for (ActivityController<?> controller : screens) {
            try {
                // Pause, stop and destroy in lifecycle order; each screen is tried even when an
                // earlier one throws.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished screens may refuse a second pause or stop
            }
        }
        screens.clear();
    }

    /** Starts the upload service from the intent the app sent to start it. */
    public static ServiceController<UploadOfflineFileService> startedUploadService() {
        // the app starts it from a background thread or a delayed post on the main thread
        SelfServiceStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Taking the intent removes it, so restart() gets the app's following start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app did not start the upload service", intent);
        assertEquals(UploadOfflineFileService.class.getName(), intent.getComponent().getClassName());
        // The first start gets startId 1; restart() passes the later ids.
        return Robolectric.buildService(UploadOfflineFileService.class, intent).create().startCommand(0, 1);
    }

    /** Hands the next start intent the app sent to the running service. */
    public static void restart(ServiceController<UploadOfflineFileService> service, int startId) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app did not start the upload service again", intent);
        // withIntent hands the new intent to the same service instance; the service is not created
        // again.
        service.withIntent(intent).startCommand(0, startId);
    }

    /** Stops the service and waits until its background passes are over. */
    public static void stop(ServiceController<UploadOfflineFileService> service) {
        // The service is destroyed first; work it already started can still run on other threads,
        // so settle() waits it out.
        service.destroy();
        settle();
    }

    /** Waits until no upload, prepare, backup, report or audit pass is running (busy flags down for a while). */
    public static void settle() {
        // Any raised flag resets quietSince, so this returns only after more than 1.5 s with every
        // flag down; a flag last down at 10.0 s gives a return just after 11.5 s.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep(20);
            if (busy()) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 1500) return;
        }
        throw new AssertionError("background passes did not end");
    }

    private static boolean busy() {
        for (Class<?> c : new Class<?>[]{UploadOfflineFileService.class, LvgAuditUploader.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Every static AtomicBoolean whose name ends in "Busy" counts; a flag named
                // otherwise is not waited for.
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

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
