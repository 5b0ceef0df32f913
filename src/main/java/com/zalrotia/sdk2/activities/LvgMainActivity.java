package com.zalrotia.sdk2.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.zalrotia.sdk.activities.LvgNewClaimActivity;
import com.zalrotia.sdk.activities.fragments.LvgMap;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartAuthActivity;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;
import com.zalrotia.sdk2.adapters.LvgHistoryAdapter;
import com.zalrotia.sdk2.adapters.LvgSearchAdapter;
import com.zalrotia.sdk2.adapters.LvgTicketAdapter;
import com.zalrotia.sdk2.common.LvgHistory;
import com.zalrotia.sdk2.fragments.LvgNavigationMenuFragment;
import com.zalrotia.sdk2.fragments.LvgSettingsFragment;
import com.zalrotia.sdk2.fragments.starters.StartUploadFragments;
import com.zalrotia.sdk2.location.LocationEvent;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;
import com.zalrotia.sdk2.utils.KeyboardUtils;
import com.zalrotia.sdk2.utils.diffutils.TicketListDiffUtils;
import com.zalrotia.sdk2.views.pulltorefresh.LvgRefreshList;
import com.zalrotia.sdk2.views.pulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.NetMetaData;
import restmodule.models.Pagination;
import restmodule.models.Session;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.Ticket;
import restmodule.net.rest.RestTicket;

/**
 * Inspector home (the menu's map): the claims on a map (LvgMap) over their list (paged, nearest
 * first when the location is known), a search field, and a drawer menu for a new claim, the
 * upload status, the history of opened claims, the settings and sign out.
 */
