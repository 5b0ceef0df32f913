/*
 * Lists the logged-in user's pending uploads, both UploadFiles rows and PhotoFiles snapshots. From
 * the list the user can preview an item, move a file to the front of the upload queue, or start a
 * sync. The adapter is built once in onCreate and filled by update(), which reloads both kinds
 * from the local database. update() runs on creation, on every EventUpdateUI, EventUploadComplete
 * and EventUploadInfo delivered on the main thread, and from the callback of the
 * different-accounts alert. A preview branches on the model's kind and type to open a slideshow, a
 * video player, a PDF viewer, LoadDocumentDialog or the claim detail screen.
 */
package com.zalrotia.sdk2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.Model;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.model.ClaimDetails;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.services.Events.EventSortFiles;
import com.zalrotia.sdk.services.Events.EventUploadComplete;
import com.zalrotia.sdk.services.Events.EventUploadInfo;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgPdfViewActivity;
import com.zalrotia.sdk2.activities.LvgSlideshowActivity;
import com.zalrotia.sdk2.activities.StartVideoViewActivity;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;
import com.zalrotia.sdk2.adapters.LvgUploadFileAdapter;
import com.zalrotia.sdk2.dialog.LoadDocumentDialog;
import com.zalrotia.sdk2.views.LvgDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.attachment.Attachment;
import restmodule.models.ticket.photos.Photo;
import restmodule.models.ticket.video.Video;

public class LvgUploadFilesFragment extends BaseFragment implements LvgUploadFileAdapter.OnUploadFileClickListener {

    public static final String TAG = LvgUploadFilesFragment.class.getName();
    private LvgUploadFileAdapter adapter;

    private void syncUploadFiles(View view) {
        // Starts the upload job right away, with this class name as the tag, and shows a long
        // toast.
        LvgUploadJobService.startImmediately(TAG);
        Toast.makeText(getContext(), getString(R.string.syncing), Toast.LENGTH_LONG).show();
    }

    private void openPhoto(UploadFiles model) {
        // The single upload becomes one Photo, and the slideshow opens with only that photo.
        Photo photo = Photo.createPhotoFromUploadFile(model);
        LvgSlideshowActivity.starter((AppCompatActivity) getActivity(), photo);
    }

