/*
 * Resolves the API endpoints used by the REST layer and hands the result to a caller-supplied
 * callback. When the local config disables the auth service, the configured server becomes both
 * the work and root URL, and the callback succeeds at once on the calling thread. Otherwise the
 * auth service is queried asynchronously on a production or staging route chosen by config.
 * AuthCallback compares the returned URLs with the stored ones, then stores them or flags a data
 * reset, resets RestManager's REST service and forwards the result.
 */
package restmodule.net.rest;

import android.text.TextUtils;

import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.Log;

import restmodule.models.AuthService;
import restmodule.net.IRestApi;
import restmodule.net.Rest;
import restmodule.net.RestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RestAuthService extends Rest {
    public final static String AUTH_SERVICE_URL = "https://auth.sdk.example";

    private IRestApi.IAuthService service;
    public final String TAG = RestAuthService.class.getName();

    public RestAuthService() {
        // Bound to the fixed auth-service base URL rather than the stored endpoint, and uses the
        // UI normal client.
        service = createThreadService(AUTH_SERVICE_URL, IRestApi.IAuthService.class, false, uiHTTPNormalClient, LOG_LEVEL);
    }

    /**
     * Wraps the caller's callback: failures pass straight through, while successes update the
     * endpoints first.
     */
    private class AuthCallback implements Callback<AuthService> {
        private Callback<AuthService> callback;

        public AuthCallback(Callback<AuthService> callback) {
            this.callback = callback;
        }

        @Override
        public void failure(RetrofitError error) {
            callback.failure(error);
        }

        @Override
        public void success(AuthService s, Response response) {
            Log.d(TAG, "AuthService is enabled. Set current end point:" + s.getEnv().getWorkUrl());
            String endPoint = getEndPoint();
            String rootEndPoint = getRootEndPoint();

            // When no work or root endpoint is stored yet, both returned URLs are stored as given.
            if (TextUtils.isEmpty(endPoint) || TextUtils.isEmpty(rootEndPoint)) {
                updateEndPoint(s.getEnv().getWorkUrl(), s.getEnv().getRootUrl());
            } else {
                // A changed root authority leaves the stored endpoints untouched and only marks
                // the result as needing a data reset.
                if (!CommonUtils.compareURIAuthority(rootEndPoint, s.getEnv().getRootUrl())) {
                    Log.i(TAG, "AuthService is enabled. Need reset all date");
                    s.setNeedResetData(true);
                } else if (!CommonUtils.compareURIAuthority(endPoint, s.getEnv().getWorkUrl())) {
                    Log.i(TAG, "AuthService is enabled. Update work URL only");
                    updateEndPoint(s.getEnv().getWorkUrl(), s.getEnv().getRootUrl());
                }
            }

            //set rest endpoint
            RestManager.resetRestService();

            // Runs after RestManager.resetRestService in every branch, including the reset-needed
            // one.
            callback.success(s, response);
        }
    }



    public void getCustomerEndPoint(String customerId, Callback<AuthService> callback) {
        if (!CommonSingleton.getInstance().getLvgConf().isAuthEnabled()) { // local config checking
            AuthService authService;
            Log.d(TAG, "AuthService is disabled. Set current end point:" + CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server);
            String server = CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server;
            // The same server string is stored as both the work and root endpoint. Success is
            // delivered with a null Response, so callbacks must not rely on it.
            Rest.updateEndPoint(server, server);
            authService = new AuthService(server, server);
            callback.success(authService, null);
        } else {
            if (CommonSingleton.getInstance().getLvgConf().isProduction()) {
                service.getSelfServiceEndPointProduction(customerId, new AuthCallback(callback));
            } else {
                service.getSelfServiceEndPointStaging(customerId, new AuthCallback(callback));
            }
        }
    }

    /**
     * Mirrors getCustomerEndPoint but looks the endpoint up by enterprise id on the enterprise
     * routes.
     */
    public void getEnterpriseEndPoint(String enterpriseId, Callback<AuthService> callback) {
        if (!CommonSingleton.getInstance().getLvgConf().isAuthEnabled()) { // local config checking
            AuthService authService;
            Log.d(TAG, "AuthService is disabled. Set current end point:" + CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server);
            String server = CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server;
            Rest.updateEndPoint(server, server);
            authService = new AuthService(server, server);
            callback.success(authService, null);
        } else {
            if (CommonSingleton.getInstance().getLvgConf().isProduction()) {
                service.getEnterpriseEndPointProduction(enterpriseId, new AuthCallback(callback));
            } else {
                service.getEnterpriseEndPointStaging(enterpriseId, new AuthCallback(callback));
            }
        }
    }
}
