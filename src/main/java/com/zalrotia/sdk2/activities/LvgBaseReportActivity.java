package com.zalrotia.sdk2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.view.CustomAlertView;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.EventReportUpdate;
import com.zalrotia.sdk2.activities.event.ReportAdapterTouchEvent;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;
import com.zalrotia.sdk2.fragments.ReportDragDropScreen;
import com.zalrotia.sdk2.fragments.ReportOfflineScreen;
import com.zalrotia.sdk2.fragments.ReportSelectPhotoScreen;
import com.zalrotia.sdk2.fragments.ReportShareScreen;
import com.zalrotia.sdk2.fragments.ReportTitleScreen;
import com.zalrotia.sdk2.fragments.ReportTypeScreen;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;
import com.zalrotia.sdk2.utils.KeyboardUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.NetMetaData;
import restmodule.models.ticket.report.ReportModel;

/**
 * Report builder of a claim, one screen after the other: select photos, order them (unless the
 * settings disable sorting), titles, type and answers. Online the report is posted and the share
 * screen downloads the PDF; offline the PDF is drawn on the device (or, with server photos, queued
 * for sending). The state lives in ReportPresenter.
 */
public class LvgBaseReportActivity extends LvgAbstractActivity {

    public static final String SELECT_SCREEN = "SELECT_SCREEN";
    public static final String DRAG_DROP_SCREEN = "DRAG_DROP_SCREEN";
    public static final String TITLE_SCREEN = "TITLE_SCREEN";
    public static final String TYPE_SCREEN = "TYPE_SCREEN";
    public static final String OFFLINE_SCREEN = "OFFLINE_SCREEN";
    public static final String SHARE_SCREEN = "SHARE_SCREEN";
    private static final String EXTRA_TICKET_ID = "ticketIdBundle";
    private static final int MENU_NEXT = 1;
    private static final int REQUEST_CAMERA = 1754;
    private ReportPresenter presenter;
    private int ticketId;

