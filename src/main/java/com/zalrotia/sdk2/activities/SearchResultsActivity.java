/*
 * Shows how many claims a search found for an email or phone and that a link was sent to it, and
 * lets the user resend the link or go back. starter packs the value and count into intent extras,
 * and onCreate reads them back before setData fills the two text views. A resend click shows a
 * spinner and sends a request tagged SEND_DEEP_LINK, and onNewNetEvent matches that id to dismiss
 * the spinner and show a toast.
 */
package com.zalrotia.sdk2.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;
import com.zalrotia.sdk2.utils.LvgViewUtils;

import restmodule.models.NetMetaData;

public class SearchResultsActivity extends LvgToolbarActivity
{
    /**
     * Keys for the two intent extras; starter writes and onCreate reads under the same keys, so
     * they must stay in step.
     */
    private static final String EMAIL_OR_PHONE_BUNDLE = "emailOrPhoneBundle";
    private static final String TICKETS_COUNT_BUNDLE = "ticketsCountBundle";

    private String emailOrPhone;
    private int ticketsCount;
    private TextView tvClaimsWereFound;
    private TextView tvSearchResults;

    private void resendDeepLink(View view)
    {
        showSpinnerDialog();
        // The request id set here is what onNewNetEvent switches on to end the spinner this line
        // starts.
        getNet().sendDeepLink(new NetMetaData(ReqId.SEND_DEEP_LINK, hashCode), emailOrPhone);
    }

    private void onCancelClicked(View view)
    {
        onBackPressed();
    }

    private void setData()
    {
        Resources resources = getResources();
        // getQuantityString picks the plural form from ticketsCount and also formats it into the
        // text, e.g. 1 picks the singular form and 3 the plural with "3" filled in.
        tvClaimsWereFound.setText(resources.getQuantityString(R.plurals.numberOfClaimsAvailable, ticketsCount, ticketsCount));
        LvgViewUtils.htmlToTextView(tvSearchResults, getString(R.string.link_was_sent, emailOrPhone));
    }

    public static void starter(@NonNull AppCompatActivity context, @NonNull String emailOrPhone, int ticketsCount)
    {
        starter(context, emailOrPhone, ticketsCount, false);
    }

    public static void starter(@NonNull AppCompatActivity context, @NonNull String emailOrPhone, int ticketsCount, boolean isNoHistory)
    {
        Intent intent = new Intent(context, SearchResultsActivity.class);
        // Capacity 2 matches the two extras put below.
        Bundle b = new Bundle(2);
        b.putString(EMAIL_OR_PHONE_BUNDLE, emailOrPhone);
        b.putInt(TICKETS_COUNT_BUNDLE, ticketsCount);
        intent.putExtras(b);
        // With FLAG_ACTIVITY_NO_HISTORY the activity leaves the back stack once the user navigates
        // away from it.
        if(isNoHistory)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    @Override
    protected int obtainResLayoutId()
    {
        return R.layout.activity_search_results;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        enableBackArrow();
        setTitle(R.string.search);
        // Assumes a launch through starter; a missing int extra reads as 0.
        Bundle b = getIntent().getExtras();
        emailOrPhone = b.getString(EMAIL_OR_PHONE_BUNDLE);
        ticketsCount = b.getInt(TICKETS_COUNT_BUNDLE);

        tvClaimsWereFound = findViewById(R.id.tvClaimsWereFound);
        tvSearchResults = findViewById(R.id.tvSearchResults);

        findViewById(R.id.tvResend).setOnClickListener(this::resendDeepLink);
        findViewById(R.id.btCancel).setOnClickListener(this::onCancelClicked);
        setData();
    }

    @Override
    public void onNewNetEvent(NetEvent event)
    {
        super.onNewNetEvent(event);
        int reqId = event.getMetaData().getRequestId();
        // Only SEND_DEEP_LINK is handled here; other ids are left to the super call above.
        switch(reqId)
        {
            // deep link resend request
            case ReqId.SEND_DEEP_LINK:
                dismissSpinnerDialog();
                Toast.makeText(this, "Deep link was resent", Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
