/*
 * Lists claims with their upload progress, one row per claim showing a preview image, ticket name,
 * claimant name, an uploaded/total counter, a percentage, the last sync time and, while files
 * remain, a priority-sync icon. notifyUpdates replaces the backing list and makes the list redraw,
 * after which getView builds each row from the claim at that position. Taps on the preview or the
 * sync icon are passed to the OnClaimClickListener given to the constructor.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.DateUtils;
import com.zalrotia.sdk2.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LvgUploadTicketAdapter extends BaseAdapter {

  private static final String TAG = LvgUploadTicketAdapter.class.getSimpleName();
  private final OnClaimClickListener claimClickListener;
  /**
   * Backing list; notifyUpdates empties and refills this same instance rather than replacing the
   * reference.
   */
  private List<Claims> claims = new ArrayList<>();

  /**
   * Upload files are used for the preview only when their count is above this value, i.e. at least
   * one file exists.
   */
  private static final int FILES_MIN = 0;
  /**
   * Kept as a double so the percentage division in getView is done in floating point, not integer
   * arithmetic.
   */
  private static final double PERCENTS_MAX = 100.;

  public LvgUploadTicketAdapter(@NonNull OnClaimClickListener claimClickListener) {
    this.claimClickListener = claimClickListener;
  }

  private void requestPrioritySync(Claims claim, View view) {
    claimClickListener.onPrioritySyncClicked(claim);
  }

  @Override
  public int getCount() {
    return claims.size();
  }

  @Override
  public Claims getItem(int position) {
    return claims.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so it names a different claim after notifyUpdates reorders the
    // list.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final Claims claim = claims.get(position);
    ViewHolder holder;
    // A new row is inflated on every call, so the ViewHolder below is always built fresh for it.
    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_claims, parent, false);
    holder = new ViewHolder(convertView);
    // Cleared first so the row shows no image when none of the sources below applies.
    holder.imagePreview.setImageDrawable(null);
    // Preview priority: the claim's own thumbnail, else the first upload file.
    if (claim.getThumbnailPath() != null){
      ImageUtils.loadImage(holder.imagePreview, claim.getThumbnailPath());
    }
    else if (claim.getUploadFiles().size()>FILES_MIN) {
      final UploadFiles file = claim.getUploadFiles().get(0);
      try {
        // Files with type 2 and attachment type "generic" show an icon chosen by MIME type instead
        // of their content.
        if (file.getType() == 2 &&
                "generic".equals(file.getAttachmentType()))
          FileUtils.loadAttachmentsFileIcon(holder.imagePreview, file.getMimeType());
        else {
          // The file path wins over the thumbnail path; if both are null the preview stays empty.
          if (file.getFilePath() != null)
            ImageUtils.loadImage(holder.imagePreview, file.getFilePath());
          else if (file.getThumbnailPath() != null)
            ImageUtils.loadImage(holder.imagePreview, file.getThumbnailPath());
        }
      } catch (Exception e) {
        // Any failure while loading falls back to the MIME-type icon, so the row still gets a
        // preview.
        e.printStackTrace();
        FileUtils.loadAttachmentsFileIcon(holder.imagePreview, file.getMimeType());
      }
    }
    holder.imagePreview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        claimClickListener.onPreviewClicked(claim);
      }
    });
    holder.tvClaim.setText(TextFormatterUtils.ticketName(claim));
    holder.tvName.setText(claim.getFirstName() + " " + claim.getLastName());
    int uploaded = claim.getUploadedFilesWithSnapshots();
    // Used only below, to supply a sync timestamp when the claim has none.
    final List<UploadFiles> filesWithoutSync = UploadFiles.getSuccessfullyUploadedFilesByClaimId(claim.getTicketId());
    int totalFiles = claim.getTotalFilesWithSnapshots();
    Log.d(TAG, "getView. totalFiles = " + totalFiles + ", uploaded = " + uploaded);
    holder.tvDate.setText(uploaded + "/" + totalFiles);
    // E.g. 1 of 3 uploaded gives 100/3*1 = 33.3, shown as "33%", and 2 of 3 gives 66.7, shown as
    // "67%"; the zero case is taken first, so 0 of 0 shows "0%".
    if (uploaded == 0) {
      holder.tvProgress.setText("0%");
    } else if (uploaded == totalFiles) {
      holder.tvProgress.setText("100%");
    } else {
      double d = PERCENTS_MAX / totalFiles * uploaded;
      // Locale.ENGLISH keeps the number's digits the same whatever the device locale.
      String text = String.format(Locale.ENGLISH, "%.0f", d) + "%";
      holder.tvProgress.setText(text);
    }
    long refreshedAtSync = claim.getRefreshedAtSync();
    // Zero means the claim has no recorded sync, so the timestamp of the first successfully
    // uploaded file is used instead.
    if (refreshedAtSync == 0L && filesWithoutSync.size() > 0) {
      refreshedAtSync  = filesWithoutSync.get(0).getSyncTimestamp();
    }
    // If the timestamp is still zero the text is "never"; otherwise the time-ago value is put into
    // the last_sync string resource.
    String last_sync = 0L == refreshedAtSync ? "Last Sync: never": holder.date.getContext().getString(R.string.last_sync,
            DateUtils.getTimeAgo(refreshedAtSync));
    holder.date.setText(last_sync);

    // While not every file is uploaded the counter is red and the sync icon is shown; when all are
    // uploaded the counter is green and the icon is hidden.
    if (claim.getTotalFilesWithSnapshots() != uploaded) {
      holder.syncIcon.setVisibility(View.VISIBLE);
      holder.syncIcon.setOnClickListener(v -> requestPrioritySync(claim, v));
      holder.tvDate.setTextColor(ContextCompat.getColor(holder.tvDate.getContext(), R.color.upload_color_red));
    } else {
      holder.syncIcon.setVisibility(View.GONE);
      holder.tvDate.setTextColor(ContextCompat.getColor(holder.tvDate.getContext(), R.color.upload_color_green));
    }
    convertView.setTag(holder);
    return convertView;
  }

  /**
   * Logs the incoming ticket ids comma-separated (ids 5 and 7 give "5, 7"), then copies the
   * references into the adapter's own list, so later edits to the caller's list do not reach the
   * adapter.
   */
  public void notifyUpdates(List<Claims> claims) {
    if (null != claims && claims.size() > 0) {
      StringBuilder ticketsList = new StringBuilder();
      for (int i = 0; i < claims.size(); i++) {
        ticketsList.append(claims.get(i).getTicketId());
        if (i < claims.size() - 1) ticketsList.append(", ");
      }
      Log.d(TAG, "notifyUpdates claims = " + ticketsList.toString());
    }
    this.claims.clear();
    this.claims.addAll(claims);
    // Both observers are told, so the list redraws from the new contents.
    notifyDataSetChanged();
    notifyDataSetInvalidated();
  }

  public interface OnClaimClickListener {
    void onPreviewClicked(Claims claim);
    void onPrioritySyncClicked(Claims claim);
  }

  /**
   * Looks up each row view once and applies the fonts: roman for most texts, medium for the ticket
   * name.
   */
  private static class ViewHolder {
    private final TextView total_sync_tv;
    private final TextView tvClaim;
    private final TextView tvDate;
    private final TextView tvProgress;
    private final View syncIcon;
    private final TextView date;
    private final TextView tvName;
    private final TextView files;
    private final ImageView imagePreview;

    private ViewHolder(View v) {
      total_sync_tv = (TextView) v.findViewById(R.id.total_sync_tv);
      tvClaim = (TextView) v.findViewById(R.id.tvClaim);
      tvDate = (TextView) v.findViewById(R.id.tvDate);
      tvProgress = (TextView) v.findViewById(R.id.tvProgress);
      syncIcon = v.findViewById(R.id.sync_icon);
      date = (TextView) v.findViewById(R.id.date);
      tvName = (TextView) v.findViewById(R.id.tvName);
      files = (TextView) v.findViewById(R.id.files);
      imagePreview = (ImageView) v.findViewById(R.id.imagePreview);

      TypefaceUtils.setTypeface(R.string.helveticaneue_roman, tvProgress, total_sync_tv, tvDate, date, tvName, files);
      TypefaceUtils.setTypeface(R.string.helveticaneue_medium, tvClaim);
    }
  }
}