    public static void starter(AppCompatActivity activity, int ticketId) {
        Intent intent = new Intent(activity, LvgBaseReportActivity.class);
        intent.putExtra(EXTRA_TICKET_ID, ticketId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id is -1.
        ticketId = getIntent().getIntExtra(EXTRA_TICKET_ID, -1);
        // Only a fresh start resets the shared presenter. After recreation it keeps the screen,
        // selection and settings already built, and the fragment manager restores the current
        // fragment.
        if (savedInstanceState == null) {
            ReportPresenter.clear();
        }
        presenter = ReportPresenter.getInstance();
        // Set on every creation so the presenter refers to the current instance. onDestroy clears
        // it only when the builder finishes.
        presenter.setActivity(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View content = getLayoutInflater().inflate(R.layout.activity_base_report, root, false);
        // Height 0 with weight 1 lets the content fill all the space below the toolbar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // The toolbar becomes the action bar, so the title and the next action below appear on it.
        setSupportActionBar(toolbar);
        setTitle(R.string.sdk2_report);
        ((CustomAlertView) findViewById(R.id.customAlertView)).dismiss();

        // Claim id, offline mode and the settings request happen once per builder. A rotation
        // keeps them in the presenter.
        if (savedInstanceState == null) {
            presenter.setClaimId(ticketId);
            // Offline mode is decided once, at start. Later connectivity changes do not switch it.
            presenter.isOfflineReport = !CommonUtils.isHasInternetConnection();
            showSpinner(true);
            getNet().getReportSettings(new NetMetaData(ReqId.GET_REPORT_SETTINGS, hashCode), ticketId);
        }
    }

    @Override
    protected void onNewStickyNetEvent(NetEvent event) {
        // The settings reply builds the photo list. The select screen appears only if there is at
        // least one photo.
        if (event.getMetaData().getRequestId() == ReqId.GET_REPORT_SETTINGS) {
            showSpinner(false);
            presenter.reportSettings = (ReportModel.Settings) event.getPayload();
            presenter.preparePhotoList();
            if (presenter.claimsPhotoList != null && !presenter.claimsPhotoList.isEmpty()) {
                showFragment(SELECT_SCREEN);
            }
        }
    }

    public void showSpinner(boolean show) {
        if (show) {
            showSpinnerDialog();
        } else {
            dismissSpinnerDialog();
        }
    }

    /**
     * Shows one screen of the builder. A name not listed below falls back to the select screen, so
     * currentScreen always holds one of the six names.
     */
    public void showFragment(String screen) {
        Fragment fragment;
        switch (screen) {
            case DRAG_DROP_SCREEN:
                fragment = new ReportDragDropScreen();
                break;
            case TITLE_SCREEN:
                fragment = new ReportTitleScreen();
                break;
            case TYPE_SCREEN:
                fragment = new ReportTypeScreen();
                break;
            case OFFLINE_SCREEN:
                fragment = new ReportOfflineScreen();
                break;
            case SHARE_SCREEN:
                fragment = new ReportShareScreen();
                break;
            default:
                screen = SELECT_SCREEN;
                fragment = new ReportSelectPhotoScreen();
                break;
        }
        // Set before the menu is rebuilt, because onCreateOptionsMenu and onNext read it.
        presenter.currentScreen = screen;
        // The screen name is the fragment tag, which generate() uses to find the type screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.reportFragmentContainer, fragment, screen).commit();
        // The share screen keeps the current title. The page title needs the photo list and the
        // claim to exist.
        if (!SHARE_SCREEN.equals(screen) && presenter.claimsPhotoList != null && Claims.getClaimById(presenter.getClaimId()) != null) {
            setTitle(presenter.getPageTitle());
        }
        updateUI();
    }

    /**
     * Refreshes the action bar: the next (or generate) action, enabled once photos are selected.
     */
    public void updateUI() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // There is no action before the first screen is chosen, nor on the share and offline
        // screens. On the type screen the action generates the report.
        String screen = presenter.currentScreen;
        if (screen != null && !SHARE_SCREEN.equals(screen) && !OFFLINE_SCREEN.equals(screen)) {
            MenuItem next = menu.add(Menu.NONE, MENU_NEXT, Menu.NONE,
                    TYPE_SCREEN.equals(screen) ? R.string.sdk2_report_generate : R.string.sdk2_report_next);
            next.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Every screen needs at least one selected photo to go on.
            next.setEnabled(presenter.getSelectedPhotoCount() > 0);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_NEXT) {
            // Hidden first so the keyboard does not stay open over the next screen.
            KeyboardUtils.hideKeyboard(this);
            onNext();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onNext() {
        // The menu exists only on these four screens, so no other value reaches this switch.
        switch (presenter.currentScreen) {
            case SELECT_SCREEN:
                // The selection is taken over before leaving. With sorting disabled the order
                // screen is skipped.
                presenter.updateSortedPhotos();
                showFragment(presenter.getReportSettings().isSortingDisabled() ? TITLE_SCREEN : DRAG_DROP_SCREEN);
                break;
            case DRAG_DROP_SCREEN:
                showFragment(TITLE_SCREEN);
                break;
            case TITLE_SCREEN:
                showFragment(TYPE_SCREEN);
                break;
            case TYPE_SCREEN:
                generate();
                break;
        }
    }

    private void generate() {
        // Found by the tag set in showFragment. If it is absent, instanceof is false and the
        // required-field check is skipped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TYPE_SCREEN);
        // A type and its answers must exist before anything is generated.
        if (TextUtils.isEmpty(presenter.selectedTypeName) || presenter.answersAdapter == null) {
            LvgDialogs.showErrorAlert(this, "report_type", getString(R.string.alert), getString(R.string.sdk2_report_choose_type), null);
            return;
        }
        // A required-field error from the type screen stops generation.
        if (fragment instanceof ReportTypeScreen && ((ReportTypeScreen) fragment).isRequiredFieldError()) {
            return;
        }
        if (presenter.isOfflineReport) {
            showSpinner(true);
            showFragment(OFFLINE_SCREEN);
        } else {
            showSpinner(true);
            // The online result arrives in afterPostReport.
            presenter.postReportToServer(getNet());
        }
    }

    public void afterPostReport(ReportModel.ReportResult reportResult) {
        // Stored before the share screen is shown.
        presenter.reportResult = reportResult;
        showSpinner(false);
        showFragment(SHARE_SCREEN);
    }

    /**
     * There are no photos: offers the offline camera, otherwise the builder closes.
     */
    public void showNoContentAlert() {
        LvgDialogs.showErrorAlert(this, "report_no_content", getString(R.string.alert), getString(R.string.sdk2_report_no_content),
                R.string.OK, R.string.cancel, new LvgDialogs.OnOkAndCancel() {
                    @Override
                    public void ok() {
                        // The spinner stays up until the camera result reaches onActivityResult.
                        showSpinner(true);
                        presenter.startOfflineCamera();
                    }

                    @Override
                    public void cancel() {
                        finish();
                    }
                });
    }

    /**
     * The report was queued for sending; the builder closes after the message.
     */
    public void showSendingAlert(String message) {
        showSpinner(false);
        LvgDialogs.showErrorAlert(this, "report_sending", "", message, this::finish);
    }

    /**
     * After the share screen's error alert: a lost report closes the builder, otherwise the type
     * screen is shown again to retry.
     */
    public void onServerError(boolean isFinish) {
        if (isFinish) {
            finish();
        } else {
            showFragment(TYPE_SCREEN);
        }
    }

    @Override
    public void processErrorAfterMessage(EventAlert event) {
        showSpinner(false);
        // The event's own message is used if present. Otherwise connection errors get the
        // no-network text and other errors an empty text.
        String message = event.message != null ? event.message
                : (EventAlert.ErrorType.CONNECTION == event.errorType ? getString(R.string.error_no_network) : "");
        LvgDialogs.showErrorAlert(this, "report_error", event.title == null ? "" : event.title, message, () -> {
            // without settings there is nothing to build
            if (presenter.reportSettings == null) finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the camera the photo list is rebuilt. If it is still empty, no screen is shown.
        if (requestCode == REQUEST_CAMERA) {
            showSpinner(false);
            presenter.preparePhotoList();
            if (presenter.claimsPhotoList != null && !presenter.claimsPhotoList.isEmpty()) {
                showFragment(SELECT_SCREEN);
            }
        }
    }

    /**
     * Delivered on the main thread, so the menu can be rebuilt directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReportUpdate(EventReportUpdate event) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportAdapterTouch(ReportAdapterTouchEvent event) {
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Back walks the screens in reverse order of onNext. From the select, offline and share
     * screens it leaves the builder.
     */
    @Override
    public void onBackPressed() {
        String screen = presenter.currentScreen;
        if (TITLE_SCREEN.equals(screen)) {
            // The title screen is reached only after the settings were loaded.
            showFragment(presenter.getReportSettings().isSortingDisabled() ? SELECT_SCREEN : DRAG_DROP_SCREEN);
        } else if (DRAG_DROP_SCREEN.equals(screen)) {
            showFragment(SELECT_SCREEN);
        } else if (TYPE_SCREEN.equals(screen)) {
            showFragment(TITLE_SCREEN);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Only a builder that is leaving for good drops the presenter. A rotation keeps it for the
        // new instance.
        if (isFinishing()) {
            presenter.setActivity(null);
            ReportPresenter.clear();
        }
        super.onDestroy();
    }
}
