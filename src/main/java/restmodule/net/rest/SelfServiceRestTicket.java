/*
 * Builds a ticket service whose adapter replaces the one set by the parent constructor, reusing
 * the shared endpoint, converter, log level and normal UI client but with its own header
 * interceptor.
 */
package restmodule.net.rest;

import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;

import java.util.Map;

import restmodule.net.HTTPHeaderRequest;
import restmodule.net.IRestApi;
import restmodule.net.Rest;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class SelfServiceRestTicket extends RestTicket {

	public SelfServiceRestTicket() {
		super();

		RestAdapter.Builder builder = new RestAdapter.Builder();

		builder.setEndpoint(Rest.endPoint);
		builder.setConverter(Rest.getGsonConverter());
		builder.setLogLevel(Rest.LOG_LEVEL);
		builder.setLog(new Log.RetrofitLog());
		// Each request reads the stored session afresh and then leaves out its self-service pair,
		// as the calls of this client send the claim's own pair.
		builder.setRequestInterceptor(new HTTPHeaderRequest.PrivateHeaderRequest() {
			@Override
			public void intercept(RequestFacade request) {
				// A fresh PrivateHeaderRequest is built per request, so headers come from that new
				// object and not from any state held by this instance.
				HTTPHeaderRequest.PrivateHeaderRequest originalRequestInterceptor = new HTTPHeaderRequest.PrivateHeaderRequest();
				originalRequestInterceptor.removeHeader("Self-Service-Auth-Key");
				originalRequestInterceptor.removeHeader("Self-Service-Auth-Token");
				for (Map.Entry<String, String> entry : originalRequestInterceptor.getHeaders().entrySet())
					request.addHeader(entry.getKey(), entry.getValue());
			}
		});
		builder.setClient(new OkClient(Rest.uiHTTPNormalClient));

		// The test interceptor is added to the shared static client, so in debug builds it also
		// applies to every other service using that client.
		if (CommonSingleton.getDebug().isDebuggable())
			Rest.uiHTTPNormalClient.networkInterceptors().add(Rest.NETWORK_TEST_INTERCEPTOR);

		RestAdapter adapter = builder.build();
		setService(adapter.create(IRestApi.ITicket.class));
	}


}
