/*
 * Shows a generated report as a PDF and lets the user share it or close the report. On resume it
 * checks the shared presenter for a report result every 500 ms, and after 61 empty checks it shows
 * a server error. Once a result exists it shows the cached PDF path, or asks ReportDownloadHelper
 * for the report by result id, which answers through pdfReady or showAlert. A STATUS_WAITING
 * answer restarts the check after two seconds, up to a limit, and then turns into an error alert.
 * The pending handler and dialogs are cleared on pause.
 */
package com.zalrotia.sdk2.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.view.CustomAlertView;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgBaseReportActivity;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;
import com.zalrotia.sdk2.helpers.ReportDownloadHelper;

import java.io.File;

public class ReportShareScreen extends Fragment implements ReportDownloadHelper.ReportCallback {

    /**
     * Because the check is awaitingAttempts <= 5, six waiting retries run (counter 0 to 5) before
     * the seventh STATUS_WAITING falls through to the error alert; this class never resets the
     * counter.
     */
    private static final int MAX_REPEAT_ATTEMPTS = 5;
    private static final String TAG = ReportShareScreen.class.getSimpleName();
    /**
     * Delay in milliseconds before checking again after a STATUS_WAITING answer.
     */
    private static final int REPEAT_DELAY = 2000;
    private PDFView pdfView;
    private CustomAlertView customAlertView;
    private DialogFragment alertDialog;
    private Handler repeatHandler;
    /**
     * Counts the 500 ms checks for a report result; it is reset only when the view is created.
     */
    int reportResultAttempt = 0;
    int awaitingAttempts = 0;
    /**
     * Set to true for waiting and download errors, then passed to onServerError when the user
     * confirms the alert.
     */
    boolean isFinish = false;
    private ReportPresenter mPresenter;

    private void onErrorAlertConfirmed(View view){
        customAlertView.dismiss();
        getReportActivity().onServerError(isFinish);
    }

