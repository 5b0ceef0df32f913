package com.zalrotia.sdk2.media;

import static com.zalrotia.sdk2.activities.SelfServiceStart.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubs.server.StandIn;

/**
 * The way to a claim's main screen for these tests: the customer opens her link (see SelfServiceStart),
 * and the claims screen opens her only claim.
 */
public final class ClaimScreen {

    /** Mary Major: one claim, 103. */
    static final String CUSTOMER = "mary.major@example.com";
    public static final int TICKET = 103;

    /** The screens these tests started: closed after each test, so none stays on the bus. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private ClaimScreen() {
    }

    static StandIn server() throws java.io.IOException {
        return SelfServiceStart.server();
    }

    /**
     * Opens the customer's link, starts the app again (her one claim opens from the list) and returns the
     * claim's main screen once it shows what the test waits for.
     */
    public static SelfServiceMainActivity open(StandIn server, Predicate<SelfServiceMainActivity> shown) {
        SelfServiceStart.openLinkOf(server, CUSTOMER);
        SelfServiceStart.launch();
        SelfServiceMainActivity main = next();
        waitFor(() -> shown.test(main));
        return main;
    }

    /** Items in one of the main screen's lists (photos, videos, documents). */
    static int count(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Clicks an item of one of the main screen's lists (laid out first: the menus start folded). */
    static void clickItem(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position, holder);
        holder.itemView.performClick();
    }

    /** Starts the activity asked for last, as the system would (waits for it to be asked for). */
    public static <T extends Activity> T next() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends a test: closes its screens, and makes FileProvider forget its roots, which it keeps per
     * process while each test here has its own app directories.
     */
    static void closeAll() throws Exception {
        SelfServiceStart.closeScreens();
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            STARTED.get(i).close();
        }
        STARTED.clear();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
