/*
 * Binds gallery files into square grid cells: each bind first resets the recycled holder through
 * setDefaultValues, then the contentType string chooses which views appear and how the thumbnail
 * loads. Documents show an icon chosen from the MIME type. Images load from a file Uri through
 * Picasso. Videos load through VideoPicasso with a "video:" path, and mixed media picks between
 * the two per item. Every thumbnail is resized to elementWidth on both sides and center-cropped.
 * Item clicks travel from the holder's view through dispatchItemClick to adapterClickListener by
 * adapter position, and toggling selection rebinds the row so the checkmark follows the item's
 * selected flag.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk.utils.picasso.VideoPicasso;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.helpers.AttachmentHelper;
import com.zalrotia.sdk2.model.GalleryFile;
import com.zalrotia.sdk2.utils.FileUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.common.base.Objects;

import java.io.File;
import java.util.Locale;

/**
 * {@link LvgBaseAdapter} listing gallery files; the content type decides whether
 * document icons or image and video thumbnails are shown.
 */
public class FileGalleryAdapter extends LvgBaseAdapter<GalleryFile, FileGalleryAdapter.ViewHolder> {


	private static final String TAG = "FileGalleryAdapter";


	/**
	 * Pixel size passed to Picasso as both width and height, so a value of 300 gives 300x300
	 * center-cropped thumbnails.
	 */
	final int elementWidth;
	/**
	 * Matched against "file_document", "file_image", "file_video" and "file_media" in
	 * onBindViewHolder; any other value leaves the cell in its reset state with no thumbnail. It
	 * must not be null, because a Java switch on a null string throws.
	 */
	String contentType;


	public FileGalleryAdapter(String contentType, int elementWidth) {
		this.contentType = contentType;
		this.elementWidth = elementWidth;
	}


	/**
	 * Passed to every ViewHolder as its click callback; the listener field is read at click time,
	 * so it may be set after holders exist, and clicks are dropped while it is null.
	 */
	private void dispatchItemClick(int itemPosition) {
		if (adapterClickListener != null) {
			adapterClickListener.onItemClick(itemPosition);
		}
	}


	/**
	 * Compares the platform's MIME type for the "avi" extension with the item's MIME type, using a
	 * null-tolerant equality.
	 */
	public boolean isAviFile(int position) {
		return Objects.equal(MimeTypeMap.getSingleton().getMimeTypeFromExtension("avi"), getItem(position).getMimeType());
	}


