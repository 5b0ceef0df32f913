package com.zalrotia.sdk2.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.FCM;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.LvgBackupActivity;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.services.Events.EventUploadComplete;
import com.zalrotia.sdk.services.Events.EventUploadInfo;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartAuthActivity;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;
import com.zalrotia.sdk2.activities.starters.StartClaimsActivity;
import com.zalrotia.sdk2.adapters.AttachmentsAdapter;
import com.zalrotia.sdk2.adapters.PhotosAdapter;
import com.zalrotia.sdk2.adapters.VideosAdapter;
import com.zalrotia.sdk2.dialog.ClaimContactDialog;
import com.zalrotia.sdk2.dialog.GetDocumentDialog;
import com.zalrotia.sdk2.dialog.LoadDocumentDialog;
import com.zalrotia.sdk2.model.RefCodeModel;
import com.zalrotia.sdk2.model.VideoDemonstration;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;
import com.zalrotia.sdk2.starters.Sdk3CameraStarter;
import com.zalrotia.sdk2.utils.ClaimSingleton;
import com.zalrotia.sdk2.utils.ClaimStatus;
import com.zalrotia.sdk2.views.SelfServiceMainActivityScreenView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.deeplink.AutoCheckInObject;
import restmodule.deeplink.BaseDeepLink;
import restmodule.models.BaseModel;
import restmodule.models.LvgSettings;
import restmodule.models.NetMetaData;
import restmodule.models.Session;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.Contact;
import restmodule.models.ticket.Ticket;
import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.attachment.Attachment;
import restmodule.models.ticket.photos.Photo;
import restmodule.models.ticket.video.Video;

/**
 * The customer's claim (Focus UI): details from GET /api/tickets/{id}/details (cached claim first),
 * customer and contact, photos, videos and documents, notes count, upload progress, and the
 * capture flow (live, photo, voip or disabled). Its menus add content (camera, gallery, documents),
 * reach the contact (call, email) and the notes.
 */
