package com.zalrotia.sdk.helpers;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.orange_box.storebox.StoreBox;
import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

import restmodule.models.BaseModel;

/**
 * This class is needed only to store short information about accepted rules of use
 */
public class TermsHelper {
	public static final String ZALROTIA_TERMS = "ZALROTIA_TERMS";
	public static final String ZALROTIA_PRIVACY = "ZALROTIA_PRIVACY";

	/**
	 * APPLY writes the preferences asynchronously, so a read straight after a save in another
	 * process may not see it.
	 */
	@SaveOption(SaveMode.APPLY)
	@FilePreferences("TERMS_STORE")
	private interface TermsStore {
		/**
		 * Getter and setter must share this key, because the whole accepted list is stored as one
		 * JSON string under it.
		 */
		@KeyByString("LIST_OF_ACCEPTED_TERMS")
		String getListAsJson();

		@KeyByString("LIST_OF_ACCEPTED_TERMS")
		void setListAsJson(String listAsJson);
	}

	private static TermsStore store;

	/**
	 * Synchronized so concurrent first callers build only one StoreBox instance.
	 */
	private static synchronized TermsStore getStore() {
		if (store == null) {
			store = StoreBox.create(LvgApplication.getContext(), TermsStore.class);
		}
		return store;
	}

	protected static void saveAcceptedClaimsList(List<String> newList) {
		// A null list clears the stored value, and later reads then return an empty list.
		if (newList == null) {
			getStore().setListAsJson(null);
			return;
		}
		Type myType = getTypeForListOfAcceptedTerms();

		String mapAsJson = BaseModel.getGson().toJson(newList, myType);
		getStore().setListAsJson(mapAsJson);
	}

	public static Type getTypeForListOfAcceptedTerms() {
		return new TypeToken<List<String>>() {
		}.getType();
	}

	protected static boolean isHashContainsInAcceptedClaimsList(String hash) {
		if (TextUtils.isEmpty(hash))
			return false;

		return getListOfAcceptedTerms().contains(hash);
	}

	protected static void addCustomHashToAcceptedClaimsList(String hash) {
		if (TextUtils.isEmpty(hash))
			return;

		List<String> list = getListOfAcceptedTerms();

		// Duplicates are skipped so the stored list holds each hash once, and nothing is written
		// when the hash is already present.
		if (!list.contains(hash)) {
			list.add(hash);
			saveAcceptedClaimsList(list);
		}
	}

	@NonNull
	private static List<String> getListOfAcceptedTerms() {
		// An absent or empty stored value yields a new empty mutable list, never null, so callers
		// can add to it.
		List<String> list = new ArrayList<>();

		String mapAsJson = getStore().getListAsJson();
		if (mapAsJson != null && !mapAsJson.equals("")) {
			Type myType = getTypeForListOfAcceptedTerms();

			list = BaseModel.getGson().fromJson(mapAsJson, myType);
		}

		return list;
	}

	/**
	 * Be great accurate with this method, because SDK marks accepted hash also using this key
	 */
	private static String getZalrotiaHash() {
		// The hash joins three decimal hashCodes as text, for example "12" + "-7" + "305" gives
		// "12-7305". Any edit to either raw file or the disclaimer string changes it, so earlier
		// acceptance no longer matches.
		return "" + getHashByFile(ZALROTIA_TERMS) +
			getHashByFile(ZALROTIA_PRIVACY) +
			LvgApplication.toString(R.string.sdk_disclaimer).hashCode();
	}

	public static boolean addCustomFileToStorage(@NonNull String key, @RawRes int localAddressOfFile) {
		// 0 is rejected because getRawFileByKey uses 0 to mean no file.
		if (TextUtils.isEmpty(key) || localAddressOfFile == 0)
			return false;

		filesStorage.put(key, localAddressOfFile);
		return true;
	}

	private static final Map<String, Integer> filesStorage = new HashMap<>();

	private static int getRawFileByKey(@NonNull String key) {
		switch (key) {
			case ZALROTIA_TERMS:
				return R.raw.zalrotia_terms_and_conditions;
			case ZALROTIA_PRIVACY:
				return R.raw.zalrotia_privacy_policy;
			// Custom keys cannot override the two built-in keys, because those cases are matched
			// first.
			default:
				Integer result = filesStorage.get(key);
				return result != null ? result : 0;
		}
	}

	public static boolean isZalrotiaTermsAccepted() {
		List<String> tempList = getListOfAcceptedTerms();

		if (tempList.contains(getZalrotiaHash()))
			return true;

		// An empty list with the agree flag set is treated as accepted, and the current hash is
		// stored so later checks match directly.
		if (tempList.isEmpty() && CommonSingleton.getInstance().getAppSetting().getAgree()) {
			setZalrotiaTermsAccepted();
			return true;
		}

		return false;
	}

	public static void setZalrotiaTermsAccepted() {
		List<String> tempList = getListOfAcceptedTerms();

		String hash = getZalrotiaHash();

		// The agree flag is set even when the hash is already stored.
		CommonSingleton.getInstance().getAppSetting().setAgree(true);

		if (!tempList.contains(hash)) {
			tempList.add(hash);
			saveAcceptedClaimsList(tempList);
		}
	}

	/**
	 * Show detail information about file in webview
	 */
	public static void showFile(String key, WebView view) {
		int address = getRawFileByKey(key);
		// Unknown keys map to 0 and are silently not shown.
		if (!TextUtils.isEmpty(key) && view != null && address != 0) {
			view.loadDataWithBaseURL(null, getDataFromRawFile(address), "text/html", "utf-8", null);
		}
	}

	/**
	 * @return The hash code of the content of the raw file registered under the key
	 */
	public static int getHashByFile(@NonNull String key) {
		return getDataFromRawFile(getRawFileByKey(key)).hashCode();
	}

	/**
	 * Reads the text of a raw resource with resourceId into a String. This should not be used on extremely large
	 * resources because of the performance cost of doing so.
	 * @param resourceId The resource ID to read the content of
	 * @return The text belonging to the specified resourceId or an empty string if an error occurred.
	 */
	@NonNull
	public static String getDataFromRawFile(@RawRes int resourceId) {
		String loadingDescription = "";
		try {
			InputStream res = LvgApplication.getContext().getResources().openRawResource(resourceId);

			// available() is expected to return the total size of the raw resource
			int available = res.available();
			byte[] buffer = new byte[available];
			// A single read assumes available() returned the whole size; a short read leaves
			// trailing zero bytes in the string.
			res.read(buffer);
			// Decodes with the platform default charset, though showFile declares utf-8.
			loadingDescription = new String(buffer);
			res.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loadingDescription;
	}
}