	@Override
    public void onBindViewHolder(ViewHolder holder, int position) {
		GalleryFile item = getItem(position);
		// Recycled holders still carry the previous item's overlays, labels and thumbnail, so
		// everything is reset before this item's state is applied.
		setDefaultValues(holder, item);
		switch (contentType) {
			case "file_document":
				holder.rootView.setVisibility(View.GONE);
				FileUtils.loadAttachmentsFileIcon(holder.documentFileThumb, item.getMimeType());
				break;
			case "file_image":
			case "file_video":
			case "file_media":
				holder.rootView.setVisibility(View.VISIBLE);
				// media type 3 marks a video
				if (3 == getItem(position).getMediaType()) {
					holder.playImage.setVisibility(View.VISIBLE);
				}
				// AVI files get the grey overlay and an "avi" label; other files explicitly clear
				// both.
				if (isAviFile(position)) {
					holder.greyLayout.setVisibility(View.VISIBLE);
					holder.fileExtension.setText("avi");
					holder.fileExtension.setVisibility(View.VISIBLE);
				} else {
					holder.greyLayout.setVisibility(View.GONE);
					holder.fileExtension.setText(null);
					holder.fileExtension.setVisibility(View.GONE);
				}
				break;
		}
		// This second switch only loads thumbnails. Images go to photoFileThumb, videos to
		// multimediaFileThumb, which must first be made visible because setDefaultValues hid it,
		// and file_media decides per item by media type.
		RequestCreator picassoRequestCreator = null;
		switch (contentType) {
			case "file_image":
				picassoRequestCreator = Picasso.get()
						.load(Uri.fromFile(new File(item.getFilePath())))
						.placeholder(R.drawable.default_background)
						.error(R.drawable.default_background)
						.resize(elementWidth, elementWidth)
						.centerCrop();
				picassoRequestCreator.into(holder.photoFileThumb);
				break;
			case "file_video":
				holder.multimediaFileThumb.setVisibility(View.VISIBLE);
				// The path is handed to VideoPicasso as a "video:"-prefixed string rather than as
				// a file Uri.
				picassoRequestCreator = VideoPicasso.get().load("video:" + item.getFilePath())
						.placeholder(R.drawable.default_background)
						.error(R.drawable.default_background)
						.resize(elementWidth, elementWidth)
						.centerCrop();
				picassoRequestCreator.into(holder.multimediaFileThumb);
				break;
			case "file_media":
				if (getItem(position).getMediaType() == 3) {
					holder.multimediaFileThumb.setVisibility(View.VISIBLE);
					picassoRequestCreator = VideoPicasso.get().load("video:" + item.getFilePath())
							.placeholder(R.drawable.default_background)
							.error(R.drawable.default_background)
							.resize(elementWidth, elementWidth)
							.centerCrop();
					picassoRequestCreator.into(holder.multimediaFileThumb);
				} else {
					picassoRequestCreator = Picasso.get()
							.load(Uri.fromFile(new File(item.getFilePath())))
							.placeholder(R.drawable.default_background)
							.error(R.drawable.default_background)
							.resize(elementWidth, elementWidth)
							.centerCrop();
					picassoRequestCreator.into(holder.photoFileThumb);
				}
		}
		// The "already added" overlay was hidden in setDefaultValues and is shown again only for
		// paths AttachmentHelper reports.
		if (AttachmentHelper.isFileAlreadyAdded(item.getFilePath())) {
			holder.rlAlreadyAdded.setVisibility(View.VISIBLE);
		}
	}


