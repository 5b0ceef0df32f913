/*
 * Resets upload records so their files are uploaded again from scratch, in response to
 * push-message payloads or local requests. Each public method first validates and parses its input
 * on the calling thread, then runs an LvgAsyncTask. The task stops UploadOfflineFileService, waits
 * 3 seconds and rewrites UploadFiles rows. After that, the success callback starts
 * LvgUploadJobService immediately, while any thrown error calls planeJob instead. clearUploadData
 * is the shared reset step: it drops part ETags, wipes the remote upload identifiers, sets status
 * -3 and offset 0, and optionally moves the file to another claim.
 */
package com.zalrotia.sdk.helpers;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.activeandroid.ActiveAndroid;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.async.LvgAsyncTask;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFileETag;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.services.UploadOfflineFileService;
import com.zalrotia.sdk.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import restmodule.models.BaseModel;

public class UploadCleanHelper {
	private static final String TAG = "UploadCleanHelper";

	/**
	 * The "change_claim" payload maps an old claim id (string key) to a new claim id. For example,
	 * {"12":40} moves every upload file of claim 12 to claim 40. A null message, an empty value or
	 * unparsable JSON returns early and only logs.
	 */
	public static void changeClaimByFCM(RemoteMessage remoteMessage) {
		// getData() is the FCM payload map; without it there is nothing to parse.
		if (remoteMessage == null || remoteMessage.getData() == null) {
			Log.e(TAG, "remoteMessage == null || remoteMessage.getData()");
			return;
		}

		String mapAsJson = remoteMessage.getData().get("change_claim");
		if (TextUtils.isEmpty(mapAsJson)) {
			Log.e(TAG, "mapAsJson of new claims is null");
			return;
		}

		// Stays null when Gson throws, so the null check below covers both a parse failure and a
		// literal JSON null.
		Map<String, Integer> parsedClaims = null;
		try {
			Type myType = new TypeToken<Map<String, Integer>>() {
			}.getType();

			parsedClaims = BaseModel.getGson().fromJson(mapAsJson, myType);
		} catch (Exception e) {
			Log.e(TAG, "crash while parse mapAsJson");
			e.printStackTrace();
		}

		if (parsedClaims == null) {
			Log.e(TAG, "list of new claims is null");
			return;
		}

		final Map<String, Integer> newClaims = parsedClaims;

		// The first lambda runs in the background, and its boolean result goes to the second
		// lambda. Any exception, including an interrupted sleep, goes to the third.
		new LvgAsyncTask<>(() -> {
			List<UploadFiles> filesOfClaims = new ArrayList<>();

			boolean isChanged = false;
			for (Map.Entry<String, Integer> item : newClaims.entrySet()) {
				Log.d(TAG, "key: " + item.getKey() + ", value: " + item.getValue());

				// A key that is not an integer falls back to 0 and is looked up as claim 0.
				int oldClaimId = 0;
				try {
					oldClaimId = Integer.parseInt(item.getKey());
				} catch (Exception e) {}

				List<UploadFiles> filesOfConcreteClaim = UploadFiles.getClaimById(oldClaimId);
				if (!filesOfConcreteClaim.isEmpty()) {
					filesOfClaims.addAll(filesOfConcreteClaim);
					isChanged = true;
				}
			}

			// The service is stopped, with the 3-second wait, only when at least one file of an
			// old claim was found.
			if (isChanged) {
				UploadOfflineFileService.stopUploadService();
				// Give the upload service time to stop.
				Thread.sleep(TimeUnit.SECONDS.toMillis(3));

				for (UploadFiles fileFromOldClaim : filesOfClaims) {
					// The map key is rebuilt from the file's own claim id. A missing entry (null)
					// skips that file without changing it.
					Integer newClaimId = newClaims.get(String.valueOf(fileFromOldClaim.getClaimId()));

					if (newClaimId == null) continue;

					Claims newClaim = Claims.getClaimById(newClaimId);

					// When the target claim is not in the local database, a non-local placeholder
					// with that ticket id is saved so the file has a claim to point to.
					if (newClaim == null) {
						newClaim = new Claims();
						newClaim.setIsLocal(false);
						newClaim.setTicketId(newClaimId);
						newClaim.save();
					}

					clearUploadData(fileFromOldClaim, newClaim);
				}
			}

			return isChanged;
		}, isChanged -> {
			if(isChanged) {
				LvgUploadJobService.startImmediately("FCM -> changeClaimByFCM()");
			}
		}, throwable -> {
			Log.e(TAG, "we have an error while claims are updating");
			throwable.printStackTrace();
			LvgUploadJobService.planeJob();
		}).execute();
	}