    @NonNull
    private ReportPresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = ReportPresenter.getInstance();
        }
        return mPresenter;
    }

    private LvgBaseReportActivity getReportActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // The cast assumes the host is an LvgBaseReportActivity; any other host raises
        // ClassCastException.
        return (LvgBaseReportActivity) activity;
    }

    private void loadPdfFile(String path) {
        if (path != null) {
            // The onError handler opens the file in an external viewer, but only while the
            // activity is resumed.
            pdfView.fromFile(new File(path))
                   .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(getContext()))
                    .onError(error -> {
                        // Fall back to an external viewer when the PDF cannot be rendered in place
                        Log.e(TAG, "catch error! " + error.getMessage());
                        LvgBaseReportActivity baseReportActivity = getReportActivity();
                        if (baseReportActivity != null && baseReportActivity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                            openFile(baseReportActivity);
                        }
                    }).load();
        }
    }

    private void onPostResume() {
        // Values 0 to 60 schedule another check, so the 62nd call, with the counter at 61, shows
        // the server error instead.
        if(reportResultAttempt > 60) {
            showAlert("ERROR_SERVER");
            return;
        }

        // Poll until the report result is available
        if (getPresenter().reportResult == null) {
            reportResultAttempt++;
            // Any earlier pending check is dropped first, so only one delayed check is ever
            // queued.
            removeHandlerIfExists();
            repeatHandler = new Handler(Looper.getMainLooper());
            repeatHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReportShareScreen.this.onPostResume();
                }
            }, 500);
            return;
        }

        // The result can exist while the fragment is already detached; nothing is shown then.
        if (getReportActivity() == null) {
            return;
        }

        // A path already held by the presenter skips the download and is shown directly.
        if (getPresenter().pdfFilePath != null){
            showPdf(getPresenter().pdfFilePath);
        } else {
            int resultId = getPresenter().reportResult.resultId;
            // The helper is obtained with this fragment as its ReportCallback, so the outcome
            // comes back through pdfReady or showAlert.
            ReportDownloadHelper.getInstance(this).getCurrentReport(resultId);
        }
    }

    private void openFile(LvgBaseReportActivity activity) {
        if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }

        String pdfFilePath = getPresenter().pdfFilePath;
        // The path is cleared before launching, so the next onPostResume downloads the report
        // again instead of reusing this file.
        getPresenter().pdfFilePath = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(pdfFilePath);

        // The package name is the provider authority, here and when sharing.
        Uri uriDocsFile = FileProvider.getUriForFile(LvgApplication.getContext(), LvgApplication.getContext().getPackageName(), file);
        intent.setDataAndType(uriDocsFile, "application/pdf");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Gives the receiving viewer read access to the content URI built from the FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // The report activity finishes only after the viewer has started; if no app handles
            // PDFs, a toast is shown and the activity stays open.
            activity.startActivity(intent);
            activity.finish();
        } catch(ActivityNotFoundException e) {
            Toast.makeText(getContext(), LvgApplication.getContext().getString(R.string.no_handler_type), Toast.LENGTH_LONG).show();
        }
    }

    private void removeDialogsIfExists() {
        // Errors from dismiss are logged and ignored, and the field is cleared in every case so a
        // later call starts fresh.
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            alertDialog = null;
        }
    }

    private void removeHandlerIfExists() {
        if (repeatHandler!=null){
            // A null token removes every pending runnable on this handler, including a queued
            // onPostResume.
            repeatHandler.removeCallbacksAndMessages(null);
            repeatHandler = null;
        }
    }

    public void menuClose() {
        removeDialogsIfExists();
        LvgBaseReportActivity activity = getReportActivity();
        if (activity == null) {
            return;
        }
        // The dialog is kept in alertDialog so that pause or a later alert can dismiss it; the ok
        // callback leaves the screen open and the cancel callback finishes the activity.
        alertDialog = LvgDialogs.showErrorAlert(activity, "want_to_close", " ",
                getString(R.string.verify_successfully_delivered), R.string.no, R.string.yes,
                new LvgDialogs.OnOkAndCancel() {
                    @Override
                    public void ok() {
                    }

                    @Override
                    public void cancel() {
                        if (getReportActivity() == null) {
                            return;
                        }
                        getReportActivity().finish();
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.report_share_menu_xml, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_screen, container, false);
        // Without this call the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        pdfView = view.findViewById(R.id.pdf_view);
        // The alert view belongs to the activity layout and is found through the presenter;
        // showAlert and showPdf both use it.
        customAlertView = (CustomAlertView) getPresenter().findActivityViewById(R.id.customAlertView);
        // Each new view starts the result checks again from zero.
        reportResultAttempt = 0;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getReportActivity();
        if (activity == null) {
            return super.onOptionsItemSelected(item);
        }
        // Sharing works only once a local PDF path is known; otherwise the item goes to the
        // superclass handler.
        if (item.getItemId() == R.id.menuShare && getPresenter().pdfFilePath != null) {
            Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(getPresenter().pdfFilePath));
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            activity.startActivity(share);
            return true;
        } else if (item.getItemId() == R.id.menuClose) {
            menuClose();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Cancels queued checks and dialogs so no callback reaches a paused screen; the helper is
        // then fetched with null in place of this fragment.
        removeHandlerIfExists();
        removeDialogsIfExists();
        if (getReportActivity() != null)
            getReportActivity().showSpinner(false);
        ReportDownloadHelper.getInstance(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LvgBaseReportActivity activity = getReportActivity();
        if (activity == null) {
            return;
        }
        activity.updateUI();
        activity.setTitle(getPresenter().getShareScreenTitle());
        // The spinner stays visible until showPdf or showAlert hides it.
        activity.showSpinner(true);
        onPostResume();
    }

    @Override
    public void pdfReady(String path) {
        // Results that arrive while the screen is not resumed, or with an empty path, are ignored;
        // onPause has already hidden the spinner.
        if (getReportActivity() != null && getReportActivity().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED && !TextUtils.isEmpty(path)) {
            getReportActivity().showSpinner(false);
            showPdf(path);
        }
    }

    @Override
    public void showAlert(String error) {
        removeDialogsIfExists();
        // Any dialog is removed first, but no alert is shown while the activity is not resumed.
        if (getReportActivity() == null || getReportActivity().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        String title = null;
        String message;
        switch (error) {
            case "STATUS_WAITING":
                // While retries remain, the waiting status only schedules a new check and shows no
                // alert.
                if (awaitingAttempts<=MAX_REPEAT_ATTEMPTS){
                    awaitingAttempts++;
                    removeHandlerIfExists();
                    repeatHandler = new Handler(Looper.getMainLooper());
                    repeatHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ReportShareScreen.this.onPostResume();
                        }
                    }, REPEAT_DELAY);
                    return;
                }
                // retries exhausted: fall through and report as a waiting error
            case "ERROR_WAITING":
            case "ERROR_DOWNLOAD":
                // The settings message takes priority, and the default generation message is used
                // when it is empty.
                message = mPresenter.getSettingsMessage();
                if (TextUtils.isEmpty(message)) {
                    message = mPresenter.getDefaultGenerationMessage();
                }

                // Only true when control fell through from the exhausted STATUS_WAITING case,
                // which then records the result as ERROR_WAITING in the helper.
                if(error.equals("STATUS_WAITING")) {
                    ReportDownloadHelper.getInstance(null).setForceError(getPresenter().reportResult.resultId, "ERROR_WAITING");
                }

                isFinish = true;

                break;
            case "ERROR_CONNECTION":
                message = getString(R.string.report_internet_alert);
                title = getString(R.string.internet_connection_required);
                break;
            case "ERROR_SERVER":
                message = getString(R.string.server_con_unavailable);
                break;
            // Any unknown error code gets the generic internal error message.
            default:
                message = getString(R.string.server_internal_error);
                break;
        }
        getReportActivity().showSpinner(false);

        // The single OK button calls onErrorAlertConfirmed, which dismisses the view and reports
        // isFinish to the activity.
        customAlertView
                .setTitle(title)
                .setMessage(message)
                .setButtonPositive(getString(R.string.OK), view -> {onErrorAlertConfirmed(view);})
                .setButtonsColor(getResources().getColor(R.color.black))
                .show();
    }

    public void showPdf(String path) {
        // Any error alert still on screen is dismissed before the PDF is shown.
        customAlertView.dismiss();
        removeDialogsIfExists();
        LvgBaseReportActivity activity = getReportActivity();
        if (activity == null) {
            return;
        }
        activity.showSpinner(false);
        // Rendering is posted to the UI thread, whichever thread called showPdf.
        activity.runOnUiThread(() -> loadPdfFile(path));
    }
}
