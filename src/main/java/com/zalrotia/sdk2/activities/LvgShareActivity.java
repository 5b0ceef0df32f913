package com.zalrotia.sdk2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.fragments.BaseFragment;
import com.zalrotia.sdk2.fragments.LvgShareWithFragment;
import com.zalrotia.sdk2.fragments.LvgSharesFragment;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;

import java.util.ArrayList;

import restmodule.models.NetMetaData;

/**
 * Shares of a claim: a form to share it with e-mail addresses (POST /api/tickets/{id}/shares)
 * above the list of its shares. Errors of this screen are shown here (Sdk3GlobalErrorObserver
 * hands them over without a dialog).
 */
public class LvgShareActivity extends LvgAbstractActivity {

    private static final String EXTRA_TICKET_ID = "ticketIdBundle";
    private int ticketId;

    public static void starter(AppCompatActivity activity, int ticketId) {
        Intent intent = new Intent(activity, LvgShareActivity.class);
        intent.putExtra(EXTRA_TICKET_ID, ticketId);
        activity.startActivity(intent);
    }

    public int getTicketId() {
        return ticketId;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is missing. It is passed on unchanged.
        ticketId = getIntent().getIntExtra(EXTRA_TICKET_ID, -1);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout shareWith = new FrameLayout(this);
        shareWith.setId(R.id.sdk2_share_with_container);
        root.addView(shareWith, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button share = new Button(this);
        share.setText(R.string.report_menu_share);
        share.setOnClickListener(v -> share());
        root.addView(share, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout shares = new FrameLayout(this);
        shares.setId(R.id.sdk2_shares_container);
        root.addView(shares, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // On recreation the fragment manager restores both fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sdk2_share_with_container, LvgShareWithFragment.newInstance())
                    .replace(R.id.sdk2_shares_container, LvgSharesFragment.newInstance(ticketId))
                    .commit();
        }
    }

    /**
     * Addresses are separated by commas, semicolons or spaces; every one must be valid.
     */
    private void share() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sdk2_share_with_container);
        if (!(fragment instanceof LvgShareWithFragment)) return;
        LvgShareWithFragment form = (LvgShareWithFragment) fragment;
        ArrayList<String> emails = new ArrayList<>();
        for (String email : form.getEmailEt().getText().toString().split("[,;\\s]+")) {
            if (TextUtils.isEmpty(email)) continue;
            // One invalid address stops the whole share, and nothing is sent.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                LvgDialogs.showErrorAlert(this, "share_error", getString(R.string.alert), getString(R.string.please_input_valid_email), null);
                return;
            }
            emails.add(email);
        }
        // Text made only of separators leaves no address.
        if (emails.isEmpty()) {
            LvgDialogs.showErrorAlert(this, "share_error", getString(R.string.alert), getString(R.string.please_input_email), null);
            return;
        }
        showSpinnerDialog();
        getNet().createTicketShares(new NetMetaData(ReqId.CREATE_TICKET_SHARES, hashCode), ticketId, emails,
                form.getMessageEt().getText().toString());
    }

    @Override
    protected void onNewStickyNetEvent(NetEvent event) {
        if (event.getMetaData().getRequestId() == ReqId.CREATE_TICKET_SHARES) {
            dismissSpinnerDialog();
            // a new list shows the new shares
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sdk2_share_with_container, LvgShareWithFragment.newInstance())
                    .replace(R.id.sdk2_shares_container, LvgSharesFragment.newInstance(ticketId))
                    .commit();
        }
    }

    @Override
    public void processErrorAfterMessage(EventAlert event) {
        // The spinners of this screen and of its fragments are closed, so none stays up after an
        // error.
        dismissSpinnerDialog();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).dismissSpinnerDialog();
            }
        }
        // The server's message comes first. A connection error without one shows the no-network
        // text, and anything else an empty message.
        String message = event.message != null ? event.message
                : (EventAlert.ErrorType.CONNECTION == event.errorType ? getString(R.string.error_no_network) : "");
        LvgDialogs.showErrorAlert(this, "share_error", event.title == null ? "" : event.title, message, null);
    }
}
