package stubs.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrotia.sdk.activities.LvgAuthActivity;
import com.zalrotia.sdk.activities.LvgInfoActivity;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIn;
import stubs.server.Start;

/**
 * The inspector SDK in a host app, under Robolectric against the stand-in servers (not part of the test suite):
 * HostActivity calls LvgStream.init(conf) and run(activity); each screen the SDK opens is printed. On the terms
 * screen it agrees, on sign-in it signs in as -Dsdk.email / -Dsdk.password (the stand-in's inspector by default),
 * and it stops at the claims. A refusal is printed and its OK pressed; it stops when sign-in shows again. The manifest's
 * content providers are created first, as a device does (Start).
 * Run: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "w360dp-h760dp")
public class SdkExample {

    @Test
    public void run() throws Exception {
        StandIn.start();
        Start.createProviders(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        Activity screen = Robolectric.buildActivity(HostActivity.class).setup().get();
        boolean refused = false;
        for (int step = 0; step < 10; step++) {
            Intent next = waitForNext();
            if (next == null) break;
            screen = open(next);
            if (screen.isFinishing()) {
                System.out.println("-> " + screen.getClass().getSimpleName());
                continue;
            }
            if (screen instanceof LvgMainActivity) {
                Activity main = screen;
                waitUntil(() -> texts(main).size() > 8);
            }
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen));
            if (screen instanceof LvgInfoActivity) {
                click(screen.getWindow().getDecorView(), screen.getString(R.string.ok));
            } else if (screen instanceof LvgAuthActivity && !refused) {
                ((EditText) screen.findViewById(R.id.title)).setText(System.getProperty("sdk.email", "inspector@example.com"));
                ((EditText) screen.findViewById(R.id.email_input)).setText(System.getProperty("sdk.password", "Passw0rd!"));
                click(screen.getWindow().getDecorView(), "SIGN IN");
                waitUntil(() -> dialog() != null || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                if (dialog() != null) {
                    System.out.println("   dialog: " + texts(dialog()));
                    refused = true;
                    click(dialog(), screen.getString(R.string.ok));
                }
            } else {
                break;
            }
        }
        StandIn.stop();
    }

    private static Intent waitForNext() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Builds the screen; one that finishes in onCreate is not started or resumed, as on a device. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The window of the alert shown last, while it shows. */
    private static View dialog() {
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static void click(View root, String text) {
        List<View> found = new ArrayList<>();
        root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
