package com.zalrotia.sdk2.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartAuthActivity;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;
import com.zalrotia.sdk2.adapters.LvgSelfServiceTicketsAdapter;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import restmodule.models.LvgSettings;
import restmodule.models.NetMetaData;
import restmodule.models.Session;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.Ticket;

/**
 * The customer's claims (GET /api/settings, then GET /api/self_service/tickets), newest first; a
 * tap opens the claim. A closed claim that may not be served shows the closed alert instead.
 * Started with EXTRA_OPEN_SINGLE, a list of one claim opens that claim at once.
 */
public class SelfServiceClaimsActivity extends LvgAbstractActivity {

    /**
     * With this extra set to true and exactly one claim in the list, that claim opens at once and
     * this screen finishes.
     */
    public static final String EXTRA_OPEN_SINGLE = "openSingleClaim";
    private LvgSelfServiceTicketsAdapter adapter;
    private TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = CommonUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LvgSelfServiceTicketsAdapter();
        adapter.setAdapterClickListener(this::onTicketClicked);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume. Without a session the user goes to sign-in and the list never
        // loads.
        Session session = SessionPrefs.getSession();
        if (session == null) {
            StartAuthActivity.run(this);
            finish();
            return;
        }
        showSpinnerDialog();
        // The server settings (ticket label, features) come first; the stored copy when offline.
        getNet().getSettings(new NetMetaData(ReqId.GET_SETTINGS, hashCode), null, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onNewStickyNetEvent(NetEvent event) {
        // The settings answer starts the tickets request, so tickets are always requested after
        // the settings are stored and the title is set.
        if (event.getMetaData().getRequestId() == ReqId.GET_SETTINGS) {
            // Stored in the singleton, so the title and the closed-claim alert read the label from
            // these settings.
            CommonSingleton.getInstance().setServerSetting((LvgSettings) event.getPayload());
            title.setText(String.format(Locale.getDefault(), getString(R.string.my_custom_label),
                    CommonSingleton.getInstance().getServerSetting().getTicketLabel()));
            // The session is read again, because it may have been removed while the settings were
            // loading.
            Session session = SessionPrefs.getSession();
            if (session != null) {
                getNet().getSelfServiceTickets(new NetMetaData(ReqId.GET_SELF_SERVICE_TICKETS, hashCode), session);
            }
            // The spinner stays up until the tickets answer arrives.
            return;
        }
        if (event.getMetaData().getRequestId() != ReqId.GET_SELF_SERVICE_TICKETS) {
            return;
        }
        dismissSpinnerDialog();
        // A null payload shows an empty list.
        List<Ticket> tickets = event.getPayload() == null ? new ArrayList<>() : new ArrayList<>((List<Ticket>) event.getPayload());
        adapter.clear();
        adapter.add(tickets);
        // The extra is removed before opening, so a later tickets answer cannot open the claim a
        // second time. Finishing means back from the claim does not return to this list.
        if (tickets.size() == 1 && getIntent().getBooleanExtra(EXTRA_OPEN_SINGLE, false)) {
            getIntent().removeExtra(EXTRA_OPEN_SINGLE);
            onTicketClicked(0);
            finish();
        }
    }

    private void onTicketClicked(int position) {
        // A position outside the current list is ignored.
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        Ticket ticket = adapter.getItem(position);
        // All three must hold: status 300, the closed-tickets feature on, and the claim's
        // do-not-serve flag set. Otherwise the claim opens normally.
        boolean isClosed = ticket.getStatus() != null && ticket.getStatus().intValue() == 300
                && CommonSingleton.getInstance().getLvgConf().isClosedTicketsFeatureEnabled()
                && ticket.isDoNotServeClosedTickets();
        if (isClosed) {
            // Without an owner, the alert gets an empty name.
            String owner = ticket.getOwner() == null ? ""
                    : TextFormatterUtils.contactDisplayedName(UserProfile.ownerToContact(ticket.getOwner()));
            LvgDialogs.showClosedClaimAlert(this, CommonSingleton.getInstance().getServerSetting().getTicketLabel(), owner, null);
            return;
        }
        StartClaimDetailActivity.starter(this, ticket.getId());
    }
}
