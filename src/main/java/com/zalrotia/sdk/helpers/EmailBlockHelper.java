/*
 * Keeps a saved list of claim ids and a "blocked until" time, and uses them to decide whether
 * email is blocked for an upload file. A lazily created singleton loads both values from a
 * StoreBox preferences file the first time it is used. Each method that changes the list updates
 * the in-memory copy and then rewrites the whole list as JSON. FCM data messages can add ids
 * through the "block_claims" JSON array or set the time through the "block_time" string.
 * isEmailBlockedForFile returns true while that time is in the future or while the file's claim id
 * is in the list.
 */
package com.zalrotia.sdk.helpers;

import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.utils.Log;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.orange_box.storebox.StoreBox;
import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

import restmodule.models.BaseModel;

public class EmailBlockHelper {
	private static final String TAG = EmailBlockHelper.class.getSimpleName();
	private static EmailBlockHelper instance;
	/**
	 * Per the SaveOption annotation, writes use SaveMode.APPLY rather than a synchronous commit.
	 */
	private final EmailBlockStore store;

	/**
	 * In-memory mirror of the stored JSON; the add paths skip ids already present, so it holds no
	 * duplicates.
	 */
	private List<Integer> blockList;
	/**
	 * Epoch milliseconds; email counts as blocked while this is later than the current time.
	 */
	private long blockTime;

	@SaveOption(SaveMode.APPLY)
	@FilePreferences("EMAIL_BLOCK_STORE")
	private interface EmailBlockStore {
		@KeyByString("BLOCK_CLAIMS_LIST")
		void setBlockListAsJson(String json);

		@KeyByString("BLOCK_CLAIMS_LIST")
		String getBlockListAsJson();

		@KeyByString("BLOCK_TIME")
		void setBlockTime(long time);

		@KeyByString("BLOCK_TIME")
		long getBlockTime();
	}

	private EmailBlockHelper() {
		store = StoreBox.create(LvgApplication.getContext(),
				EmailBlockStore.class);

		String listAsJson = store.getBlockListAsJson();
		// A missing or empty stored value starts a new empty list, so later contains and add calls
		// have a list to work on.
		if (!TextUtils.isEmpty(listAsJson)) {
			Type type = getTypeOfBlockList();
			blockList = BaseModel.getGson().fromJson(listAsJson, type);
		} else {
			blockList = new ArrayList<>();
		}

		blockTime = store.getBlockTime();
	}

	public static void addClaimToBlockList(Integer claimId) {
		if (null != claimId) {
			// A duplicate id returns without writing to the store.
			if (!getInstance().blockList.contains(claimId)) {
				getInstance().blockList.add(claimId);
				storeCurrentBlockList();
			}
		}
	}

	public static void blockClaimsByFCM(RemoteMessage remoteMessage) {
		// If the "block_claims" key is absent, the list is left unchanged.
		if (null != remoteMessage && null != remoteMessage.getData() && null != remoteMessage.getData().get("block_claims")) {
			try {
				// Malformed JSON throws, the catch below handles it, and the list stays as it was.
				List<Integer> newBlockList = BaseModel.getGson().fromJson(remoteMessage.getData().get("block_claims"),
						new TypeToken<List<Integer>>() {}.getType());
				Log.d(TAG, "blockClaimsByFCM()");
				if (null != newBlockList) {
					// Merges instead of replacing: an existing [5, 7] plus a message of [7, 9]
					// gives [5, 7, 9].
					for (Integer claimId : newBlockList) {
						if (getInstance().blockList.contains(claimId)) {
							continue;
						}
						getInstance().blockList.add(claimId);
					}
					storeCurrentBlockList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void blockTimeByFCM(RemoteMessage remoteMessage) {
		if (null != remoteMessage && null != remoteMessage.getData()) {
			String blockTime = remoteMessage.getData().get("block_time");

			if (!TextUtils.isEmpty(blockTime)) {
				try {
					// The text is parsed in the device's default time zone; a string that does not
					// match this pattern throws and leaves the block time unchanged.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Date newBlockTime = sdf.parse(blockTime);

					Log.d(TAG, "new block time: " + sdf.format(newBlockTime));

					setBlocktime(newBlockTime.getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The first call runs the constructor, which reads both stored values.
	 */
	public static EmailBlockHelper getInstance() {
		if (null == instance) {
			instance = new EmailBlockHelper();
		}
		return instance;
	}

	private Type getTypeOfBlockList() {
		return new TypeToken<List<Integer>>() {
		}.getType();
	}

	public static boolean isEmailBlockedForFile(UploadFiles uploadFile) {
		// A claim id of zero or less counts as no claim, so the file is never blocked.
		if (null == uploadFile || uploadFile.getClaimId() <= 0) {
			return false;
		}

		int claimId = uploadFile.getClaimId();
		long nowTime = System.currentTimeMillis();

		// The time check blocks every file; the list check blocks only listed claims.
		return getInstance().blockTime > nowTime
				|| getInstance().blockList.contains(claimId);
	}

	public static void removeClaimFromBlockList(Integer claimId) {
		if (null != claimId) {
			if (getInstance().blockList.contains(claimId)) {
				// claimId is an Integer, so remove(Object) removes it by value, not by index.
				if (getInstance().blockList.remove(claimId)) {
					storeCurrentBlockList();
				}
			}
		}
	}

	/**
	 * Setting memory and store together means the current session and the next process load see
	 * the same time.
	 */
	public static void setBlocktime(long blocktime) {
		getInstance().blockTime = blocktime;
		getInstance().store.setBlockTime(blocktime);
	}

	private static void storeCurrentBlockList() {
		Type type = getInstance().getTypeOfBlockList();
		String listAsJson = BaseModel.getGson().toJson(getInstance().blockList, type);
		getInstance().store.setBlockListAsJson(listAsJson);
	}

	/**
	 * Clears every claim id but leaves the block time as it is.
	 */
	public static void unblockClaimsByFCM() {
		Log.d(TAG, "unblockClaimsByFCM()");
		getInstance().blockList.clear();
		storeCurrentBlockList();
	}
}
