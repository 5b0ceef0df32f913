/*
 * Lists local files to upload or already uploaded, mixing two database model types in one list.
 * getItemViewType separates UploadFiles from every other item, and onBindViewHolder sends each
 * position to setupUploadFileContent or setupPhotoFileContent, which fill the same row layout.
 * Upload rows show last sync time, size, percent done or an error label, and a sync button; photo
 * rows show size, preview and a fixed 0 percent. The claim shown comes from the item's own claim,
 * then a database lookup by id, with the profile given at construction as the fallback name.
 * Preview and sync taps go to the OnUploadFileClickListener.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.Model;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.DateUtils;
import com.zalrotia.sdk2.utils.FileUtils;

import restmodule.models.profile.UserProfile;

/**
 * Items must be UploadFiles or PhotoFiles: any other Model takes the photo branch, where the cast
 * to PhotoFiles fails.
 */
public class LvgUploadFileAdapter extends LvgBaseAdapter<Model, LvgUploadFileAdapter.ViewHolder> {

    /**
     * View-type codes from getItemViewType; both kinds share one layout, so they only choose the
     * bind method.
     */
    private static final int UPLOAD_FILES_TYPE = 1;
    private static final int PHOTO_FILES_ITEM = 2;
    /**
     * May be null; it only supplies a fallback name when no claim is found for an item.
     */
    private final UserProfile userProfile;
    private final OnUploadFileClickListener clickListener;

    /**
     * Upload sync status
     */
    private static final String UPLOADED_FILE = "100";


    /**
     * clickListener is required; every preview and sync tap is delivered to it.
     */
    public LvgUploadFileAdapter(UserProfile user, @NonNull OnUploadFileClickListener clickListener) {
        this.userProfile = user;
        this.clickListener = clickListener;
    }


        private void onPhotoFilePreviewClick(PhotoFiles photoFile, View view) {
            this.clickListener.onPreviewClicked(photoFile);
        }

        private void onUploadFileSyncClick(UploadFiles uploadFiles, View view) {
            this.clickListener.onPrioritySyncClicked(uploadFiles);
        }

        /**
         * Converts bytes to units of 1048576 with fewer decimals as size grows: 104857600 or more
         * gets none, 10485760 or more one, below that two. For example 5242880 gives 5.00,
         * 15728640 gives 15.0 and 157286400 gives 150. String.format uses the default locale, so
         * the decimal mark may be a comma.
         */
        private String fileSizeMb(long fileSize) {
            String result;
            if (fileSize >= 104857600L) {
                result = String.format("%.0f", fileSize / 1048576f);
            } else {
                result = fileSize >= 10485760L ?
                        String.format("%.1f", fileSize / 1048576f) :
                        String.format("%.2f", fileSize / 1048576f);
            }
            return result;
        }

        private void onUploadFilePreviewClick(UploadFiles uploadFiles, View view) {
            this.clickListener.onPreviewClicked(uploadFiles);
        }

        /**
         * Integer division truncates, so 999 of 1000 bytes yields 99, not 100; an offset at or
         * past the size gives the finished value, and a zero size gives 0 instead of dividing by
         * zero.
         */
        private String percentUploadProgress(long fileSize, long offset) {
            if (fileSize != 0 && (offset * 100 / fileSize) >= 100) {
                return UPLOADED_FILE;
            }
            return fileSize != 0 ? String.valueOf(offset * 100 / fileSize) : "0";
        }


        private void setupPhotoFileContent(ViewHolder holder, int position) {
            PhotoFiles photoFile = (PhotoFiles) getItem(position);

            holder.tvDate.setText(photoFile.getCreateDateTimeAsFormatString());
            // A claim attached to the photo gives the formatted ticket name; otherwise the raw
            // ticket id is shown, or the undefined text when there is no id.
            if (photoFile.getClaims() != null) {
                holder.tvClaim.setText(TextFormatterUtils.ticketName(photoFile.getClaims()));
            } else {
                String text = photoFile.getTicketId() == null
                        ? LvgApplication.toString(R.string.undefined)
                        : "Claim #" + photoFile.getTicketId();
                holder.tvClaim.setText(text);
            }

            holder.tvSize.setText(String.format("%s MB", fileSizeMb(photoFile.getFileSize())));

            if (photoFile.getPath() != null) {
                // Loads at the holder's precomputed preview size with a broken-image placeholder;
                // with no path the loader is not called.
                ImageUtils.loadImage(holder.previewImage, photoFile.getPath(), holder.previewWidth, holder.previewHeight, R.drawable.ic_broken_image);
            }

            // Rebound on every bind so a reused holder reports this row's photo, not an earlier
            // one.
            holder.previewImage.setOnClickListener((View v) -> {
                onPhotoFilePreviewClick(photoFile, v);
            });

            // Photo files carry no upload progress here, so both sync controls are hidden and the
            // progress reads a fixed 0 percent.
            holder.syncIcon.setVisibility(View.GONE);
            holder.syncProgressIcon.setVisibility(View.GONE);
            holder.tvProgress.setText(holder.getContext().getString(R.string.percent_0));

            Claims currentClaim = photoFile.getClaims();
            // Falls back to a database lookup by the ticket id, narrowed to int, when the photo
            // holds no claim object.
            if (currentClaim == null && photoFile.getTicketId() != null) {
                currentClaim = Claims.getClaimById(photoFile.getTicketId().intValue());
            }

            // The name comes from the claim, else from the profile when both its names are set; if
            // neither applies tvName keeps its earlier text.
            if (currentClaim != null) {
                String fullName = currentClaim.getFirstName() + " " + currentClaim.getLastName();
                holder.tvName.setText(fullName);
            } else if (this.userProfile != null && this.userProfile.getFirstName() != null
                    && this.userProfile.getLastName() != null) {
                holder.tvName.setText(
                        holder.tvName.getContext().getString(
                                R.string.note_author_name,
                                this.userProfile.getFirstName(),
                                this.userProfile.getLastName()));
            }
        }