public class SelfServiceMainActivity extends LvgAbstractActivity
        implements SelfServiceMainActivityScreenView.ViewCallback, GetDocumentDialog.OnDocumentActionListener {

    private static final int REQUEST_STREAM = 300;
    private static final int REQUEST_CAMERA = 1754;
    private SelfServiceMainActivityScreenView screenView;
    private int ticketId;
    private String checkInCode;
    private Claims claim;
    private TicketDetailed ticketDetailed;
    private LvgSettings settings;
    /**
     * Empty until the details are known. onRecordLiveClicked sends any value other than "live" or
     * "voip" to the offline camera.
     */
    private String flow = "";
    /**
     * The adapters are created once and refilled through replace.
     */
    private final PhotosAdapter photosAdapter = new PhotosAdapter();
    private final VideosAdapter videosAdapter = new VideosAdapter();
    private final AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_service_main);

        // Started without extras (VOIPReturn) the screen shows the selected claim.
        ticketId = getIntent().getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID, -1);
        // -1 means no id in the extras. The selected claim is used when there is one; otherwise
        // the id stays -1.
        if (ticketId == -1 && Claims.getSelectCurrentTicketId() != null) {
            ticketId = Claims.getSelectCurrentTicketId().intValue();
        }
        // Stored as the selected claim, so a later start without extras shows this same claim.
        Claims.setSelectCurrentTicketId(ticketId);
        BaseDeepLink link = (BaseDeepLink) getIntent().getSerializableExtra(StartClaimDetailActivity.EXTRA_DEEP_LINK);
        // Only a check-in link gives a code. The code is sent with every details request of this
        // screen.
        if (link != null && link.isAction(BaseDeepLink.ACTION_CHECKIN)) {
            checkInCode = link.createObject(AutoCheckInObject.class).getCode();
        }

        screenView = new SelfServiceMainActivityScreenView(findViewById(android.R.id.content), this);
        if (savedInstanceState == null) {
            // the stored values belong to the claim shown before
            screenView.clearStoredValues();
        }
        // Registered as an observer so the screen view gets its lifecycle events.
        getLifecycle().addObserver(screenView);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The screen view binds its views on ON_CREATE, after onCreate.
        screenView.setScanButtonListener(v -> startCamera());
        screenView.setGalleryButtonListener(v -> LvgFileGalleryActivity.starter(this, ticketId, LvgFileGalleryActivity.CONTENT_MEDIA, null));
        screenView.setAttachmentButtonListener(v -> new GetDocumentDialog(this, null, this).show());
        screenView.setEmailButtonListener(v -> sendEmail());
        screenView.setPhoneButtonListener(v -> callContact());
        screenView.setNoteButtonListener(v -> SelfServiceNotesActivity.starter(this, ticketId));
        screenView.setOfflineButtonListener(v -> startCamera());
        screenView.setOnMapClickListener(v -> openMap());
        screenView.setPlusButtonPicturesListener(v -> LvgFileGalleryActivity.starter(this, ticketId, LvgFileGalleryActivity.CONTENT_IMAGE, null));
        screenView.setPlusButtonVideoListener(v -> LvgFileGalleryActivity.starter(this, ticketId, LvgFileGalleryActivity.CONTENT_VIDEO, null));
        screenView.setPlusButtonAttachment(v -> new GetDocumentDialog(this, null, this).show());
        screenView.setProgressListener(v -> startActivity(new Intent(this, LvgUploadStatusActivity.class)));
        screenView.setBackUpClickListener(v -> LvgBackupActivity.start(this, true));
        findViewById(R.id.reportButton).setOnClickListener(v -> LvgBaseReportActivity.starter(this, ticketId));
        findViewById(R.id.shareButton).setOnClickListener(v -> LvgShareActivity.starter(this, ticketId));
        // Set here and again in fillContent after each refill.
        screenView.setPhotoAdapter(photosAdapter, this::onPhotoClicked);
        screenView.setVideoAdapter(videosAdapter, this::onVideoClicked);
        screenView.setAttachmentAdapter(attachmentsAdapter, this::onAttachmentClicked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so a return from the camera, gallery or notes shows the new
        // state.
        loadDetails();
    }

    private void loadDetails() {
        claim = Claims.getClaimById(ticketId);
        // The cached JSON is used only while no details are shown. After that, the shown details
        // stay until the server answers.
        if (ticketDetailed == null && claim != null && claim.getJson() != null) {
            TicketDetailed cached = TicketDetailed.parseTicketFromJson(claim.getJson());
            if (cached != null) {
                fill(cached);
            }
        }
        // The session stored with the claim comes before the global one.
        Session session = claim != null && claim.getSession() != null ? claim.getSession().toSession() : SessionPrefs.getSession();
        if (session == null) {
            StartAuthActivity.run(this);
            finish();
            return;
        }
        // The spinner is shown only when there is nothing to show. With cached details the request
        // runs without it.
        if (ticketDetailed == null) {
            showSpinnerDialog();
        }
        getNet().getSelfServiceTicketDetails(new NetMetaData(ReqId.GET_SELF_SERVICE_TICKET_DETAILS, hashCode), session, ticketId, checkInCode);
        // These settings are requested for this ticket, and when they arrive they take precedence
        // over the global settings in updateBySettings.
        getNet().getSettings(new NetMetaData(ReqId.GET_SETTINGS, hashCode), "ticket", ticketId);
    }

    @Override
    protected void onNewStickyNetEvent(NetEvent event) {
        switch (event.getMetaData().getRequestId()) {
            case ReqId.GET_SELF_SERVICE_TICKET_DETAILS:
                dismissSpinnerDialog();
                // Any other payload leaves the screen as it is, but the spinner is still
                // dismissed.
                if (event.getPayload() instanceof TicketDetailed) {
                    fill((TicketDetailed) event.getPayload());
                }
                break;
            case ReqId.GET_SETTINGS:
                if (event.getPayload() instanceof LvgSettings) {
                    settings = (LvgSettings) event.getPayload();
                    updateBySettings();
                }
                break;
        }
    }

    private void fill(TicketDetailed ticket) {
        // Set before fillContent and updateBySettings, which both read it.
        ticketDetailed = ticket;
        // Shared with other screens; the notes screen takes the customer from it.
        ClaimSingleton.getInstance().setClaim(ticket);
        claim = Claims.getClaimById(ticketId);

        screenView.setTitle(TextFormatterUtils.ticketName(ticket));
        screenView.fillCustomer(TextFormatterUtils.customerName(ticket, ""), ticket.getFullAddress());
        screenView.fillContact(ticket.getOwner());
        screenView.setNotesCount(ticket.getNotes() == null ? 0 : ticket.getNotes().size());
        // Opened through a check-in link: calls to its ref code ring on this device.
        if (ticket.getRefCodeObject() != null) {
            // The ref code object is converted through a Gson JSON tree, so an object of any type
            // with matching fields maps onto RefCodeModel.
            RefCodeModel refCode = BaseModel.getGson().fromJson(BaseModel.getGson().toJsonTree(ticket.getRefCodeObject()), RefCodeModel.class);
            // Runs on every fill, including the cached fill and each resume.
            VoipController.checkIn(refCode.getRefCode(), refCode.getTicketId());
        }
        fillContent();
        updateBySettings();
    }

    /**
     * Server content with the files of this claim still waiting for upload.
     */
    private void fillContent() {
        photosAdapter.replace(Photo.getCurrentClaimDetailsPhotoCollection(ticketId, true));

        List<Video> videos = new ArrayList<>();
        List<Attachment> documents = new ArrayList<>();
        // Videos come in this order: server videos, then video attachments, then pending uploads.
        // This order carries into each group below.
        if (ticketDetailed.getVideos() != null) {
            videos.addAll(ticketDetailed.getVideos());
        }
        if (ticketDetailed.getAttachments() != null) {
            for (Attachment attachment : ticketDetailed.getAttachments()) {
                // Video attachments join the videos. Photo and audio attachments are left out
                // here. Everything else, including a null type, becomes a document.
                String type = attachment.getContent() == null ? null : attachment.getContent().getContentType();
                if (Attachment.TYPE_VIDEO.equals(type)) {
                    videos.add(Video.createVideoFromAttachment(attachment));
                } else if (!Attachment.TYPE_PHOTO.equals(type) && !Attachment.TYPE_AUDIO.equals(type)) {
                    documents.add(attachment);
                }
            }
        }
        for (UploadFiles file : UploadFiles.getClaimVideo(ticketId)) {
            videos.add(Video.createVideoFromUploadFile(file));
        }
        for (UploadFiles file : UploadFiles.getClaimAttachments(ticketId)) {
            // Pending attachments of any other type are not listed.
            if (Attachment.TYPE_VIDEO.equals(file.getAttachmentType())) {
                videos.add(Video.createVideoFromUploadFile(file));
            } else if (Attachment.TYPE_GENERIC.equalsIgnoreCase(file.getAttachmentType())) {
                documents.add(Attachment.createAttachmentFromUploadFile(file));
            }
        }
        // a recording made of several videos is one item; a video of no demonstration (0) is one alone
        Map<Object, List<Video>> byDemonstration = new LinkedHashMap<>();
        for (Video video : videos) {
            // The LinkedHashMap keeps first-seen order. For example, ids 5, 7, 5 give two items,
            // [5, 5] and [7], before sorting.
            Object key = video.getNonNullDemonstrationId() == 0 ? video : video.getNonNullDemonstrationId();
            if (!byDemonstration.containsKey(key)) {
                byDemonstration.put(key, new ArrayList<>());
            }
            byDemonstration.get(key).add(video);
        }
        List<VideoDemonstration> demonstrations = new ArrayList<>();
        for (Map.Entry<Object, List<Video>> entry : byDemonstration.entrySet()) {
            // Every video in a group has the same id, so the first one gives it.
            demonstrations.add(new VideoDemonstration(entry.getValue().get(0).getNonNullDemonstrationId(), entry.getValue()));
        }
        videosAdapter.replace(VideoDemonstration.sortByContentCreatedAt(demonstrations));
        // The ticket's document list and the adapter hold the same list in the same order. The PDF
        // viewer and the document dialog take an adapter position and use it to index this list.
        ticketDetailed.setDocumentAttachmentsCollection(documents);
        attachmentsAdapter.replace(documents);

        screenView.setPhotoAdapter(photosAdapter, this::onPhotoClicked);
        screenView.setVideoAdapter(videosAdapter, this::onVideoClicked);
        screenView.setAttachmentAdapter(attachmentsAdapter, this::onAttachmentClicked);
        screenView.setAdaptersToStartPosition();
    }

    private void updateBySettings() {
        // The settings for this ticket if they have arrived, otherwise the global ones.
        LvgSettings lvgSettings = settings != null ? settings : CommonSingleton.getInstance().getServerSetting();
        screenView.updateViewBySettings(CommonSingleton.getInstance().getLvgConf(), lvgSettings, claim);
        // The flow and the review block wait for the details, because getFlow reads
        // ticketDetailed.
        if (ticketDetailed != null) {
            flow = getFlow(lvgSettings);
            screenView.updateViewByFlow(flow, v -> onRecordLiveClicked());
            screenView.setReviewBlockAsEnabled(photosAdapter.getItemCount() + videosAdapter.getItemCount()
                    + attachmentsAdapter.getItemCount() > 0);
        }
    }

    /**
     * live: stream; voip: call the contact, who can switch to the stream; disabled: no live
     * video, record it; photo: pictures only.
     */
    private String getFlow(LvgSettings lvgSettings) {
        String videoCapture = ticketDetailed.getVideoCapture();
        // Live needs settings with live streaming in self service, and a capture value other than
        // OFFLINE. Null settings never give live.
        boolean isLive = lvgSettings != null && lvgSettings.isLiveStreamInSelfService() && !Ticket.OFFLINE.equals(videoCapture);
        if (isLive) {
            return CommonSingleton.getInstance().getLvgConf().isVOIPEnabled() ? "voip" : "live";
        }
        // ONLINE without live gives "photo". Any other value, including null, gives "disabled".
        return Ticket.ONLINE.equals(videoCapture) ? "photo" : "disabled";
    }

    private void onRecordLiveClicked() {
        switch (flow) {
            case "live":
                startStream();
                break;
            case "voip":
                callContact();
                break;
            default:
                startCamera();
                break;
        }
    }

    private void startStream() {
        // The stream starts only after a Firebase token is obtained. If that fails, an internet
        // alert is shown and nothing starts.
        FCM.getInstance().requestFirebaseToken(new FCM.FirebaseTokenListener() {
            @Override
            public void onSuccess(String token) {
                FCM.registerFirebaseDatabaseByToken(getApplicationContext(), token);
                // Static. It tells the disclaimer which activity to return to.
                LvgBaseDisclaimerActivity.backToActivity = StreamActivityPRO.class;
                StreamActivityConf conf = new StreamActivityConf.Builder()
                        .setStreamSdkType(StreamActivityConf.StreamSdkType.SDK3_STREAM)
                        .setUserProfile(ticketDetailed == null ? null : ticketDetailed.getOwner())
                        .setPictureTag(ClaimStatus.getPictureTagByClaimDetail(ticketDetailed))
                        .build();
                StreamActivityPRO.start(SelfServiceMainActivity.this, REQUEST_STREAM, conf, (long) ticketId, WorkStatus.ONLINE_MODE);
            }

            @Override
            public void onError(Throwable e) {
                LvgDialogs.showErrorAlert(SelfServiceMainActivity.this, "internet_alert", getString(R.string.alert),
                        getString(R.string.internet_connection_required), null);
            }
        });
    }

    /**
     * The offline camera: pictures and recordings are saved to this claim and uploaded later.
     */
    private void startCamera() {
        // The speed test is hidden for the offline camera.
        StreamActivityConf conf = new StreamActivityConf.Builder()
                .setStreamSdkType(StreamActivityConf.StreamSdkType.SDK3_STREAM)
                .setSpeedTestVisibility(View.GONE)
                .build();
        new Sdk3CameraStarter().start(this, REQUEST_CAMERA, conf, (long) ticketId, WorkStatus.OFFLINE_MODE);
    }

    /**
     * A VoIP call to the contact when VoIP is on and there is a connection; otherwise the contact
     * dialog (dial, SMS, email).
     */
    private void callContact() {
        UserProfile owner = ticketDetailed == null ? null : ticketDetailed.getOwner();
        // Without a contact phone, only a toast is shown.
        if (!TicketDetailed.weHaveContactPhone(ticketDetailed)) {
            Toast.makeText(this, R.string.contact_information_is_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        Contact contact = UserProfile.ownerToContact(owner);
        // A VoIP call needs VoIP enabled, a connection and a stored claim. Otherwise the contact
        // dialog opens.
        if (CommonSingleton.getInstance().getLvgConf().isVOIPEnabled() && CommonUtils.isHasInternetConnection() && claim != null) {
            LvgOutgoingCallActivity.start(this, claim, ticketDetailed, owner.getPhone(),
                    TextFormatterUtils.contactDisplayedName(contact), contact.getContactType(), owner);
        } else {
            new ClaimContactDialog(this, getSupportFragmentManager(), contact).show();
        }
    }

    private void sendEmail() {
        if (!TicketDetailed.weHaveContactEmail(ticketDetailed)) {
            Toast.makeText(this, R.string.contact_information_is_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", ticketDetailed.getOwner().getEmail(), null));
        startActivity(Intent.createChooser(intent, ""));
    }

    private void openMap() {
        if (ticketDetailed == null || TextUtils.isEmpty(ticketDetailed.getFullAddress())) {
            return;
        }
        // With "geo:0,0?q=" the map app searches for the address. The address is encoded, so "1
        // Main St" becomes "1%20Main%20St".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(ticketDetailed.getFullAddress())));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_handler_type, Toast.LENGTH_LONG).show();
        }
    }

    private void onPhotoClicked(int position) {
        if (position >= 0 && position < photosAdapter.getItemCount()) {
            LvgSlideshowActivity.starter(this, photosAdapter.getItem(position));
        }
    }

    private void onVideoClicked(int position) {
        if (position >= 0 && position < videosAdapter.getItemCount()) {
            // All videos of the tapped item are passed, so they play one after the other.
            StartVideoViewActivity.starter(this, ticketDetailed, videosAdapter.getItem(position).getList());
        }
    }

    private void onAttachmentClicked(int position) {
        if (position < 0 || position >= attachmentsAdapter.getItemCount()) {
            return;
        }
        if (attachmentsAdapter.getItem(position).isPdfAttachment()) {
            // The adapter position is passed on and indexes the ticket's document list set in
            // fillContent.
            LvgPdfViewActivity.starter(this, claim, ticketDetailed, position);
        } else {
            new LoadDocumentDialog(this, claim, ticketDetailed, position).show();
        }
    }

    @Override
    public void onUploadDocument(GetDocumentDialog dialog, String pictureTag) {
        dialog.dismiss();
        LvgFileGalleryActivity.starter(this, ticketId, LvgFileGalleryActivity.CONTENT_DOCUMENT, pictureTag);
    }

    @Override
    public void onTakePhotoDocument(GetDocumentDialog dialog, String pictureTag) {
        dialog.dismiss();
        startCamera();
    }

    @Override
    public void onClose(GetDocumentDialog dialog, String pictureTag) {
        dialog.dismiss();
    }

    @Override
    public void onViewBackPressed() {
        StartClaimsActivity.start(this, false);
    }

    @Override
    public void onBackPressed() {
        // With more than one self-service claim, back goes to the claims list. Otherwise it is the
        // default back.
        if (Claims.getSelfServiceFlowClaimsCount() > 1) {
            onViewBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadInfo(EventUploadInfo event) {
        // For example, with 4 files, 1 uploaded and the current file at 50, the label is (100 +
        // 50) / 4 = 37, using integer division.
        int filesLeft = event.totalFilesCountCurrentTicket - event.totalUploadedFilesCountInCurrentTicket;
        if (filesLeft > 0) {
            // the label tells the part of the claim's files uploaded, the bar the current file
            screenView.enableProgress((event.totalUploadedFilesCountInCurrentTicket * 100 + event.currentUploadFileProgress)
                    / event.totalFilesCountCurrentTicket);
            screenView.setProgress(event.currentUploadFileProgress);
        } else {
            screenView.disableProgress();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadComplete(EventUploadComplete event) {
        // The list is refilled from the current details and the pending files.
        screenView.disableProgress();
        if (ticketDetailed != null) {
            fillContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUI(EventUpdateUI event) {
        // new files were saved for upload
        if (event.element == EventUpdateUI.UI.FILE_SAVE_STOPPED && ticketDetailed != null) {
            fillContent();
        }
    }
}
