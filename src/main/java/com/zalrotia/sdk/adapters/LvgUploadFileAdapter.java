/*
 * Lists pending uploads and stored photos from the local database in one list, with each row
 * showing date, type, claim, size in MB and upload progress. update loads the rows for the
 * session's user and is also run by the constructor, so building the adapter with no signed-in
 * user throws IllegalStateException. getView picks the fill method by the row object's class:
 * UploadFiles rows get progress and status text, and every other row is cast to PhotoFiles. All
 * rows share one inflated layout and ViewHolder.
 */
package com.zalrotia.sdk.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.List;

public class LvgUploadFileAdapter extends BaseAdapter {
    /**
     * Mixed list of UploadFiles and PhotoFiles entries, rebuilt from scratch by each update call.
     */
    private List<Model> files;
    private static final int UPLOAD_FILES_TYPE = 1;
    private static final int PHOTO_FILES_ITEM = 2;

    public LvgUploadFileAdapter(Context context) {
        super();
        update(context);
    }

    public class ViewHolder {
        public final TextView tvDate;
        public final TextView tvType;
        public final TextView tvClaim;
        public final TextView tvSize;
        public final TextView tvProgress;
        public final View root;

        public ViewHolder(View root) {
            this.tvDate = (TextView) root.findViewById(R.id.tvDate);
            this.tvType = (TextView) root.findViewById(R.id.tvType);
            this.tvClaim = (TextView) root.findViewById(R.id.tvClaim);
            this.tvSize = (TextView) root.findViewById(R.id.tvSize);
            this.tvProgress = (TextView) root.findViewById(R.id.tvProgress);
            this.root = root;
        }

        /**
         * Applies one style, such as Typeface.BOLD, to all five columns using the default font
         * family.
         */
        public void setTypeface(int typeface) {
            tvDate.setTypeface(null, typeface);
            tvType.setTypeface(null, typeface);
            tvClaim.setTypeface(null, typeface);
            tvSize.setTypeface(null, typeface);
            tvProgress.setTypeface(null, typeface);
        }
    }

    private String fileSizeMb(long size) {
        String res;
        // Uses fewer decimals as files grow: 150 MiB (157286400 bytes) gives "150", 15.5 MiB gives
        // "15.5", and 2.5 MiB (2621440 bytes) gives "2.50"; the unit is 1024 * 1024 bytes.
        if (size >= (100 * 1024 * 1024)) {
            res = String.format("%.0f", (float) size / (1024 * 1024));
        } else if (size >= (10 * 1024 * 1024)) {
            res = String.format("%.1f", (float) size / (1024 * 1024));
        } else
            res = String.format("%.2f", (float) size / (1024 * 1024));
        return res;
    }

    private String percentUploadProgress(long size, long offset) {
        if (size != 0) {
            // Integer division truncates, e.g. offset 50 of size 200 gives "25" and 199 of 200
            // gives "99"; a zero size reports "0" to avoid dividing by zero.
            return String.valueOf(100 * offset / size);
        } else return "0";

    }

    private void setupUploadFileContent(ViewHolder vh, int index) {
        UploadFiles uploadFiles = (UploadFiles) this.files.get(index);

        vh.tvDate.setText(uploadFiles.getCreateDateTimeAsFormatString());
        vh.tvType.setText(uploadFiles.getTypeAsString());
        // Shown when the upload has no linked claim.
        vh.tvClaim.setText("Undefine");
        if (uploadFiles.getClaims() != null)
            vh.tvClaim.setText(uploadFiles.getClaims().getClaimNumberForAdapter());
        vh.tvSize.setText(String.format("%s MB", fileSizeMb(uploadFiles.getFileSize())));
        vh.tvProgress.setText(String.format("%s %%", percentUploadProgress(uploadFiles.getFileSize(), uploadFiles.getOffset())));

        // Rows whose upload has started are bolded.
        if (uploadFiles.getOffset() > 0)
            vh.setTypeface(Typeface.BOLD);

        // These status codes replace the percentage with a message and switch to bold italic;
        // other statuses keep the percentage.
        if (uploadFiles.getStatus() == 150) {
            vh.tvProgress.setText("Not found");
            vh.setTypeface(Typeface.BOLD_ITALIC);
        }

        if (uploadFiles.getStatus() == 160) {
            vh.tvProgress.setText("Access denied");
            vh.setTypeface(Typeface.BOLD_ITALIC);
        }
        if (uploadFiles.getStatus() == 170) {
            vh.tvProgress.setText("Error");
            vh.setTypeface(Typeface.BOLD_ITALIC);
        }
        if (uploadFiles.getStatus() == 140) {
            vh.tvProgress.setText("Ticket error");
            vh.setTypeface(Typeface.BOLD_ITALIC);
        }
    }

    private void setupPhotoFileContent(ViewHolder vh, int index) {
        PhotoFiles photoFiles = (PhotoFiles) this.files.get(index);

        vh.tvDate.setText(photoFiles.getCreateDateTimeAsFormatString());
        vh.tvType.setText(photoFiles.getTypeAsString());
        vh.tvClaim.setText("Undefine");
        // The claim column uses the photo's ticket id directly, e.g. "Claim #17".
        if (photoFiles.getTicketId() != null) {
            vh.tvClaim.setText("Claim #" + photoFiles.getTicketId());
        }
        vh.tvSize.setText(String.format("%s MB", fileSizeMb(photoFiles.getFileSize())));
        // Photos have no upload progress, so the progress column is blanked.
        vh.tvProgress.setText("");
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only UploadFiles entries get the upload type; everything else, which update fills with
        // PhotoFiles, gets the photo type.
        if (files.get(position) instanceof UploadFiles)
            return UPLOAD_FILES_TYPE;
        return PHOTO_FILES_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_files, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder vh = (ViewHolder) convertView.getTag();

        final int viewType = getItemViewType(position);
        switch (viewType) {
            case UPLOAD_FILES_TYPE:
                setupUploadFileContent(vh, position);
                break;
            case PHOTO_FILES_ITEM:
                setupPhotoFileContent(vh, position);
                break;
            default:
                // Unreachable with the two types getItemViewType returns.
                throw new IllegalArgumentException();
        }
        return convertView;
    }

    public List<Model> update(Context context) {
        Users user = Users.getUserBySession(SessionPrefs.getSession());
        if (user == null) {
            throw new IllegalStateException("Current session is null. Need authorized user");
        }
        files = new ArrayList<>();
        //Uploading files without a user
        List<UploadFiles> uploadingFilesUnAuth = UploadFiles.getUploadingFilesByUser(null);
        if (uploadingFilesUnAuth != null)
            files.addAll(uploadingFilesUnAuth);
        //All photo files
        List<PhotoFiles> photoFiles = new Select().from(PhotoFiles.class).execute();
        if (photoFiles != null)
            files.addAll(photoFiles);
        //Uploading files for the authorized user
        List<UploadFiles> uploadingFiles = UploadFiles.getUploadingFilesByUser(user);
        if (uploadingFiles != null)
            files.addAll(uploadingFiles);
        // Observers are notified even when this runs from the constructor, before any could have
        // registered.
        notifyDataSetChanged();
        return files;
    }
}
