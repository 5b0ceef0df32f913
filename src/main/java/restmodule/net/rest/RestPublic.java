/*
 * Wraps the app's public REST calls by forwarding arguments to one of two IPublic proxies built on
 * the normal UI client, which differ only in the flag given to createThreadService. Password,
 * login, deep-link and upload-status calls use service, while settings calls pick a proxy by app
 * type or an explicit flag. Asynchronous settings requests pass through SettingsCallback, which
 * stores each received setting and, on network failure, answers from that store before reporting
 * the error.
 */
package restmodule.net.rest;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.Settings;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.exceptions.LvgSettingIsNull;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import restmodule.models.ChangePasswordResponse;
import restmodule.models.LvgSettings;
import restmodule.models.ResetPassword;
import restmodule.models.Session;
import restmodule.models.TicketsCount;
import restmodule.models.ValidApi;
import restmodule.models.sync.SyncListRequest;
import restmodule.net.IRestApi;
import restmodule.net.Rest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RestPublic extends Rest {

	private IRestApi.IPublic service;
	private IRestApi.IPublic privateService;

	public RestPublic() {
		service = createThreadService(IRestApi.IPublic.class, false, uiHTTPNormalClient, LOG_LEVEL);
		privateService = createThreadService(IRestApi.IPublic.class, true, uiHTTPNormalClient, LOG_LEVEL);
	}

	/**
	 * Packs the four values under bracketed user keys and hands the map to putNewPassword; nothing
	 * is checked here.
	 */
	public void changePassword(String email, String oldPassword, String newPassword, String newPasswordConfirm, Callback<ChangePasswordResponse> callback) {
		Map<String, String> data = new HashMap<>();

		data.put("user[email]", email);
		data.put("user[current_password]", oldPassword);
		data.put("user[password]", newPassword);
		data.put("user[password_confirmation]", newPasswordConfirm);

		service.putNewPassword(data, callback);

	}

	/**
	 * Uses the fixed type "Photo" and the checksum already kept on the record, while the
	 * UploadFiles overload hashes the file itself.
	 */
	public void checkIfUploadCompleted(PhotoFiles photoFiles) {

		checkIfUploadCompleted(
				"Photo",
				photoFiles.getPhotoUUID(),
				photoFiles.getCheckSum()
		);

	}

	public void checkIfUploadCompleted(UploadFiles uploadFile) {
        // A missing file sends nothing and raises no error, so the caller gets no status call.
        File originalFile = new File(uploadFile.getFilePath());
        if(originalFile.exists()){
			String checksumString = FileUtils.getMD5(uploadFile.getFilePath());
			checkIfUploadCompleted(uploadFile.getTypeAsString(), uploadFile.getFileUUID(), checksumString);
		}
	}

	@Deprecated
	public void checkIfUploadCompleted(String storageType){
		service.checkIfUploadCompleted(storageType);

	}
	/**
	 * Blocking call with no callback; a failed request is thrown to the caller as RetrofitError.
	 */
	public void checkIfUploadCompleted(String storageType, String uuid, String checkSum) throws RetrofitError {
		service.checkIfUploadCompleted(storageType, uuid, checkSum);
	}

	public void getApiVersions(Callback<List<ValidApi>> callback) {
		service.getApiVersions(getAppName(),
				getOSName(),
				getAppVersion(), callback);
	}

	/**
	 * Every variant other than BASE counts as private, so only BASE apps use the plain service.
	 */
	public void getSettings(String settingType, Integer id, final Callback<LvgSettings> callback) {

		boolean isPrivateAPIEnabled = CommonSingleton.getInstance().getAppType() != LibraryVariants.BASE;

		getSettings(isPrivateAPIEnabled, settingType, id, callback);
	}

	/**
	 * Synchronous twin that applies the same app-type rule but returns the proxy's result
	 * directly, so nothing is stored and no local fallback applies.
	 */
	public LvgSettings getSettings(String settingType, Integer id) {
		if(CommonSingleton.getInstance().getAppType() == LibraryVariants.BASE){
			return service.getSettings(getAppName(),
					getOSName(),
					getAppVersion(),
					settingType,
					id);
		} else {
			return privateService.getSettings(getAppName(),
					getOSName(),
					getAppVersion(),
					settingType,
					id);
		}
	}

	/**
	 * Both branches send identical arguments and wrap the callback the same way; only the proxy
	 * differs.
	 */
	public void getSettings(boolean isPrivate, String settingType, Integer id, final Callback<LvgSettings> callback) {
		if (isPrivate)
			privateService.getSettings(getAppName(),
					getOSName(),
					getAppVersion(),
					settingType,
					id,
					new SettingsCallback(
							settingType,
							id,
							callback));
		else
			service.getSettings(getAppName(),
					getOSName(),
					getAppVersion(),
					settingType,
					id,
					new SettingsCallback(
							settingType,
							id,
							callback));


	}

	private class SettingsCallback implements Callback<LvgSettings> {

		private Callback<LvgSettings> callback;
		private String objectType;
		private Integer objectId;

		public SettingsCallback(String objectType, Integer objectId, Callback<LvgSettings> callback) {
			this.callback = callback;
			this.objectType = objectType;
			this.objectId = objectId;
		}

		@Override
		public void failure(RetrofitError error) {

			// On network errors fall back to locally stored settings, then to the server settings
			if (error.getKind() == RetrofitError.Kind.NETWORK) {

				// Looked up under the request's own type and id, e.g. type T with id 7 finds what
				// the last success for T and 7 stored.
				LvgSettings settings = Settings.findSettings(objectType, objectId);

				if (settings != null) {
					// Fallback results carry a null Response, so callers must not rely on one.
					callback.success(settings, null);
					return;
				} else {

					// When the singleton holds no server setting it throws LvgSettingIsNull, which
					// is swallowed so control reaches the original error.
					try {
						settings = CommonSingleton.getInstance().getServerSetting();
						callback.success(settings, null);
						return;
					} catch (LvgSettingIsNull ignore) {
					}
				}
			}
			callback.failure(error);
		}

		@Override
		public void success(LvgSettings settings, Response response) {
			// Storing before forwarding keeps the local copy current, so a later network failure
			// can fall back to this result.
			Settings.updateSetting(objectType, objectId, settings);
			callback.success(settings, response);
		}
	}

	public void login(String email, String password, final Callback<Session> callback) {

		service.postAuth(email, password, callback);
	}

	public void resetPassword(String email, final Callback<ResetPassword> callback) {

		service.postResetPassword(email, callback);
	}

	public void sendDeepLink(@NonNull String demoState, Callback<TicketsCount> callback) {

		service.sendDeepLink(demoState, callback);
	}

	public void updateProgressUpload(String fileUUID, String storageType, String progress) {
		service.updateProgressUpload(fileUUID, storageType, progress);
	}

	public void uploadSyncError(SyncListRequest syncListRequest) throws RetrofitError {
		service.uploadSyncError(syncListRequest);
	}
}
