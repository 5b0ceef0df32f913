package com.zalrotia.sdk.inspector;

import static com.zalrotia.sdk.inspector.Screens.click;
import static com.zalrotia.sdk.inspector.Screens.next;
import static com.zalrotia.sdk.inspector.Screens.texts;
import static com.zalrotia.sdk.inspector.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.activities.LvgAuthActivity;
import com.zalrotia.sdk.activities.LvgNewClaimActivity;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgBaseClaimDetailActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;
import com.zalrotia.sdk2.fragments.LvgSettingsFragment;
import com.zalrotia.sdk2.views.pulltorefresh.LvgRefreshList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** The inspector's main screen: the claims, paging, search, the menu (upload, history, settings, new claim, log out). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = Screens.PHONE)
public class InspectorMainTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start();
        TermsHelper.setZalrotiaTermsAccepted();
    }

    @After
    public void tearDown() {
        SelfServiceStart.requestsAnswered();
    }

    static void menu(Activity main, int item) {
        ListView list = main.findViewById(R.id.nav_list);
        String title = main.getString(item);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).toString().startsWith("[" + title.split(" %")[0])) {
                list.performItemClick(row, list.getPositionForView(row), row.getId());
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static RecyclerView claimsList(Activity main) {
        return main.findViewById(R.id.lvgRefreshListRecylcerView);
    }

    @Test
    public void theMenuLeadsToUploadHistorySettingsAndLogOut() {
        Activity main = Screens.signInOnline();
        waitFor("the claims", () -> texts(main).contains("Assigned"));
        assertEquals(3, claimsList(main).getAdapter().getItemCount());
        // the drawer's header: the signed-in user
        waitFor("the profile", () -> "Ann Carter".equals(((TextView) main.findViewById(R.id.profile_name)).getText().toString()));

        // an opened claim is in the history
        click(main, "Assigned");
        assertTrue(next(main) instanceof LvgBaseClaimDetailActivity);
        menu(main, R.string.nav_menu_history);
        View history = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(history).toString(), Screens.find(history, "John Doe") != null);

        menu(main, R.string.nav_menu_upload);
        assertNotNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.sdk2_main_container));
        menu(main, R.string.nav_menu_map);
        assertNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.sdk2_main_container));

        menu(main, R.string.nav_menu_settings);
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.sdk2_main_container) instanceof LvgSettingsFragment);
        SwitchCompat wifiOnly = main.findViewById(R.id.swSync);
        boolean before = CommonSingleton.getInstance().getAppSetting().isWifiSync();
        wifiOnly.performClick();
        assertEquals(!before, CommonSingleton.getInstance().getAppSetting().isWifiSync());

        menu(main, R.string.nav_menu_new_claim);
        assertTrue(next(main) instanceof LvgNewClaimActivity);

        menu(main, R.string.nav_menu_logout);
        assertFalse(SessionPrefs.isSession());
        assertTrue(next(main) instanceof LvgAuthActivity);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSettingsShowTheirLabels() {
        Activity main = Screens.signInOnline();
        waitFor("the claims", () -> texts(main).contains("Assigned"));
        menu(main, R.string.nav_menu_settings);
        List<String> shown = texts(main.findViewById(R.id.sdk2_main_container));
        for (int label : new int[]{R.string.settings_sync_wifi_only, R.string.settings_enable_notifications,
                R.string.settings_support, R.string.settings_support_email, R.string.phone_app_support,
                R.string.settings_send_log, R.string.settings_version}) {
            assertTrue(shown.toString(), shown.contains(main.getString(label)));
        }
    }

    @Test
    public void claimsGoneFromTheServerAreDroppedAndMoreComeInPages() {
        Activity main = Screens.signInOnline();
        RecyclerView list = claimsList(main);
        waitFor("the claims", () -> list.getAdapter().getItemCount() == 3);

        // claim 103 is deleted on the server: a pull on the list drops it from the device too
        server.store.table("tickets").remove(103);
        LvgRefreshList refreshList = (LvgRefreshList) list.getParent().getParent().getParent();
        refreshList.onTopRefreshTriggered();
        waitFor("claim 103 dropped", () -> Claims.getClaimById(103) == null && list.getAdapter().getItemCount() == 2);

        for (int i = 0; i < 22; i++) {
            JsonObject ticket = new JsonObject();
            ticket.addProperty("customer_id", 2);
            ticket.addProperty("owner_id", 1);
            ticket.addProperty("display_name", "Extra " + i);
            ticket.addProperty("status", 100);
            ticket.addProperty("status_text", "Open");
            ticket.addProperty("created_at", "2024-04-" + (10 + i / 2) + "T10:00:00.000+0000");
            server.store.table("tickets").add(ticket);
        }
        refreshList.onTopRefreshTriggered();
        waitFor("the first page", () -> list.getAdapter().getItemCount() >= 20);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("the second page", () -> Claims.getClaims(false).size() == 24 && list.getAdapter().getItemCount() == 24);
    }

    @Test
    public void aSessionTheServerRefusesOnRefreshSignsOut() {
        Activity main = Screens.signInOnline();
        RecyclerView list = claimsList(main);
        waitFor("the claims", () -> list.getAdapter().getItemCount() == 3);

        // the user is gone on the server: the pull's answer is a 401, though fewer claims than a page are stored
        server.store.table("users").remove(1);
        ((LvgRefreshList) list.getParent().getParent().getParent()).onTopRefreshTriggered();
        waitFor("the session cleared", () -> !SessionPrefs.isSession());
    }

    @Test
    public void searchAsksTheServerOnlineAndTheStoredClaimsOffline() {
        Activity main = Screens.signInOnline();
        waitFor("the claims", () -> texts(main).contains("Assigned"));
        EditText search = Screens.editTexts(main).get(0);
        search.setText("oak avenue");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the results", () -> texts(main).contains("Mary Major") && !texts(main).contains("John Doe"));
        click(main, "Mary Major");
        Activity detail = next(main);
        assertEquals(103, detail.getIntent().getIntExtra("claimIdBundle", -1));

        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        search.setText("Elm");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the stored claims found", () -> texts(main).contains("John Doe") && !texts(main).contains("Mary Major"));
    }
}
