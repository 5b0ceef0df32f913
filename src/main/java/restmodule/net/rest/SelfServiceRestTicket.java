package restmodule.net.rest;

import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;

import restmodule.net.HTTPHeaderRequest;
import restmodule.net.IRestApi;
import restmodule.net.Rest;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Ticket client that builds its own adapter on the normal UI client in place of the one set up by
 * RestTicket.
 */
public class SelfServiceRestTicket extends RestTicket {

	public SelfServiceRestTicket() {
		super();

		RestAdapter.Builder builder = new RestAdapter.Builder();

		builder.setEndpoint(Rest.endPoint);
		builder.setConverter(Rest.getGsonConverter());
		builder.setLogLevel(Rest.LOG_LEVEL);
		builder.setLog(new Log.RetrofitLog());
		// This interceptor has the self-service headers removed, but it is not the one passed to
		// the builder.
		HTTPHeaderRequest.PrivateHeaderRequest originalRequestInterceptor = new HTTPHeaderRequest.PrivateHeaderRequest();
		originalRequestInterceptor.removeHeader("Self-Service-Auth-Key");
		originalRequestInterceptor.removeHeader("Self-Service-Auth-Token");

		builder.setRequestInterceptor(new HTTPHeaderRequest.PrivateHeaderRequest());
		builder.setClient(new OkClient(Rest.uiHTTPNormalClient));

		// Adds the test interceptor to the shared client, so every service using that client gets
		// it, once more on each construction.
		if (CommonSingleton.getDebug().isDebuggable())
			Rest.uiHTTPNormalClient.networkInterceptors().add(Rest.NETWORK_TEST_INTERCEPTOR);

		RestAdapter adapter = builder.build();
		setService(adapter.create(IRestApi.ITicket.class));
	}


}
