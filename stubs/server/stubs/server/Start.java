package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README, "Starting the program"; not part of the test suite): the stand-in servers up, the launcher
 * activity that the manifest names run with the real App, each screen it opens followed, and what the last one shows
 * printed. With -Dlink=URL the app opens that link (VIEW intent) instead; with -Dpress=TEXT the view showing that text
 * is pressed once on the screen that stays, and the screens it opens are followed. Robolectric does not create the
 * content providers the manifest declares; the start does, as a device does when it starts the app.
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=...] [-Dpress=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** A screen counts as settled when it has opened no other screen for this long. */
    private static final long QUIET_MS = 3000;

    @Test
    public void start() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        createProviders(app);
        // granted at install on a device
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        String press = System.getProperty("press", "");
        ActivityController<? extends Activity> screen = null;
        while (intent != null) {
            ActivityController<? extends Activity> next = Robolectric.buildActivity(activityClass(app, intent), intent);
            // The old screen is paused and stopped before the new one is created, where a device
            // stops it only after the new one has resumed.
            if (screen != null) screen.pause().stop();
            screen = next.setup();
            System.out.println("-> " + screen.get().getClass().getName());
            // A screen that finishes itself stays the current one here, since only started screens
            // are followed, where a device would return to the screen below it.
            intent = settle();
            if (intent == null && !press.isEmpty()) {
                print(screen.get());
                System.out.println("press " + press);
                press(screen.get().getWindow().getDecorView(), press);
                press = "";
                intent = settle();
            }
        }
        print(screen.get());
    }

    /** Creates each content provider that the manifest declares, with its manifest entry, as a device does at the app's start. */
    public static void createProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private static Class<? extends Activity> activityClass(Application app, Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() != null) {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new IllegalArgumentException("no activity for " + intent);
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    /** Runs the main looper until a screen is started (returned) or nothing is for QUIET_MS. */
    private static Intent settle() throws InterruptedException {
        long until = System.currentTimeMillis() + QUIET_MS;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(50);
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        texts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            texts(dialog.getWindow().getDecorView(), "    ");
        }
    }

    /** Presses the shown view with this text (a label passes the press to the box it sits in). */
    private static void press(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new IllegalArgumentException("nothing shows " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Prints the text of every shown TextView under view (an empty field shows its hint in brackets). */
    private static void texts(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (!TextUtils.isEmpty(tv.getText())) {
                System.out.println(indent + tv.getText());
            } else if (tv instanceof EditText && !TextUtils.isEmpty(tv.getHint())) {
                System.out.println(indent + "[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), indent);
        }
    }
}
