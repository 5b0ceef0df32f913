/*
 * Forwards user-profile, avatar-upload and inspector-availability calls unchanged to an
 * IUserProfile proxy built with the flag set to true on the normal UI client; each result arrives
 * only through the caller's callback.
 */
package restmodule.net.rest;

import android.location.Location;

import restmodule.models.InspectorAvailable;
import restmodule.models.profile.UserProfile;
import restmodule.net.IRestApi;
import restmodule.net.Rest;

import retrofit.Callback;

public class RestUser extends Rest {

	IRestApi.IUserProfile service;

	public RestUser() {
		service = createThreadService(IRestApi.IUserProfile.class, true, uiHTTPNormalClient, LOG_LEVEL);

	}

	public void deleteInspectorAvailable(Callback<InspectorAvailable> callback) {
		service.deleteInspectorAvailable(callback);
	}

	public void getS3UploadAvatarSettings(String apiVersion, String fileName, String fileType, long fileSize, String md5Checksum, Callback<UserProfile> callback) {
		service.getS3UploadAvatarSettings(apiVersion, fileName, fileType, fileSize, md5Checksum, callback);
	}

	public void getUserProfile(String customerId, Callback<UserProfile> callback) {
		service.getUserProfile(customerId, callback);
	}

	public void setInspectorAvailable(Location latLng, int length, Callback<InspectorAvailable> callback) {
		// Only the latitude and longitude of the location are sent, with length passed through; a
		// null location fails here before any request.
		service.setInspectorAvailable(latLng.getLatitude(), latLng.getLongitude(), length, callback);
	}

}