	@Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemView = inflate(parent, R.layout.file_gallery_item);
		// The method reference routes each holder's clicks back through this adapter's current
		// listener.
		return new FileGalleryAdapter.ViewHolder(itemView, this::dispatchItemClick);
	}


	/**
	 * Flips the item's selected flag and rebinds only that row, so setDefaultValues updates the
	 * checkmark.
	 */
	public void selectFileAtPosition(int position) {
		GalleryFile galleryFile = getItem(position);
		if (galleryFile != null) {
			galleryFile.setSelected(!galleryFile.isSelected());
			notifyItemChanged(position);
		}
	}


	/**
	 * Package-private so FoldersGalleryAdapter can reuse it. It shows the document or the
	 * multimedia container depending on contentType, hides every optional overlay and label, and
	 * shows the checkmark only for selected items.
	 */
	void setDefaultValues(FileGalleryAdapter.ViewHolder holder, GalleryFile item) {
		boolean isDocument = Objects.equal("file_document", contentType);
		holder.clMultimedia.setVisibility(isDocument ? View.GONE : View.VISIBLE);
		holder.clDocuments.setVisibility(isDocument ? View.VISIBLE : View.GONE);
		// The default background replaces any bitmap left from a previous item until the
		// asynchronous load finishes.
		holder.multimediaFileThumb.setImageDrawable(holder.getResources().getDrawable(R.drawable.default_background));
		holder.fileName.setText(item.getFileTitle());
		holder.greyLayout.setVisibility(View.GONE);
		holder.fileExtension.setText("");
		holder.fileExtension.setVisibility(View.GONE);
		holder.playImage.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		holder.llFolders.setVisibility(View.GONE);
		holder.rootView.setVisibility(View.GONE);
		holder.multimediaCheckImage.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
		holder.tvFolderName.setText("");
		holder.rlAlreadyAdded.setVisibility(View.GONE);
		holder.multimediaFileThumb.setVisibility(View.GONE);
	}


	/**
	 * Same toggle as selectFileAtPosition, but it also returns the item so the caller can read its
	 * new selected state.
	 */
	public GalleryFile setSelectFileAtPosition(int position) {
		GalleryFile galleryFile = getItem(position);
		if (galleryFile != null) {
			galleryFile.setSelected(!galleryFile.isSelected());
			notifyItemChanged(position);
		}
		return galleryFile;
	}


	/**
	 * {@link RecyclerView.ViewHolder} of a single gallery file item.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {


		private final Context context;
		final ImageView documentFileThumb;
		final ImageView greyLayout;
		final ImageView multimediaCheckImage;
		final ImageView multimediaFileThumb;
		final ImageView photoFileThumb;
		final TextView fileName;
		final TextView fileExtension;
		final TextView playImage;
		final ConstraintLayout clDocuments;
		final ConstraintLayout clMultimedia;
		final ProgressBar progressBar;
		final RelativeLayout llFolders;
		final TextView tvFileCount;
		final TextView tvFolderName;
		final View rootView;
		final View rlAlreadyAdded;


		/**
		 * Every view is looked up once here, so binding only changes visibility, text and images.
		 */
		ViewHolder(@NonNull View itemView, @NonNull OnAdapterClickListener listener) {
			super(itemView);

			context = itemView.getContext();
			documentFileThumb = itemView.findViewById(R.id.documentFileThumb);
			greyLayout = itemView.findViewById(R.id.greyLayout);
			multimediaCheckImage = itemView.findViewById(R.id.multimediaCheckImage);
			multimediaFileThumb = itemView.findViewById(R.id.multimediaFileThumb);
			photoFileThumb = itemView.findViewById(R.id.photoFileThumb);
			fileName = itemView.findViewById(R.id.fileName);
			fileExtension = itemView.findViewById(R.id.fileExtension);
			TypefaceUtils.setTypeface(R.string.helveticaneue_roman, fileExtension);
			playImage = itemView.findViewById(R.id.playImage);
			clDocuments = itemView.findViewById(R.id.clDocuments);
			clMultimedia = itemView.findViewById(R.id.clMultimedia);
			progressBar = itemView.findViewById(R.id.progressBar);
			// The position is read when the click happens, not when the holder is bound, so it
			// reflects later insertions and removals.
			itemView.setOnClickListener(view -> onItemViewClicked(listener, view));
			llFolders = itemView.findViewById(R.id.llFolders);
			tvFileCount = itemView.findViewById(R.id.tvFileCount);
			tvFolderName = itemView.findViewById(R.id.tvFolderName);
			rootView = itemView.findViewById(R.id.rootView);
			rlAlreadyAdded = itemView.findViewById(R.id.rlAlreadyAdded);
			CommonUtils.setTextNormalSize(tvFileCount, R.dimen.file_gallery_item_count_text_size);
			CommonUtils.setTextNormalSize(tvFolderName, R.dimen.file_gallery_item_folder_text_size);
			// The "already added" title is formatted once per holder with the server's ticket
			// label, so CommonSingleton's server setting must be available before holders are
			// created.
			String ticketLabel = CommonSingleton.getInstance().getServerSetting().getTicketLabel();
			String alreadyAddedTitle = String.format(Locale.getDefault(), context.getString(R.string.already_added), ticketLabel);
			TextView tvAlreadyAddedTitle = itemView.findViewById(R.id.tvAlreadyAddedTitle);
			tvAlreadyAddedTitle.setText(alreadyAddedTitle);
		}


		private void onItemViewClicked(@NonNull OnAdapterClickListener listener, View view) {
			listener.onItemClick(getAdapterPosition());
		}


		public Context getContext() {
			return context;
		}


		/**
		 * Used by setDefaultValues to load the default background drawable.
		 */
		public Resources getResources() {
			return getContext().getResources();
		}


	}
}
