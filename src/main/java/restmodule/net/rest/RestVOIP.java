/*
 * Forwards VOIP call, reference-code and audio requests to an IVoip proxy; unlike the other
 * wrappers it uses the critical UI client and the VOIP log level, and each reply goes only to the
 * given callback.
 */
package restmodule.net.rest;

import com.zalrotia.sdk.utils.DateUtilities;

import java.util.Date;

import restmodule.models.VoipActiveCall;
import restmodule.models.VoipAudio;
import restmodule.models.VoipRefCode;
import restmodule.net.IRestApi;
import restmodule.net.Rest;

import retrofit.Callback;
import retrofit.ResponseCallback;

public class RestVOIP extends Rest {

	private IRestApi.IVoip service;

	public RestVOIP() {
		service = createThreadService(
				IRestApi.IVoip.class,
				true,
				uiHTTPCriticalClient,
				LOG_LEVEL_VOIP);
	}

	public void cancel(String callId, ResponseCallback callback) {
		// The cancel time is taken from the device clock at call time and sent as an ISO string.
		String now = DateUtilities.getDateTimeAsISOString(new Date(System.currentTimeMillis()));
		service.cancel(callId, now, callback);
	}

	public void deleteRefCode(int voipRefCodeId, ResponseCallback callback) {
		service.deleteRefCode(voipRefCodeId, callback);
	}

	public void getActiveCalls(String refCode, String fcmToken, String availabilityStatus, Callback<VoipActiveCall> callback) {
		service.getActiveCalls(refCode, fcmToken, availabilityStatus, callback);
	}

	public void getAudio(String type, Callback<VoipAudio> callback) {
		service.getAudio(type, callback);
	}

	public void postRefCode(String refCode, String fcmToken, Integer demonstrationId, String availabilityStatus, Callback<VoipRefCode> callback) {
		service.postRefCode(refCode, fcmToken, demonstrationId, availabilityStatus, callback);
	}

}
