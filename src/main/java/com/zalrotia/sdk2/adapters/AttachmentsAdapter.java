/*
 * Shows a claim's attachments as RecyclerView rows, each with a title and an icon chosen from the
 * attachment's MIME type. getItem, inflate and adapterClickListener come from LvgBaseAdapter. Each
 * holder reports a click on its row to that listener as the row's adapter position.
 */
package com.zalrotia.sdk2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.FileUtils;

import restmodule.models.ticket.attachment.Attachment;

/**
 * Presents list of claim's attachments
 */
public class AttachmentsAdapter extends LvgBaseAdapter<Attachment, AttachmentsAdapter.ItemViewHolder> {

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int i) {
        final Attachment attachment = getItem(i);
        holder.documentNameTv.setText(attachment.getTitle());
        // FileUtils picks the icon from the MIME type, so two attachments of the same type show
        // the same icon.
        FileUtils.loadAttachmentsFileIcon(holder.claimAttachmentIcon, attachment.getMimeType());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(inflate(viewGroup, R.layout.lvg_claim_attachements_item), adapterClickListener);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView documentNameTv;
        private final ImageView claimAttachmentIcon;

        /**
         * Text size and typeface are set once, when the holder is created, and they stay through
         * every later bind.
         */
        ItemViewHolder(View itemView, OnAdapterClickListener adapterClickListener) {
            super(itemView);
            documentNameTv = itemView.findViewById(R.id.document_name);
            CommonUtils.setTextNormalSize(documentNameTv, R.dimen.item_attachment_adapter_text_size);
            claimAttachmentIcon = itemView.findViewById(R.id.claim_attachment_icon);
            TypefaceUtils.setTypeface(R.string.helveticaneue_roman, documentNameTv);
            itemView.setOnClickListener(view -> dispatchItemClick(adapterClickListener, view));
        }

        private void dispatchItemClick(OnAdapterClickListener adapterClickListener, View view) {
            // The position is read when the click happens, so a row that has moved reports its
            // current index. RecyclerView returns NO_POSITION (-1) for a holder whose item has
            // been removed or is waiting for layout.
            adapterClickListener.onItemClick(getAdapterPosition());
        }
    }
}
