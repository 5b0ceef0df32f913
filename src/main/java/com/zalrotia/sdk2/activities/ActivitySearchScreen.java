package com.zalrotia.sdk2.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.services.Events.EventUploadComplete;
import com.zalrotia.sdk.services.Events.EventUploadInfo;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;
import com.zalrotia.sdk2.views.SearchScreenView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.NetMetaData;
import restmodule.models.TicketsCount;

/**
 * First screen without a session: the customer enters an email or phone number, the auth service
 * names the customer's server, that server sends a link to it, and the results screen tells how
 * many claims were found. Files still uploading show their progress here.
 */
public class ActivitySearchScreen extends LvgAbstractActivity implements SearchScreenView.ScreenCallback {

    private SearchScreenView screenView;
    /**
     * Kept between the two requests: the answer to the first one sends the link to this value. It
     * is saved with the state, so the second request still has it after recreation.
     */
    private String emailOrPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_screen);
        screenView = new SearchScreenView(findViewById(android.R.id.content), this);
        getLifecycle().addObserver(screenView);
        screenView.setEmailClickListener(v -> openApp(Intent.CATEGORY_APP_EMAIL));
        screenView.setMessageClickListener(v -> openApp(Intent.CATEGORY_APP_MESSAGING));
        screenView.setProgressClickListener(v -> startActivity(new Intent(this, LvgUploadStatusActivity.class)));
        // On a fresh start the field stays null until the user searches.
        if (savedInstanceState != null) {
            emailOrPhone = savedInstanceState.getString("emailOrPhone");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("emailOrPhone", emailOrPhone);
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the mail or messaging app, where the link arrives.
     */
    private void openApp(String category) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, category);
        // The mail or messaging app is started in its own task, not on top of this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showErrorAlert(getString(R.string.no_handler_type));
        }
    }

    @Override
    public void onActionButtonClicked() {
        String input = screenView.getUserInput();
        // Null input sends nothing and shows no spinner.
        if (input == null) {
            return;
        }
        emailOrPhone = input;
        // The spinner lasts through both requests. It ends only with the SEND_DEEP_LINK answer or
        // with an error of this screen.
        showSpinnerDialog();
        // The auth service names the customer's API server first; the link is sent from there.
        getNet().getCustomerEndPoint(new NetMetaData(ReqId.GET_API_END_POINT, hashCode), input);
    }

    @Override
    public void showErrorAlert(String message) {
        LvgDialogs.showErrorAlert(this, "search_screen_error", getString(R.string.alert), message, null);
    }

    /**
     * Sdk3GlobalErrorObserver leaves a 400, 401 or 422 to this screen: its own requests' message is shown here,
     * such as the auth service's "Customer not found".
     */
    @Override
    public void processErrorBeforeMessage(EventAlert event) {
        super.processErrorBeforeMessage(event);
        if (event.metaData != null && TextUtils.equals(hashCode, event.metaData.getHashCode())
                && (event.errorCode == 400 || event.errorCode == 401 || event.errorCode == 422)) {
            showErrorAlert(event.message);
        }
    }

    @Override
    protected void onNewStickyNetEvent(NetEvent event) {
        // The end point answer only starts the second request. The spinner stays up.
        if (event.getMetaData().getRequestId() == ReqId.GET_API_END_POINT) {
            getNet().sendDeepLink(new NetMetaData(ReqId.SEND_DEEP_LINK, hashCode), emailOrPhone);
        } else if (event.getMetaData().getRequestId() == ReqId.SEND_DEEP_LINK) {
            dismissSpinnerDialog();
            TicketsCount ticketsCount = (TicketsCount) event.getPayload();
            // A missing payload counts as zero claims found.
            SearchResultsActivity.starter(this, emailOrPhone, ticketsCount == null ? 0 : ticketsCount.getTicketsCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadInfo(EventUploadInfo event) {
        // Example: 5 files in the current ticket, 3 uploaded, so 2 are left and shown with the
        // current file's progress.
        int filesLeft = event.totalFilesCountCurrentTicket - event.totalUploadedFilesCountInCurrentTicket;
        if (filesLeft > 0) {
            screenView.enableProgress(filesLeft);
            screenView.setProgress(event.currentUploadFileProgress);
        } else if (screenView.isProgressEnabled()) {
            screenView.disableProgress();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadComplete(EventUploadComplete event) {
        // A finished upload always hides the progress, whatever the last info said.
        screenView.disableProgress();
    }
}
