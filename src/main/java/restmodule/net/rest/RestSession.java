/*
 * Sends session deletions through an ISession proxy on the normal UI client.
 */
package restmodule.net.rest;

import com.zalrotia.sdk.singletons.CommonSingleton;

import restmodule.net.IRestApi;
import restmodule.net.Rest;

import retrofit.Callback;
import retrofit.client.Response;

public class RestSession extends Rest {

	IRestApi.ISession service;


	public RestSession() {
		service = createThreadService(IRestApi.ISession.class,false,uiHTTPNormalClient,LOG_LEVEL);

	}

	public void delete(String sessionType, String sessionId, final Callback<Response> callback) {
		// Type and id go to the proxy twice, and the API token is read fresh from the app setting
		// on every call.
		service.delete(sessionType, sessionId, CommonSingleton.getInstance().getAppSetting().getApiToken(), sessionType, sessionId, callback);
	}


}