public class LvgMainActivity extends LvgAbstractActivity
        implements LvgNavigationMenuFragment.OnNavigationSelectItem, OnRefreshListener {

    private static final int PAGE_SIZE = 20;
    private DrawerLayout drawerLayout;
    private View listRoot;
    private FrameLayout fragmentContainer;
    private LvgRefreshList refreshList;
    private RecyclerView searchList;
    private EditText searchInput;
    private final LvgTicketAdapter ticketAdapter = new LvgTicketAdapter();
    private final LvgSearchAdapter searchAdapter = new LvgSearchAdapter();
    private LvgMap lvgMap;
    private int page = 1;

    public static Intent getIntent(Context context) {
        return new Intent(context, LvgMainActivity.class);
    }

    /**
     * The home screen becomes the only screen of a new task, so back from it leaves the app.
     */
    public static Intent getIntentNewTask(Context context) {
        Intent intent = getIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // as the SDK's splash class this is where a refused session starts over
        // (StartAuthActivity.startNewTask): with no one signed in, sign-in opens instead
        if (!SessionPrefs.isSession()) {
            StartAuthActivity.run(this);
            finish();
            return;
        }
        // The layout is built in code. DrawerLayout takes the content as its first child and the
        // START-gravity drawer after it.
        drawerLayout = new DrawerLayout(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        content.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        searchInput = new EditText(this);
        searchInput.setHint(R.string.search);
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            search(searchInput.getText().toString());
            return true;
        });
        list.addView(searchInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout mapContainer = new FrameLayout(this);
        mapContainer.setId(R.id.sdk2_main_map);
        // The map is fixed at 220dp. The claim list and the search results below it share the rest
        // of the height, and only one of them is visible at a time.
        list.addView(mapContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(220)));
        refreshList = new LvgRefreshList(this);
        list.addView(refreshList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        searchList = new RecyclerView(this);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(searchAdapter);
        searchList.setVisibility(View.GONE);
        list.addView(searchList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        listRoot = list;
        // The menu's fragments are shown in this container on top of the list, while listRoot is
        // hidden.
        fragmentContainer = new FrameLayout(this);
        fragmentContainer.setId(R.id.sdk2_main_container);
        FrameLayout body = new FrameLayout(this);
        body.addView(listRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        body.addView(fragmentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout drawer = new FrameLayout(this);
        drawer.setId(R.id.sdk2_main_drawer);
        drawer.setBackgroundColor(0xFFFFFFFF);
        drawerLayout.addView(drawer, new DrawerLayout.LayoutParams(CommonUtils.dpToPx(280), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(drawerLayout);

        setSupportActionBar(toolbar);
        // The OK and cancel strings serve as the toggle's open and close descriptions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.OK, R.string.cancel);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        refreshList.setAdapter(ticketAdapter);
        refreshList.setRefreshListener(this);
        ticketAdapter.setAdapterClickListener(this::onTicketClicked);
        searchAdapter.setAdapterClickListener(position -> openClaim(searchAdapter.getItem(position).getTicketId()));

        // the drawer's header shows the signed-in user's profile
        Session session = SessionPrefs.getSession();
        if (session != null) {
            // The answer arrives as GET_USER_PROFILE and fills the drawer's header.
            getNet().getUserProfile(this, new NetMetaData(ReqId.GET_USER_PROFILE, hashCode), session);
        }

        lvgMap = new LvgMap(this);
        // After recreation the fragment manager restores both fragments, so they are added only
        // once.
        if (savedInstanceState == null) {
            // commitNow, not commit: the map fragment must already be attached when
            // findFragmentById looks it up just below, or that lookup returns null.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sdk2_main_drawer, LvgNavigationMenuFragment.newInstance())
                    .replace(R.id.sdk2_main_map, SupportMapFragment.newInstance())
                    .commitNow();
        }
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.sdk2_main_map)).getMapAsync(map -> {
            lvgMap.setMap(map);
            lvgMap.update();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fresh fixes while shown: the nearest claims first and the device on the map
        LvgLocationManager.getInstance().registryLocationUpdates(this);
        // While a menu fragment covers the list it is not refreshed. showFragment(null) refreshes
        // it on the way back.
        if (!fragmentContainerShown()) {
            refreshList.refresh(true);
        }
    }

    @Override
    protected void onPause() {
        LvgLocationManager.getInstance().removeLocationUpdates();
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        lvgMap.update();
    }

    /**
     * The stored claims (the pages loaded are stored) on the map.
     */
    private void showClaimsOnMap() {
        lvgMap.updateTickets(Claims.getClaims(LvgLocationManager.getCurrentLocation() != null));
    }

    private boolean fragmentContainerShown() {
        return getSupportFragmentManager().findFragmentById(R.id.sdk2_main_container) != null;
    }

    @Override
    public void onRefresh() {
        // A refresh starts over from page 1. page then holds the last page loaded.
        page = 1;
        requestTickets(ReqId.REFRESH_TICKETS);
    }

    @Override
    public void onLoadMore() {
        requestTickets(ReqId.LOAD_MORE_TICKETS);
    }

    private void requestTickets(int requestId) {
        Location location = LvgLocationManager.getCurrentLocation();
        RestTicket.Sort sort = location != null ? RestTicket.Sort.SORT_BY_LOCATION : RestTicket.Sort.SORT_BY_DATE;
        // Load more asks for the page after the last one loaded, e.g. page 3 once pages 1 and 2
        // are shown. page itself only advances when the answer arrives, so a failed load more asks
        // for the same page again.
        int requestedPage = requestId == ReqId.REFRESH_TICKETS ? 1 : page + 1;
        getNet().getTickets(new NetMetaData(requestId, hashCode), sort, requestedPage, PAGE_SIZE, null, location);
    }

    /**
     * Online the server searches; offline the stored claims are searched. An empty text shows
     * the list again.
     */
    private void search(String text) {
        KeyboardUtils.hideKeyboard(searchInput);
        // Empty or blank text goes back to the claim list and reloads it.
        if (TextUtils.isEmpty(text.trim())) {
            searchList.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
            refreshList.refresh(true);
            return;
        }
        if (CommonUtils.isHasInternetConnection()) {
            showSpinnerDialog();
            getNet().getSearchTicket(new NetMetaData(ReqId.GET_SEARCH_TICKET, hashCode), text.trim());
        } else {
            showSearchResult(Claims.searchClaim(text.trim()));
        }
    }

    private void showSearchResult(List<Ticket> tickets) {
        List<Claims> found = new ArrayList<>();
        if (tickets != null) {
            for (Ticket ticket : tickets) found.add(ticket.toLocalModel(0));
        }
        searchAdapter.replace(found);
        refreshList.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
    }

    /**
     * A refreshed first page: only the changed rows are redrawn, and claims gone from the server
     * are dropped from the device.
     */
    private void showFirstPage(List<Ticket> tickets) {
        // A copy of the shown list, because the adapter's own list is cleared below while DiffUtil
        // still needs the old rows.
        List<Ticket> old = new ArrayList<>(ticketAdapter.getItems());
        TicketListDiffUtils.checkRemovedTickets(old, tickets);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new TicketListDiffUtils(old, tickets));
        // The new rows are in place before the updates are dispatched, so the adapter matches what
        // it is told.
        ticketAdapter.getItems().clear();
        ticketAdapter.getItems().addAll(tickets);
        diff.dispatchUpdatesTo(ticketAdapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onNewStickyNetEvent(NetEvent event) {
        switch (event.getMetaData().getRequestId()) {
            case ReqId.REFRESH_TICKETS: {
                Pagination<Ticket> tickets = (Pagination<Ticket>) event.getPayload();
                // A page with no items counts as empty and clears the list.
                showFirstPage(tickets.getItems() == null ? new ArrayList<>() : tickets.getItems());
                refreshList.stopRefresh(tickets.isLastPage());
                showClaimsOnMap();
                break;
            }
            case ReqId.LOAD_MORE_TICKETS: {
                Pagination<Ticket> tickets = (Pagination<Ticket>) event.getPayload();
                // Counted even when the page has no items, so the next load more moves on.
                page++;
                if (tickets.getItems() != null) ticketAdapter.add(tickets.getItems());
                refreshList.stopLoadMore(tickets.isLastPage());
                showClaimsOnMap();
                break;
            }
            case ReqId.GET_USER_PROFILE: {
                Fragment menu = getSupportFragmentManager().findFragmentById(R.id.sdk2_main_drawer);
                // The drawer may not hold the menu fragment yet. The profile is then dropped.
                if (menu instanceof LvgNavigationMenuFragment) {
                    ((LvgNavigationMenuFragment) menu).updateUserProfileInfo((UserProfile) event.getPayload());
                }
                break;
            }
            case ReqId.GET_SEARCH_TICKET:
                dismissSpinnerDialog();
                showSearchResult((List<Ticket>) event.getPayload());
                break;
        }
    }

    private void onTicketClicked(int position) {
        // A click can refer to a row that is gone after the list changed.
        if (position < 0 || position >= ticketAdapter.getItems().size()) return;
        openClaim(ticketAdapter.getItem(position).getId());
    }

    private void openClaim(Integer ticketId) {
        // A claim without an id is not opened. An opened claim is recorded in the history first.
        if (ticketId == null) return;
        LvgHistory.updateHistory(this, ticketId, LvgHistory.Type.USER_CLAIM_HISTORY);
        StartClaimDetailActivity.starter(this, ticketId);
    }

    private void showFragment(@Nullable Fragment fragment) {
        // null returns to the claim list. It is refreshed because onResume skipped the refresh
        // while it was hidden.
        if (fragment == null) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.sdk2_main_container);
            if (current != null) {
                getSupportFragmentManager().beginTransaction().remove(current).commit();
            }
            listRoot.setVisibility(View.VISIBLE);
            refreshList.refresh(true);
        } else {
            listRoot.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.sdk2_main_container, fragment).commit();
        }
    }

    private void showHistory() {
        List<Claims> claims = LvgHistory.loadClaimsHistoryList(this, LvgHistory.Type.USER_CLAIM_HISTORY);
        ListView listView = new ListView(this);
        LvgHistoryAdapter adapter = new LvgHistoryAdapter(claims);
        listView.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.nav_menu_history)
                .setView(listView)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Set after the dialog is created so that a pick can close it.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            openClaim(adapter.getItem(position).getTicketId());
        });
        dialog.show();
    }

    private void logout() {
        // The session is cleared first, so nothing signed in remains when sign-in opens.
        Session.clearSession(this);
        StartAuthActivity.run(this);
        finish();
    }

    @Override
    public void onNavigationSelectHeader() {
        drawerLayout.closeDrawers();
    }

    @Override
    public void onNavigationSelectItem(LvgNavigationMenuFragment.NavItem navItem) {
        drawerLayout.closeDrawers();
        int id = navItem.getId();
        if (id == R.string.nav_menu_new_claim) {
            startActivity(LvgNewClaimActivity.getIntent(this));
        } else if (id == R.string.nav_menu_upload) {
            showFragment(StartUploadFragments.newClaimsInstance());
        } else if (id == R.string.nav_menu_history) {
            showHistory();
        } else if (id == R.string.nav_menu_settings) {
            showFragment(LvgSettingsFragment.newInstance());
        } else if (id == R.string.nav_menu_logout) {
            logout();
        } else if (id == R.string.nav_menu_map) {
            // the map over the claims is the home of the menu
            if (fragmentContainerShown()) showFragment(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open drawer first, then a shown menu fragment, and only then leaves the
        // screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (fragmentContainerShown()) {
            showFragment(null);
        } else {
            super.onBackPressed();
        }
    }
}
