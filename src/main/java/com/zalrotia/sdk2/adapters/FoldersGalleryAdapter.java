/*
 * Shows one cell per folder by taking the first file of each folder as that cell's item. Binding
 * finds which folder the item belongs to, shows that folder's file count and name, and loads the
 * representative file's thumbnail as a video or a photo. All four content types, documents
 * included, take the same folder layout. Every folder list must hold at least one file, because
 * the constructor reads index 0.
 */
package com.zalrotia.sdk2.adapters;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.zalrotia.sdk.utils.picasso.VideoPicasso;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.model.GalleryFile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FoldersGalleryAdapter extends FileGalleryAdapter {


	/**
	 * Folder key mapped to its files. It is kept so binds can count files per folder.
	 */
	public final HashMap<String, ArrayList<GalleryFile>> allFiles;


	public FoldersGalleryAdapter(String contentType, HashMap<String, ArrayList<GalleryFile>> folders, int elementWidth) {
		super(contentType, elementWidth);
		this.allFiles = folders;

		// HashMap iteration order is unspecified, so the order of folder cells does not follow
		// insertion or name order.
		for (Map.Entry<String, ArrayList<GalleryFile>> stringArrayListEntry : folders.entrySet()) {
			items.add(stringArrayListEntry.getValue().get(0));
		}

	}


	/**
	 * Finds the folder key by identity (==), not equals, scanning every file of every folder. It
	 * returns "" when the item appears in no list, and the last matching folder when it appears in
	 * several.
	 */
	public String getParentFolderByPosition(int position) {
		GalleryFile galleryFile = getItem(position);
		String folder = "";
		for (Map.Entry<String, ArrayList<GalleryFile>> stringArrayListEntry : allFiles.entrySet()) {
			for (GalleryFile galleryFile1 : stringArrayListEntry.getValue()) {
				if (galleryFile1 == galleryFile) {
					folder = stringArrayListEntry.getKey();
				}
			}
		}
		return folder;
	}


	@Override
	public void onBindViewHolder(FileGalleryAdapter.ViewHolder holder, int position) {
		GalleryFile item = getItem(position);
		setDefaultValues(holder, item);
		switch (contentType) {
			case "file_image":
			case "file_video":
			case "file_document":
			case "file_media":
				holder.rootView.setVisibility(View.VISIBLE);
				int count = allFiles.get(getParentFolderByPosition(position)).size();

				// A count of 1 gives "1 file", and a count of 5 gives "5 files".
				String textToShown = count + " " + (count > 1 ? "files" : "file");
				holder.tvFileCount.setText(textToShown);
				holder.llFolders.setVisibility(View.VISIBLE);
				String folderName = new File(item.getParentPath()).getName();
				if (!TextUtils.isEmpty(folderName)) {
					// A parent directory named "0" is shown under the device model name instead.
					if (folderName.equals("0")) {
						folderName = Build.MODEL;
					}
					holder.tvFolderName.setText(folderName);
					holder.tvFolderName.setVisibility(View.VISIBLE);
				}

				RequestCreator picassoRequestCreator = null;
				holder.multimediaFileThumb.setImageDrawable(holder.multimediaFileThumb.getContext().getResources().getDrawable(R.drawable.default_background));
				// media type 3 marks a video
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
				break;
		}
	}


}