        private void setupUploadFileContent(ViewHolder holder, int position) {
            UploadFiles currentUploadFile = (UploadFiles) getItem(position);

            // Cleared first because the loaders below run only when a path or the generic-icon
            // case applies; otherwise a reused holder would still show an earlier preview.
            holder.previewImage.setImageDrawable(null);

            String syncTimestamp;
            // A zero sync timestamp means the file was never synced; any other value is shown as a
            // relative age.
            if (currentUploadFile.getSyncTimestamp() == 0) {
                syncTimestamp = "Last Sync: never";
            } else {
                syncTimestamp = holder.tvDate.getContext().getString(
                        R.string.last_sync,
                        DateUtils.getTimeAgo(currentUploadFile.getSyncTimestamp()));
            }
            holder.tvDate.setText(syncTimestamp);

            // The camera icon shows for type 0 and for type 2 items whose attachment type is
            // "video"; every other item hides it.
            if (currentUploadFile.getType() == 0
                    || (2 == currentUploadFile.getType()
                    && "video".equals(currentUploadFile.getAttachmentType()))) {
                holder.cameraIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cameraIcon.setVisibility(View.GONE);
            }

            Claims currentClaim = currentUploadFile.getClaims();
            if (currentClaim == null) {
                // Looks the claim up by claim id when the upload holds no claim object.
                currentClaim = Claims.getClaimById(currentUploadFile.getClaimId());
            }

            // Set to the undefined text first, then replaced when a claim is found.
            holder.tvClaim.setText(LvgApplication.toString(R.string.undefined));
            if (currentClaim != null) {
                holder.tvClaim.setText(TextFormatterUtils.ticketName(currentClaim));
                String fullName = currentClaim.getFirstName() + " " + currentClaim.getLastName();
                holder.tvName.setText(fullName);
            } else if (this.userProfile != null && this.userProfile.getFirstName() != null
                    && this.userProfile.getLastName() != null) {
                holder.tvName.setText(
                        holder.tvName.getContext().getString(
                                R.string.note_author_name,
                                this.userProfile.getFirstName(),
                                this.userProfile.getLastName()));
            }

            holder.tvSize.setText(String.format("%s MB", fileSizeMb(currentUploadFile.getFileSize())));
            // For example 512 of 2048 bytes gives "25 %"; the %% escape yields the literal percent
            // sign.
            holder.tvProgress.setText(
                    String.format("%s %%",
                            percentUploadProgress(currentUploadFile.getFileSize(),
                                    currentUploadFile.getOffset()))
            );

            // The percentage is computed again only to test for completion: a finished upload
            // hides both sync controls.
            if (percentUploadProgress(currentUploadFile.getFileSize(), currentUploadFile.getOffset()).
                    equals(UPLOADED_FILE)) {
                holder.syncIcon.setVisibility(View.GONE);
                holder.syncProgressIcon.setVisibility(View.GONE);
            } else {
                // Display that sync already in progress if upload priority is urgent (1000)
                if (currentUploadFile.getUploadPriority() == 1000) {
                    holder.syncProgressIcon.setVisibility(View.VISIBLE);
                    holder.syncIcon.setVisibility(View.GONE);
                } else {
                    holder.syncIcon.setVisibility(View.VISIBLE);
                    holder.syncProgressIcon.setVisibility(View.GONE);
                }
                // The tap listener is set only for unfinished uploads and hands this file to
                // onPrioritySyncClicked.
                holder.syncIcon.setOnClickListener((View v) -> {
                    onUploadFileSyncClick(currentUploadFile, v);
                });
            }

            // 150 = not found; 160 = access denied; 170 = general error; 140 = ticket error
            if (currentUploadFile.getStatus() == 150) {
                holder.tvProgress.setText(holder.tvProgress.getContext().getString(R.string.not_found));
            }
            if (currentUploadFile.getStatus() == 160) {
                holder.tvProgress.setText(holder.tvProgress.getContext().getString(R.string.access_denied));
            }
            if (currentUploadFile.getStatus() == 170) {
                holder.tvProgress.setText("Error");
            }
            if (currentUploadFile.getStatus() == 140) {
                holder.tvProgress.setText(holder.tvProgress.getContext().getString(R.string.ticket_error));
            }

            // Generic type 2 attachments get an icon chosen by MIME type; other items load the
            // file image, falling back to the thumbnail when there is no file path.
            if (currentUploadFile.getType() == 2
                    && "generic".equals(currentUploadFile.getAttachmentType())) {
                FileUtils.loadAttachmentsFileIcon(holder.previewImage, currentUploadFile.getMimeType());
            } else {
                if (currentUploadFile.getFilePath() != null) {
                    ImageUtils.loadImage(holder.previewImage, currentUploadFile.getFilePath());
                } else if (currentUploadFile.getThumbnailPath() != null) {
                    ImageUtils.loadImage(holder.previewImage, currentUploadFile.getThumbnailPath());
                }
            }
            holder.previewImage.setOnClickListener((View v) -> {
                onUploadFilePreviewClick(currentUploadFile, v);
            });
        }