	/**
	 * The "change_files" payload maps a target claim id to a list of upload file ids. For example,
	 * {"40":[5,7]} moves files 5 and 7 to claim 40. Unlike changeClaimByFCM, the service is always
	 * stopped and the task always returns true.
	 */
	public static void changeClaimForFilesByFCM(RemoteMessage remoteMessage) {
		if (remoteMessage == null || remoteMessage.getData() == null) {
			Log.e(TAG, "remoteMessage == null || remoteMessage.getData()");
			return;
		}

		String mapAsJson = remoteMessage.getData().get("change_files");
		if (TextUtils.isEmpty(mapAsJson)) {
			Log.e(TAG, "changeClaimForFilesByFCM -> mapAsJson of new claims is null");
			return;
		}

		Map<String, List<Integer>> parsedFiles = null;
		try {
			Type myType = new TypeToken<Map<String, List<Integer>>>() {
			}.getType();

			parsedFiles = BaseModel.getGson().fromJson(mapAsJson, myType);
		} catch (Exception e) {
			Log.e(TAG, "changeClaimForFilesByFCM -> crash while parse mapAsJson");
			e.printStackTrace();
		}

		if (parsedFiles == null) {
			Log.e(TAG, "list with IDs of files is null");
			return;
		}

		final Map<String, List<Integer>> listWithOldFilesIdsAndNewClaimId = parsedFiles;

		new LvgAsyncTask<>(() -> {
			UploadOfflineFileService.stopUploadService();
			// Give the upload service time to stop.
			Thread.sleep(TimeUnit.SECONDS.toMillis(3));

			for (Map.Entry<String, List<Integer>> item : listWithOldFilesIdsAndNewClaimId.entrySet()) {
				// -1 marks a key that failed to parse, so a literal key "-1" is skipped as well.
				int claimId = -1;
				try {
					claimId = Integer.parseInt(item.getKey());
				}catch (Exception e) {
					e.printStackTrace();
				}
				if(claimId == -1){
					continue;
				}
				//search in local db
				Claims existedClaim = Claims.getClaimById(claimId);
				if(existedClaim == null){
					existedClaim = new Claims();
					existedClaim.setIsLocal(false);
					existedClaim.setTicketId(claimId);
					existedClaim.save();
				}
				for (int fileID : item.getValue()) {
					UploadFiles uploadFile = UploadFiles.getUploadFilesById(fileID);
					// File ids with no matching local row are ignored.
					if(uploadFile != null){
						clearUploadData(uploadFile,existedClaim);
					}
				}
			}
			return true;
		}, isChanged -> {
			if (isChanged) {
				LvgUploadJobService.startImmediately("FCM -> changeClaimForFilesByFCM()");
			}
		}, throwable -> {
			Log.e(TAG, "we have an error while files are updating");
			throwable.printStackTrace();
			LvgUploadJobService.planeJob();
		}).execute();
	}

