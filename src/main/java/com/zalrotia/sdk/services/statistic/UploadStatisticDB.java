/*
 * Queries pending UploadFiles and PhotoFiles rows for the monitoring loop and decides when they
 * are all uploaded. On the first query that returns rows, it stores the id of the first returned
 * row of each table as a baseline. Later queries return every row from that id on, so finished
 * items stay in the totals until reset clears the baselines.
 */
package com.zalrotia.sdk.services.statistic;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.UploadFiles;

import java.util.ArrayList;
import java.util.List;

import restmodule.models.Session;

public class UploadStatisticDB {

	private Long uploadFileLastID = null;
	private Long uploadPhotoLastID = null;

	public UploadStatisticDB() {
	}

	@NonNull
	private List<Model> getAllUploadingFilesList(Long id) {
		List<Model> uploadingFilesList = new ArrayList<>();
		String where = "status != -6 and status != 1 and status != -5";
		// Before a baseline exists, rows with status -6, 1 or -5 are left out. After that only
		// status -4 is excluded, so rows that have finished since then remain counted.
		if (id != null)
			where = "status != -4 and _id >= " + id;
		List<UploadFiles> uploadingFiles = new Select().from(UploadFiles.class).and(where).execute();
		if ( uploadingFiles == null )
			return uploadingFilesList;

		for ( UploadFiles uploadingFile: uploadingFiles ) {
			// Only rows accepted by Session.sessionAndUserValidation are kept.
			if ( Session.sessionAndUserValidation(uploadingFile) )
				uploadingFilesList.add(uploadingFile);
		}
		return uploadingFilesList;
	}

	@NonNull
	private List<Model> getAllUploadingPhotoList(Long id) {
		List<Model> uploadingFilesList = new ArrayList<>();
		String where = "aws_is_upload = 0";
		if (id != null)
			where = " _id >= " + id;
		List<PhotoFiles> uploadingFiles = new Select().from(PhotoFiles.class).and(where).execute();

		if ( uploadingFiles == null )
			return uploadingFilesList;

		for ( PhotoFiles uploadingFile: uploadingFiles ) {
			if ( Session.sessionAndUserValidation(uploadingFile) ) {
				uploadingFilesList.add(uploadingFile);
			}
		}
		return uploadingFilesList;
	}

	@NonNull
	public List<Model> getAllUploadingFilesList() {

		List<Model> uploadingFilesList = new ArrayList<>();
		final List<Model> files = getAllUploadingFilesList(uploadFileLastID);
		if( files.size() != 0 && uploadFileLastID == null ) {
			uploadFileLastID =  files.get(0).getId();
		}
		uploadingFilesList.addAll(files);

		final List<Model> photo = getAllUploadingPhotoList(uploadPhotoLastID);
		if( photo.size() != 0 && uploadPhotoLastID == null ) {
			uploadPhotoLastID =  photo.get(0).getId();
			// When photos appear before any file baseline exists, the file baseline is set one
			// past the highest existing id, or to 0 for an empty table, so only files added later
			// join this session.
			if ( uploadFileLastID == null ) {
				// Start tracking upload files after the newest existing one
				List<Model> models = new Select().from(UploadFiles.class).orderBy("_id desc").execute();
				uploadFileLastID = 0L;
				if ( models != null && models.size() != 0 )
					uploadFileLastID = models.get(0).getId() + 1;
			}
		}
		uploadingFilesList.addAll(photo);
		return uploadingFilesList;
	}

	/**
	 * An empty list counts as completed, and models of other types are ignored.
	 */
	public boolean isUploadCompleted(final List<Model> uploadingFilesList) {
		boolean uploadCompleted = true;
		if ( uploadingFilesList.size() != 0 ) {
			for (Model model : uploadingFilesList) {
				if( model instanceof UploadFiles ) {
					if ( !((UploadFiles)model).isAwsIsUpload() ) {
						return false;
					}
				} else if ( model instanceof PhotoFiles) {
					if (!((PhotoFiles)model).isAwsUploaded())
						return false;
				}
			}
		}
		return uploadCompleted;
	}


	public void reset(){
		uploadFileLastID = null;
		uploadPhotoLastID = null;
	}
}