    @Override
    public int getItemViewType(int posit) {
        // Every item that is not an UploadFiles is typed as a photo file.
        if (getItem(posit) instanceof UploadFiles) {
            return LvgUploadFileAdapter.UPLOAD_FILES_TYPE;
        } else {
            return LvgUploadFileAdapter.PHOTO_FILES_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The type is recomputed from the item rather than taken from the holder, so binding
        // follows the data now at this position.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case UPLOAD_FILES_TYPE:
                setupUploadFileContent(holder, position);
                break;
            case PHOTO_FILES_ITEM:
                setupPhotoFileContent(holder, position);
                break;
            default:
                throw new IllegalArgumentException("File has unknown type");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: both kinds use the same layout and differ only in how they are
        // bound.
        return new ViewHolder(inflate(parent, R.layout.sdk2_item_upload_files));
    }



    static class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final TextView tvDate;
        private final TextView tvClaim;
        private final TextView tvSize;
        private final TextView tvProgress;
        private final TextView total_sync_tv;
        private final TextView tvName;
        private final View syncIcon;
        private final ProgressBar syncProgressIcon;
        private final View cameraIcon;
        private final ImageView previewImage;
        private final int previewWidth;
        private final int previewHeight;

        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvDate = itemView.findViewById(R.id.tvDate);
            tvClaim = itemView.findViewById(R.id.tvClaim);
            tvSize = itemView.findViewById(R.id.tvSize);
            tvProgress = itemView.findViewById(R.id.tvProgress);
            total_sync_tv = itemView.findViewById(R.id.total_sync_tv);
            tvName = itemView.findViewById(R.id.tvName);
            syncIcon = itemView.findViewById(R.id.sync_icon);
            syncProgressIcon = itemView.findViewById(R.id.sync_progress_icon);
            cameraIcon = itemView.findViewById(R.id.claim_camera_icon);
            previewImage = itemView.findViewById(R.id.previewImage);
            // The preview size is computed once per holder and passed to the image loader for
            // photo rows.
            previewWidth = CommonUtils.
                    dpToPx((int) getContext()
                            .getResources()
                            .getDimension(R.dimen.item_upload_file_preview_width));
            previewHeight = CommonUtils.
                    dpToPx((int) getContext()
                            .getResources()
                            .getDimension(R.dimen.item_upload_file_preview_height));

            // Typefaces are set once per holder, not on each bind.
            TypefaceUtils.setTypeface(R.string.helveticaneue_roman,
                    new TextView[]{tvSize, tvProgress, total_sync_tv, tvDate, tvName});
            TypefaceUtils.setTypeface(R.string.helveticaneue_medium, tvClaim);
        }

        public Context getContext() {
            return context;
        }

    }

    /**
     * onPreviewClicked receives either a PhotoFiles or an UploadFiles item; onPrioritySyncClicked
     * is raised only from the sync icon of unfinished uploads.
     */
    public interface OnUploadFileClickListener {
        void onPreviewClicked(Model uploadFiles);
        void onPrioritySyncClicked(UploadFiles uploadFiles);
    }
}
