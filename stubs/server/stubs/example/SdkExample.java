package stubs.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIn;
import stubs.server.Start;

/**
 * The inspector SDK in a host app, under Robolectric against the stand-in servers (not part of the test suite):
 * HostActivity calls LvgStream.init(conf) and run(activity); each screen the SDK opens is printed. On the terms
 * screen it agrees, on sign-in it signs in as -Dsdk.email / -Dsdk.password (the stand-in's inspector by default),
 * and it stops at the claims. The manifest's content providers are created first, as a device does (Start).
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
        for (int step = 0; step < 10; step++) {
            Intent next = waitForNext();
            if (next == null) break;
            screen = open(next);
            if (screen instanceof LvgMainActivity) {
                Activity main = screen;
                waitUntil(() -> texts(main).size() > 8);
            }
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen));
            if (screen instanceof LvgInfoActivity) {
                click(screen, screen.getString(R.string.ok));
            } else if (screen instanceof LvgAuthActivity) {
                ((EditText) screen.findViewById(R.id.title)).setText(System.getProperty("sdk.email", "inspector@example.com"));
                ((EditText) screen.findViewById(R.id.email_input)).setText(System.getProperty("sdk.password", "Passw0rd!"));
                click(screen, "SIGN IN");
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

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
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