	/**
	 * Part ETags are cleared before the transaction starts, so they are not rolled back if the
	 * save below fails.
	 */
	private static void clearUploadData(UploadFiles fileFromOldClaim, @Nullable Claims newClaim) {
		Log.d(TAG, "clearUploadData for " + fileFromOldClaim.getId());
		UploadFileETag.clearPartETags(fileFromOldClaim);

		// All field resets reach the database through the single save(). If
		// setTransactionSuccessful is not reached, endTransaction in finally ends the transaction
		// without committing it.
		ActiveAndroid.beginTransaction();
		try {
			fileFromOldClaim.setStatus(-3);
			fileFromOldClaim.setDemonstrationCode("");
			fileFromOldClaim.setDemonstrationUUID("");
			fileFromOldClaim.setDemonstrationId(0);

			fileFromOldClaim.setAwsUploadId(null);
			fileFromOldClaim.setAwsIsUpload(false);
			fileFromOldClaim.setDemoRequestID(null);
			fileFromOldClaim.setAwsKey(null);
			fileFromOldClaim.setAwsPolicy(null);
			fileFromOldClaim.setAwsSignature(null);

			fileFromOldClaim.setDemonstrationId(0);
			fileFromOldClaim.setDemonstrationUUID(null);
			fileFromOldClaim.setDemoRequestID(null);
			fileFromOldClaim.setDemonstration(null);
			fileFromOldClaim.setDemonstrationCode(null);
			fileFromOldClaim.setVideoRequestID(null);

			fileFromOldClaim.setVideoUUID(null);
			fileFromOldClaim.setPhotoRequestID(null);
			fileFromOldClaim.setPhotoUUID(null);
			fileFromOldClaim.setAttachmentUUID(null);

			fileFromOldClaim.setOffset(0L);

			// A null claim, as passed by reloadFiles, leaves the file attached to its current
			// claim.
			if (newClaim != null) {
				fileFromOldClaim.setClaimId(newClaim.getTicketId());
				fileFromOldClaim.setClaims(newClaim);
			}

			fileFromOldClaim.save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Fully resets every file returned by getAllUploadingFiles without moving it to another claim.
	 * It always returns true, so the upload job restarts even when the list is empty.
	 */
	public static void reloadFiles(){
		new LvgAsyncTask<>(() -> {
			UploadOfflineFileService.stopUploadService();
			Thread.sleep(TimeUnit.SECONDS.toMillis(3));
			List<UploadFiles> allUploadingFiles = UploadFiles.getAllUploadingFiles();
			if(!allUploadingFiles.isEmpty()){
				Log.d(TAG, "UploadOfflineFileService -> reloadFiles " + allUploadingFiles.size() + " files");
				for (UploadFiles uploadFiles : allUploadingFiles) {
					clearUploadData(uploadFiles, null);
				}
			}
			return true;
		},isChanged -> {
			if(isChanged) {
				LvgUploadJobService.startImmediately("FCM -> setAllFilesAsPrepare()");
			}
		}, throwable -> {
			Log.e(TAG, "we have an error while setAllFilesAsPrepare");
			throwable.printStackTrace();
			LvgUploadJobService.planeJob();
		}).execute();
	}

	/**
	 * Only sets status -3 and saves each file, one save per row and with no transaction. Upload
	 * identifiers, offset and part ETags are left as they are, unlike in reloadFiles.
	 */
	public static void setAllFilesAsPrepare(){
		new LvgAsyncTask<>(() -> {
			UploadOfflineFileService.stopUploadService();
			// Give the upload service time to stop.
			Thread.sleep(TimeUnit.SECONDS.toMillis(3));
			List<UploadFiles> allUploadingFiles = UploadFiles.getAllUploadingFiles();
			if(!allUploadingFiles.isEmpty()){
				Log.d(TAG, "UploadOfflineFileService -> setAllFilesAsPrepare " + allUploadingFiles.size() + " files");
				for (UploadFiles uploadFiles : allUploadingFiles) {
					uploadFiles.setStatus(-3);
					uploadFiles.save();
				}
			}
			return true;
		},isChanged -> {
			if(isChanged) {
				LvgUploadJobService.startImmediately("FCM -> setAllFilesAsPrepare()");
			}
		}, throwable -> {
			Log.e(TAG, "we have an error while setAllFilesAsPrepare");
			throwable.printStackTrace();
			LvgUploadJobService.planeJob();
		}).execute();
	}
}
