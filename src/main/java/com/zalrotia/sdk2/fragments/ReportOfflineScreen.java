/*
 * Builds an offline PDF report for the presenter's current claim. When the view is created, the
 * presenter first tags upload files. Then a PdfModel is filled from the local claim, the server
 * settings, the report settings and the presenter's adapters. If a selected photo is not local,
 * the presenter's offline sync task runs. Otherwise the PDF is rendered in the background, and its
 * path is passed to presenter.offlinePdfIsCreated. mModel must be set before drawPdf runs, because
 * rendering reads it.
 */
package com.zalrotia.sdk2.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.zalrotia.sdk.async.LvgAsyncTask;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;
import com.zalrotia.sdk2.pdf.PdfModel;
import com.zalrotia.sdk2.pdf.PdfRender;

import java.io.File;

import restmodule.models.LvgSettings;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.photos.Photo;
import restmodule.net.Rest;

public class ReportOfflineScreen extends Fragment {
    private static final String TAG = ReportOfflineScreen.class.getSimpleName();
    private final ReportPresenter presenter = ReportPresenter.getInstance();
    private PdfModel mModel;

    private File createPdfFile() throws Exception {
        // Runs inside the LvgAsyncTask and renders whatever mModel holds at that moment.
        PdfRender render = new PdfRender(mModel);
        return render.drawPdfWithDecor();
    }

    private PdfModel fillPdfModel() {
        Claims ticket = Claims.getClaimById(presenter.getClaimId());
        LvgSettings settings = CommonSingleton.getInstance().getServerSetting();
        // When no claim matches the presenter's id, a new empty Claims is used so the rest of the
        // method can still call its getters.
        if (ticket == null) {
            ticket = new Claims();
        }
        PdfModel.Builder builder = new PdfModel.Builder();
        String firstName = ticket.getFirstName();
        String lastName = ticket.getLastName();
        // The names are joined with plain string concatenation, so a null part appears as "null".
        builder.setReportTitle(firstName + " " + lastName);
        builder.setAddress(ticket.getFullAddress());
        String policy = ticket.getAccountUid();
        // An empty or null policy becomes a single space.
        builder.setPolicy(TextUtils.isEmpty(policy)? " " : policy);
        String reference = ticket.getReferenceUID();
        String referenceLabel;
        // Without a reference UID, the reference becomes "Offline" for a local claim and the
        // ticket id otherwise, and the label becomes the ticket label plus " #". For example,
        // label "Ticket" and id 42 give "Ticket #" and "42".
        if (TextUtils.isEmpty(reference)) {
            if (ticket.isLocal()) {
                reference = "Offline";
            } else {
                reference = String.valueOf(ticket.getTicketId());
            }
            referenceLabel = settings.getTicketLabel() + " #";
        } else {
            referenceLabel = settings.getReferenceUIDLabel();
        }
        builder.setReferenceLabel(referenceLabel);
        builder.setReference(reference);
        builder.setReportType(presenter.selectedTypeName);
        builder.setPreparedTime(System.currentTimeMillis());
        if (ticket.getUser() != null) {
            firstName = ticket.getUser().getFirstName();
            lastName = ticket.getUser().getLastName();

            // The claim user's own names are used unless both are empty. In that case the
            // profile's names replace them, if a profile exists.
            if(TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                UserProfile profile = ticket.getUser().getUserProfile();
                if(profile != null) {
                    firstName = profile.getFirstName();
                    lastName = profile.getLastName();
                }
            }

            builder.setUserName(firstName + " " + lastName);
            builder.setUserEmail(ticket.getUser().getEmail());
            if (ticket.getUser().getUserProfile() != null) {
                builder.setUserPhone(ticket.getUser().getUserProfile().getPhone());
            }
        }

        builder.setCustomTicketLabel(CommonSingleton.getInstance().getServerSetting().getTicketLabel());
        // Local claims get no link. For id 42, endpoint "base" gives "base/tickets/42", "base/"
        // gives "base/tickets/42", and an empty endpoint gives "/tickets/42".
        if (!ticket.isLocal()) {
            String endPoint = Rest.getEndPoint();
            if (TextUtils.isEmpty(endPoint)) {
                endPoint = "";
            }
            endPoint = endPoint + (endPoint.endsWith("/") ? "tickets/" : "/tickets/") + ticket.getTicketId();
            builder.setTicketLink(endPoint);
        }

        // With tenant details enabled, the tenant name comes from the server settings and the
        // phone is always empty.
        if (presenter.getReportSettings().isTenantDetailsEnabled()) {
            String tenantName = CommonSingleton.getInstance().getServerSetting().getTenantName();
            builder.setTenantName(tenantName);
            builder.setTenantPhone("");
        }
        String logoPath = presenter.reportSettings.getReportLogoUrl();
        // Width and height are set only together with a non-empty logo path.
        if (!TextUtils.isEmpty(logoPath)) {
            builder.setTenantLogoPath(logoPath);
            builder.setTenantLogoWidth(presenter.reportSettings.getLogoWidth());
            builder.setTenantLogoHeight(presenter.reportSettings.getLogoHeight());
        }
        builder.setPoweredText("Generated by Acmevue");

        // Photos and questionnaire data are added only when the presenter's adapters exist.
        // reportPhotoData is always passed as it is.
        if (presenter.titleAdapter != null) {
            builder.setPhotos(presenter.titleAdapter.getItems());
        }
        builder.setReportPhotoData(presenter.reportPhotoData);
        if (presenter.answersAdapter != null) {
            builder.setQuestionnaireUnits(presenter.answersAdapter.getOnlyVisibleUnits());
            builder.setAnswersPreparedForServer(presenter.answersAdapter.prepareAnswersForServer());
        }
        builder.setAccountUidLabel(settings.getAccountUIDLabel());
        return builder.build();
    }

    private void onOfflinePdfCreated(File pdf) {
        presenter.offlinePdfIsCreated(pdf.getPath());
    }

    private boolean hasRemoteData() {
        // Returns true at the first selected pair (flag true) whose photo is non-null and not
        // local. Empty selections give false.
        for (Pair<Photo, Boolean> pair : presenter.selectedPhotos) {
            if (pair.second != null && pair.second) {
                if (pair.first != null && !pair.first.isLocal()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void makeSyncTask() {
        presenter.makeOfflineSyncTask();
    }

    public void drawPdf() {
        Log.d(TAG, "drawPdf");
        // createPdfFile runs as the task's work, and its File is handed to onOfflinePdfCreated.
        LvgAsyncTask<File> asyncTask = new LvgAsyncTask<>(this::createPdfFile, this::onOfflinePdfCreated);
        asyncTask.execute();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_report, container, false);
        Log.d(TAG, "onCreateView()");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tagging runs before the model is filled and before the sync-or-draw choice.
        presenter.addTagsToUploadFiles();
        mModel = fillPdfModel();
        // When remote photos are present, only the presenter's sync task runs, and no PDF is drawn
        // here.
        if (hasRemoteData()) {
            makeSyncTask();
        } else {
            drawPdf();
        }
    }
}
