/*
 * Keeps one shared store of report-building state across the report screens: the claim, its
 * photos, the chosen photos with titles, questionnaire types and answers, and report settings.
 * preparePhotoList loads the claim photos. fillPresenterPhotoData and updatePhotoData keep
 * reportPhotoData in step with them. The report is then either posted through Net with
 * postReportToServer, or queued as an email task plus a report task with makeOfflineSyncTask.
 * offlinePdfIsCreated stores a generated PDF as an attachment in the background and moves to the
 * share screen. The activity must be set through setActivity before any UI feedback can appear.
 */
package com.zalrotia.sdk2.controllers.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.async.LvgAsyncTask;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgBaseReportActivity;
import com.zalrotia.sdk2.adapters.ReportAnswersAdapter;
import com.zalrotia.sdk2.adapters.ReportTitleAdapter;
import com.zalrotia.sdk2.helpers.AttachmentHelper;
import com.zalrotia.sdk2.net.Net;
import com.zalrotia.sdk2.starters.Sdk3CameraStarter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import restmodule.models.Email;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.photos.Photo;
import restmodule.models.ticket.report.ReportModel;
import restmodule.net.wrappers.ReportWrapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportPresenter {

    private static final String TAG = ReportPresenter.class.getSimpleName();

    /**
     * Created lazily. clear() drops it, so the next getInstance starts with every field empty.
     */
    private static ReportPresenter instance;

    public static void clear() {
        instance = null;
    }

    public static ReportPresenter getInstance() {
        if (instance == null) {
            instance = new ReportPresenter();
        }
        return instance;
    }

    private int claimId;
    /**
     * Held strongly. The callbacks check it for null, but findActivityViewById uses it directly.
     */
    private LvgBaseReportActivity activity;

    public String currentScreen;
    public boolean isOfflineReport;
    public ReportAnswersAdapter answersAdapter;
    public ReportTitleAdapter titleAdapter;
    public String selectedTypeName;
    public int pdfSystemNameId;
    public String pdfFilePath;
    public ArrayList<ReportWrapper.ReportPhotos> reportPhotoData;
    public List<String> typesNamesList;
    public List<Photo> claimsPhotoList;
    public ReportModel.Settings reportSettings;
    /**
     * Each pair is a photo plus whether it is chosen. A null flag counts as not chosen in
     * getSelectedPhotoCount.
     */
    public ArrayList<Pair<Photo, Boolean>> selectedPhotos;
    public ArrayList<Photo> sortedPhotos;
    public ReportModel.ReportResult reportResult;
    public Map<String, ReportModel.Questionary.Type> typesHashMap;

    private ReportPresenter() {
    }

    /**
     * Works on a copy of the photo data. For each uuid it tries the photo upload file, then the
     * attachment upload file, then PhotoFiles. The first match has its tag replaced by the photo's
     * title.
     */
    public void addTagsToUploadFiles() {
        List<ReportWrapper.ReportPhotos> selectedPhotosIter = new ArrayList<>(getSelectedPhotos());
        for (ReportWrapper.ReportPhotos photo : selectedPhotosIter) {
            String photoTag = photo.getTitle();
            String uuid = photo.getUuidHash();
            UploadFiles uploadFile = UploadFiles.getPhotoFileByHash(uuid);
            if (uploadFile == null) {
                uploadFile = UploadFiles.getAttachmentFileByHash(uuid);
            }
            if (uploadFile != null) {
                uploadFile.replaceTagWithTransaction(photoTag);
            } else {
                PhotoFiles photoFiles = PhotoFiles.getFileByUuid(uuid);
                if (photoFiles != null) {
                    photoFiles.replaceTagWithTransaction(photoTag);
                }
            }
        }
    }

    public void clearSelectScreen() {
        selectedPhotos = null;
        sortedPhotos = null;
        titleAdapter = null;
    }

    /**
     * On the first call, an entry is built per photo with its title. A null title, or one whose
     * cast throws, becomes "". On later calls, only earlier entries whose hash appears in photos
     * are kept, in the order of photos and with their earlier titles, and photos not seen before
     * are not added. Example: earlier [A "x", B "y"] with photos [B, C] gives [B "y"].
     */
    public void fillPresenterPhotoData(ArrayList<Photo> photos) {
        if (reportPhotoData == null) {
            reportPhotoData = new ArrayList<>();
            for (Photo photo : photos) {
                String title = "";

                try {
                    if (photo.getTitle() != null) {
                        title = (String) photo.getTitle();
                    }
                } catch (Exception e) {
                    title = "";
                }

                ReportWrapper.ReportPhotos reportPhoto = new ReportWrapper.ReportPhotos(photo.getUuidHash(),
                        title);
                reportPhotoData.add(reportPhoto);
            }
        } else {
            ArrayList<ReportWrapper.ReportPhotos> presenterPhotos = new ArrayList<>(reportPhotoData);
            reportPhotoData = new ArrayList<>();
            HashMap<String, ReportWrapper.ReportPhotos> presenterPhotoMap = new HashMap<>();

            for (ReportWrapper.ReportPhotos photo : presenterPhotos) {
                presenterPhotoMap.put(photo.getUuidHash(), photo);
            }

            for (Photo photo : photos) {
                if (presenterPhotoMap.containsKey(photo.getUuidHash())) {
                    ReportWrapper.ReportPhotos reportPhoto = presenterPhotoMap.get(photo.getUuidHash());
                    reportPhotoData.add(reportPhoto);
                }
            }
        }
    }

    public View findActivityViewById(int resId) {
        return activity.findViewById(resId);
    }

    /**
     * Walks every unit in adapter order and recomputes its visibility from the adapter options.
     * Hidden units are skipped. Each visible question gets its prepared answer found by unitId, or
     * a new empty one. Null or empty content is stored as "", so every shown question is sent even
     * if unanswered.
     */
    public ArrayList<ReportWrapper.ReportAnswers> getAllUnitsToServerSending() {
        List<ReportModel.Questionary.QuestionnaireUnit> all = answersAdapter.getAll();

        ArrayList<ReportWrapper.ReportAnswers> answers = answersAdapter.prepareAnswersForServer();

        ArrayList<ReportWrapper.ReportAnswers> enumeratedUnits = new ArrayList<>();
        for (ReportModel.Questionary.QuestionnaireUnit unit : all) {
            unit.updateShowing(answersAdapter.options);
            if (!unit.isShowing()) {
                continue;
            }

            unit.isHeading();

            if (unit.isQuestion()) {
                ReportWrapper.ReportAnswers selectedUnitAnswer = ReportWrapper.findAnswerFromUnits(unit.unitId, answers);
                if (selectedUnitAnswer == null) {
                    selectedUnitAnswer = new ReportWrapper.ReportAnswers(unit.unitId, "");
                }
                if (TextUtils.isEmpty(selectedUnitAnswer.content)) {
                    selectedUnitAnswer.content = "";
                }
                enumeratedUnits.add(selectedUnitAnswer);
            }
        }
        return enumeratedUnits;
    }

    /**
     * If the claim is no longer stored under this id, the id is swapped for the one returned by
     * getNewRemoteIdFromRecentlyUpdatedClaim when there is one, and the presenter remembers the
     * new value.
     */
    public int getClaimId() {
        // If the claim is not found, CommonSingleton is asked for a replacement id. A result of -1
        // means none, and the old id is kept.
        if (Claims.getClaimById(claimId) == null) {
            int newRemoteId = CommonSingleton.getInstance().getNewRemoteIdFromRecentlyUpdatedClaim(claimId);
            if (newRemoteId != -1)
                claimId = newRemoteId;
        }
        return claimId;
    }

    /**
     * The email gets a leading space, or " email" is used when there is no user, profile or
     * address. The result fills the report_interrupted string.
     */
    public String getDefaultGenerationMessage() {
        Users currentUser = Users.getCurrentUserLogin();
        UserProfile profile = currentUser == null ? null : currentUser.getUserProfile();
        String currentUserEmail;

        if (profile != null && profile.getEmail() != null) {
            currentUserEmail = " " + profile.getEmail();
        } else {
            currentUserEmail = " email";
        }

        String message = LvgApplication.getContext().getString(R.string.report_interrupted, currentUserEmail);
        return message;
    }

    /**
     * Local claims show "Offline" instead of the id, and more than one photo gives "pictures". A
     * stored claim 42 with 3 photos gives "Claim #42 pictures " followed by the current time in
     * d/M/yyyy h:mm a.
     */
    public String getPageTitle() {
        Claims claim = Claims.getClaimById(getClaimId());
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy h:mm a", Locale.getDefault());
        String claimDetails = claim.isLocal() ? "Offline" : claimId + "";
        String claimString = claimsPhotoList.size() > 1 ? " pictures" : " picture";
        return "Claim #" + claimDetails + claimString + " " + dateFormat.format(new Date());
    }

    @NonNull
    public ReportModel.Settings getReportSettings() {
        // Never returns null. The default Settings object is not stored, so changes made to it are
        // lost.
        return reportSettings == null ? new ReportModel.Settings() : reportSettings;
    }

    public int getSelectedPhotoCount() {
        if (selectedPhotos == null) {
            return 0;
        }

        int counter = 0;
        for (Pair<Photo, Boolean> selectedPhoto : selectedPhotos) {
            if (selectedPhoto.second != null && selectedPhoto.second) {
                counter++;
            }
        }

        return counter;
    }

    /**
     * Returns the stored list itself, so callers that change it change the presenter's data.
     */
    public ArrayList<ReportWrapper.ReportPhotos> getSelectedPhotos() {
        return reportPhotoData;
    }

    public int getSelectedTypeId() {
        return typesHashMap.get(selectedTypeName).typeId;
    }

    /**
     * The message is trimmed and may end up empty. makeOfflineSyncTask treats an empty message
     * like null and falls back to the default.
     */
    public String getSettingsMessage() {
        if (reportSettings != null && reportSettings.getPdfEndMessage() != null) {
            String pdfEndMessage = reportSettings.getPdfEndMessage().trim();
            return pdfEndMessage;
        }

        return null;
    }

    /**
     * For an offline report with a PDF, the parent directory plus "/" is stripped to leave the
     * file name, e.g. "/a/b/report.pdf" gives "report.pdf".
     */
    public String getShareScreenTitle() {
        if (isOfflineReport && pdfFilePath != null) {
            File pdfFile = new File(pdfFilePath);
            String parent = pdfFile.getParent() + "/";
            return pdfFilePath.replace(parent, "");
        }

        return getPageTitle();
    }

    @NonNull
    public List<ReportModel.Questionary.QuestionnaireUnit> getUnitsByTypeName() {
        // Any missing or empty piece gives a new empty list. Otherwise the type's own stored list
        // is returned.
        if (!TextUtils.isEmpty(selectedTypeName) && typesHashMap != null
                && typesHashMap.containsKey(selectedTypeName)
                && typesHashMap.get(selectedTypeName) != null
                && typesHashMap.get(selectedTypeName).units != null
                && typesHashMap.get(selectedTypeName).units.size() > 0) {
            return typesHashMap.get(selectedTypeName).units;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Queues the email first, then the report. The report carries the possibly remapped claim id,
     * the chosen type, the photo data and the answers as they are at this moment.
     */
    public void makeOfflineSyncTask() {
        String emailText = Email.getMailTitle("Offline Report with MIXED Content was created. " + DateUtilities.getCurrentDateTimeAsString());
        String defaultBody = Email.getDefaultBody();
        SyncTasks.addTask(new Email("SUCCESS", emailText, defaultBody));
        SyncTasks.addTask(new ReportWrapper(getClaimId(),
                getSelectedTypeId(),
                getSelectedPhotos(),
                getAllUnitsToServerSending()));
        if (activity != null) {
            String message = getSettingsMessage();
            String defaultMessage = getDefaultGenerationMessage();
            activity.showSendingAlert(TextUtils.isEmpty(message) ? defaultMessage : message);
        }
    }

    /**
     * A non-null path resets reportResult, stores the path and saves the file as an attachment on
     * a background task. The spinner is hidden in either case. The share screen opens only while
     * the activity is resumed.
     */
    public void offlinePdfIsCreated(String pdfFilePath) {
        if (pdfFilePath != null) {
            Log.d(TAG, "pdf created! " + pdfFilePath);
            reportResult = new ReportModel.ReportResult();
            this.pdfFilePath = pdfFilePath;

            new LvgAsyncTask<>(() -> saveOfflineReport(pdfFilePath)).execute();

        } else {
            Log.e(TAG, "pdf non created because error ");
        }

        if (activity != null) {
            activity.showSpinner(false);
            if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                activity.showFragment("SHARE_SCREEN");
            }
        }
    }

    public void postReportToServer(Net net) {
        if (net == null) {
            return;
        }

        // Both outcomes act only while the activity is resumed; otherwise the result is dropped.
        Callback<ReportModel.ReportResult> callback = new Callback<ReportModel.ReportResult>() {
            @Override
            public void failure(RetrofitError error) {
                if (activity != null && Lifecycle.State.RESUMED == activity.getLifecycle().getCurrentState()) {
                    activity.showSpinner(false);
                    LvgDialogs.showErrorAlert(activity, "generate_server_error_alert",
                            null,
                            activity.getString(R.string.failed_to_generate_report),
                            null);
                }
            }

            @Override
            public void success(ReportModel.ReportResult reportResult, Response response) {
                if (activity != null && Lifecycle.State.RESUMED == activity.getLifecycle().getCurrentState()) {
                    activity.afterPostReport(reportResult);
                }
            }
        };
        // All arguments are gathered before the request starts, and getClaimId may replace the
        // stored id here.
        net.postReport(callback, getClaimId(), getSelectedTypeId(), getSelectedPhotos(), getAllUnitsToServerSending());
    }

    public void preparePhotoList() {
        // Reads the claimId field directly, so no remapping happens at this point.
        claimsPhotoList = Photo.getCurrentClaimDetailsPhotoCollection(claimId, isOfflineReport);

        // photos without an id get one derived from their uuid hash
        for (Photo photo : claimsPhotoList) {
            if (photo.getId() == null) {
                photo.setId(photo.getUuidHash().hashCode());
            }
        }

        // The UI is refreshed before the empty-list alert is shown.
        if (activity != null) {
            activity.updateUI();
            if (claimsPhotoList.size() == 0) {
                activity.showNoContentAlert();
            }
        }
    }

    public void setActivity(LvgBaseReportActivity activity) {
        this.activity = activity;
    }

    public void setClaimId(int claimId) {
        this.claimId = claimId;
    }

    /**
     * Every pair whose photo has the same uuid hash is replaced by a pair holding the given photo.
     */
    public void setSelectedPhoto(Photo photo, boolean isSelected) {
        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (selectedPhotos.get(i).first.getUuidHash().equals(photo.getUuidHash())) {
                selectedPhotos.set(i, new Pair<>(photo, isSelected));
            }
        }
    }

    public void startOfflineCamera() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper after 500 ms. launchOfflineCamera then checks whether the
        // activity is resumed at that moment.
        handler.postDelayed(() -> launchOfflineCamera(), 500);
    }

    /**
     * Rebuilds reportPhotoData in three passes. First, entries whose hash matches a claim photo
     * are kept. Next, unmatched entries are looked up in UploadFiles using the hash as a path; a
     * match has its hash replaced by the photo UUID, or the attachment UUID when that is empty,
     * and is kept. Last, claim photos not yet covered are appended with their titles. Entries with
     * an empty hash are dropped.
     */
    public void updatePhotoData() {
        if (reportPhotoData == null || reportPhotoData.size() == 0) {
            return;
        }

        List<String> claimsPhotoHashesList = new ArrayList<>();
        List<ReportWrapper.ReportPhotos> reportData = new ArrayList<>();
        List<ReportWrapper.ReportPhotos> noContentData = new ArrayList<>();
        Map<String, Boolean> dataMap = new HashMap<>();
        for (Photo photo : claimsPhotoList) {
            String currentHash = photo.getUuidHash();
            if (TextUtils.isEmpty(currentHash)) {
                continue;
            }
            claimsPhotoHashesList.add(currentHash);
        }

        for (ReportWrapper.ReportPhotos reportPhoto : reportPhotoData) {
            String reportPhotoHash = reportPhoto.getUuidHash();
            if (TextUtils.isEmpty(reportPhotoHash)) {
                continue;
            }
            if (claimsPhotoHashesList.contains(reportPhotoHash)) {
                reportData.add(reportPhoto);
                dataMap.put(reportPhotoHash, true);
            } else {
                noContentData.add(reportPhoto);
            }
        }

        for (ReportWrapper.ReportPhotos noContentPhoto : noContentData) {
            UploadFiles oldNonContentPhoto = UploadFiles.getUploadFileByPath(noContentPhoto.getUuidHash());
            if (oldNonContentPhoto != null) {
                String currentUuid = TextUtils.isEmpty(oldNonContentPhoto.getPhotoUUID()) ?
                        oldNonContentPhoto.getAttachmentUUID() : oldNonContentPhoto.getPhotoUUID();
                noContentPhoto.setUuidHash(currentUuid);
                dataMap.put(currentUuid, true);
                reportData.add(noContentPhoto);
            }
        }

        for (Photo photo : claimsPhotoList) {
            String currentPhotoHash = photo.getUuidHash();
            if (!dataMap.containsKey(currentPhotoHash)) {
                String claimPhotoTitle = (String) photo.getTitle();
                claimPhotoTitle = claimPhotoTitle == null ? "" : claimPhotoTitle;
                reportData.add(new ReportWrapper.ReportPhotos(currentPhotoHash, claimPhotoTitle));
            }
        }

        reportPhotoData = new ArrayList<>(reportData);
    }

    public void updateSortedPhotos() {
        // The cached order is discarded when its size no longer equals the number of chosen
        // photos.
        if (sortedPhotos != null && getSelectedPhotoCount() != sortedPhotos.size()) {
            sortedPhotos = null;
        }

        // With sorting off, the chosen photos are taken in list order. Otherwise sortedPhotos is
        // left as it is, which may be null.
        if (reportSettings.isSortingDisabled()) {
            ArrayList<Photo> sortedList = new ArrayList<>();
            for (Pair<Photo, Boolean> selectedPhoto : selectedPhotos) {
                if (selectedPhoto.second) {
                    sortedList.add(selectedPhoto.first);
                }
            }
            sortedPhotos = sortedList;
        }
    }

    /**
     * Returns Void so it can run as the LvgAsyncTask callable. It uses the claimId field, not
     * getClaimId.
     */
    private Void saveOfflineReport(String offlinePdfPath) throws Exception {
        AttachmentHelper.saveOfflineReportAsAttachment(claimId, offlinePdfPath);

        return null;
    }

    private void launchOfflineCamera() {
        StreamActivityConf.Builder builder = new StreamActivityConf.Builder();
        builder.setStreamSdkType(StreamActivityConf.StreamSdkType.SDK3_STREAM);
        StreamActivityConf streamActivityConf = builder.setSpeedTestVisibility(View.GONE)
                .setPitchGaugeVisibility(View.VISIBLE).build();

        WorkStatus workStatus = WorkStatus.OFFLINE_MODE;
        // The camera starts, and the spinner is hidden, only if the activity is set and resumed.
        if (activity != null && Lifecycle.State.RESUMED == activity.getLifecycle().getCurrentState()) {
            Sdk3CameraStarter cameraStarter = new Sdk3CameraStarter();
            cameraStarter.start(activity, 1754, streamActivityConf, Claims.getSelectCurrentTicketId(), workStatus);
            activity.showSpinner(false);
        }
    }
}