    private void openVideo(UploadFiles model) {
        // The upload becomes a one-item video list. The ticket details come from the local claim
        // data for the file's claim id.
        Video video = Video.createVideoFromUploadFile(model);
        List<Video> videos = new ArrayList<>();
        videos.add(video);
        TicketDetailed ticketDetailed = ClaimDetails.fromLocal(model.getClaimId());
        StartVideoViewActivity.starter((AppCompatActivity) getActivity(), ticketDetailed, videos);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a logged-in user (self service) the adapter has no profile.
        Users currentUser = Users.getCurrentUserLogin();
        UserProfile localProfile = currentUser != null ? currentUser.getUserProfile() : null;
        // The adapter exists before any view, so update() can fill it now, and events that arrive
        // before onViewCreated still refresh it.
        adapter = new LvgUploadFileAdapter(localProfile, this);
        update();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sdk2_activity_upload_files, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUI(EventUpdateUI eventUpdate) {
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadComplete(EventUploadComplete eventComplete) {
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadInfo(EventUploadInfo eventUploadInfo) {
        update();
    }

    @Override
    public void onPreviewClicked(Model model) {
        if (model instanceof UploadFiles) {
            UploadFiles uploadModel = (UploadFiles) model;
            // Records this file's ticket as the currently selected ticket before any screen is
            // opened.
            Claims.setSelectCurrentTicketId(uploadModel.getClaims().getTicketId());

            int type = uploadModel.getType();
            // Type 1 opens as a photo and type 0 as a video. Type 2 branches on the attachment
            // type. Any other type does nothing.
            switch (type) {
                case 1:
                    openPhoto(uploadModel);

                    break;
                case 2:
                    // For type 2 the attachment type is read with equals: "image" opens as a
                    // photo, "video" as a video, and every other value is treated as a document.
                    if (uploadModel.getAttachmentType().equals("image")) {
                        openPhoto(uploadModel);
                    } else if (uploadModel.getAttachmentType().equals("video")) {
                        openVideo(uploadModel);
                    } else {
                        Attachment attachment = Attachment.createAttachmentFromUploadFile(uploadModel);
                        // A document with a null MIME type opens the claim detail screen for the
                        // file's ticket. Otherwise a PDF goes to the PDF viewer, and any other
                        // document goes to LoadDocumentDialog.
                        if (attachment.getMimeType() != null) {
                            if (attachment.isPdfAttachment()) {
                                LvgPdfViewActivity.starter((AppCompatActivity) getActivity(), uploadModel.getClaims(), attachment);
                            } else {
                                new LoadDocumentDialog(getActivity(), uploadModel.getClaims(), attachment).show();
                            }
                        } else {
                            StartClaimDetailActivity.starter((AppCompatActivity) getActivity(), uploadModel.getClaims().getTicketId());
                        }
                    }
                    break;
                case 0:
                    openVideo(uploadModel);
                    break;
            }
        } else if (model instanceof PhotoFiles) {
            // Snapshots skip the type check and always open in the slideshow.
            PhotoFiles uploaded = (PhotoFiles) model;
            Photo photo = Photo.createPhotoFromOnlineSnapshot(uploaded);
            LvgSlideshowActivity.starter((AppCompatActivity) getActivity(), photo);
        }
    }

    @Override
    public void onPrioritySyncClicked(UploadFiles model) {
        // Sets the upload priority to 1000 and stamps the current time. The row is saved first, so
        // it holds the new values before the sort event is posted and the job is started.
        model.setUploadPriority(1000);
        model.setSyncTimestamp(System.currentTimeMillis());
        model.save();

        EventSortFiles.postStartProcessFile();
        LvgUploadJobService.startImmediately(TAG);
        Toast.makeText(getContext(), getString(R.string.syncing), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the application type is not 5 and UploadFiles reports files for different accounts,
        // the alert appears on every resume. Its callback reruns update().
        boolean isLockedApp = ApplicationType.getApplicationType() == 5;

        if (!isLockedApp && UploadFiles.isHasUploadFilesForDifferentAccounts()) {
            LvgDialogs.showSyncedFilesAlert((AppCompatActivity) getActivity(), TAG, this::update);
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.lvFiles);
        TypefaceUtils.setTypeface(R.string.helveticaneue_roman, (TextView) rootView.findViewById(R.id.history_tv));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LvgDividerItemDecoration dividerItemDecoration = new LvgDividerItemDecoration(LvgApplication.getContext(),
                R.drawable.shape_upload_file_divider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter is attached only if it was built in onCreate.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        // Tapping the new_claim_box view starts a sync.
        rootView.findViewById(R.id.new_claim_box).setOnClickListener(view -> syncUploadFiles(view));
    }

    /**
     * With no logged-in user the result is empty, so update() passes an empty list to the adapter.
     * Uploads come before snapshots, each in the order its query returns them.
     */
    protected List<Model> selectUploadFiles() {
        List<Model> result = new ArrayList<>();
        Users currentUser = Users.getCurrentUserLogin();
        if (currentUser != null) {
            List<UploadFiles> uploads = UploadFiles.getUploadingFilesByUser(currentUser);
            result.addAll(uploads);
            List<PhotoFiles> snapshots = PhotoFiles.getUploadingFilesByUser(currentUser);
            result.addAll(snapshots);
        }
        return result;
    }

    public void update() {
        // The adapter is null only before onCreate has built it, and in that case the refresh is
        // skipped.
        if (adapter != null) {
            adapter.replace(selectUploadFiles());
        }
    }
}
