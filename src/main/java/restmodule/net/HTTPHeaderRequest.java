/*
 * Builds the Retrofit request interceptors that decide which headers each call carries. The
 * classes form one inheritance chain on ExtendHeaderRequest's shared map: every constructor runs
 * after its superclass constructor and adds its own entries, so a subclass entry replaces a
 * superclass entry with the same key. SimpleHeaderRequest adds app, version and agent headers,
 * PublicHeaderRequest adds the API token, and PrivateHeaderRequest adds session credentials, which
 * it refreshes before each request. JSONHeaderRequest stands apart and sets only the two JSON type
 * headers. The base intercept copies whatever the map holds onto the outgoing request.
 */
package restmodule.net;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import restmodule.models.Session;

import retrofit.RequestInterceptor;

public class HTTPHeaderRequest {

    /**
     * Add JSON settings to rest api request
     */
    public static class JSONHeaderRequest extends ExtendHeaderRequest {
        /**
         * Only the two JSON type headers are set: this class extends ExtendHeaderRequest directly,
         * so none of the app, token or session headers from the other classes are included.
         */
        public JSONHeaderRequest() {
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
        }
    }

    public static class PrivateHeaderRequest extends PublicHeaderRequest {

        /**
         * Filling credentials here, and not only in intercept, means getHeaders() already holds
         * them before any request; Rest.directRequest reads the map without ever calling
         * intercept.
         */
        public PrivateHeaderRequest() {
            setupCredentialsSession();
        }

        /**
         * Headers added here persist in the shared map for every later request sent through this
         * instance; any credential key set this way is overwritten at the next intercept.
         */
        public void addHeader(@NonNull String name, @NonNull String value) {
            headers.put(name, value);
        }

        @Override
        public void intercept(RequestFacade request) {
            // Credentials are re-read before every request because one interceptor instance serves
            // all calls of a service, so a login or logout after construction is still reflected.
            setupCredentialsSession();
            super.intercept(request);
        }

        public void removeHeader(@NonNull String name) {
            headers.remove(name);
        }

        /**
         * With no session all four credential headers are dropped, so a reused interceptor never
         * sends stale credentials. The self-service headers are only added when non-null, and are
         * removed while a session exists that lacks them.
         */
        void setupCredentialsSession() {
            Session session = SessionPrefs.getSession();
            if (session != null) {
                // The e-mail and token are stored even when they are null; Rest.directRequest
                // sends such null values as empty strings.
                headers.put("Zalrotia-Auth-Key", session.getEmail());
                headers.put("Zalrotia-Auth-Token", session.getToken());

                if (session.getSelfServiceAuthKey() != null) {
                    headers.put("Self-Service-Auth-Key", session.getSelfServiceAuthKey());
                } else {
                    headers.remove("Self-Service-Auth-Key");
                }

                if (session.getSelfServiceAuthToken() != null) {
                    headers.put("Self-Service-Auth-Token", session.getSelfServiceAuthToken());
                } else {
                    headers.remove("Self-Service-Auth-Token");
                }
            }
            else {
                headers.remove("Zalrotia-Auth-Key");
                headers.remove("Zalrotia-Auth-Token");
                headers.remove("Self-Service-Auth-Key");
                headers.remove("Self-Service-Auth-Token");
            }
        }
    }

    /**
     * Add simply default rest api settings to rest api request
     */
    public static class PublicHeaderRequest extends SimpleHeaderRequest {

        public PublicHeaderRequest() {
            // The API token is read once, at construction, so an existing instance keeps sending
            // the token it started with.
            headers.put("Zalrotia-Api-Token", CommonSingleton.getInstance().getAppSetting().getApiToken());
        }

        @Override
        public void intercept(RequestFacade request) {

            super.intercept(request);
        }
    }

    /**
     * Add default rest api settings to rest api request
     */
    public static class SimpleHeaderRequest extends ExtendHeaderRequest {

        public SimpleHeaderRequest() {
            // For an app named "Foo" with version code 42, this produces "Foo 42 (Android)".
            String zalrotiaApp = String.format("%s %s (%s)",
                    CommonUtils.getAppName(), CommonSingleton.getInstance().getVersionCode(), "Android");

            // Accept comes from the API server configuration, not a fixed JSON type;
            // JSONHeaderRequest's Accept value is not part of this chain.
            headers.put("Accept", CommonSingleton.getInstance().getLvgConf().getAPIServerConf().apiVersion.getAPIValue());
            headers.put("Zalrotia-Application", zalrotiaApp);
            headers.put("Zalrotia-Api-Version", "1.2.0");
            headers.put("User-Agent", CommonUtils.getUserAgent());
        }

        @Override
        public void intercept(RequestFacade request) {
            super.intercept(request);
        }
    }

    /**
     * Extension of RequestInterceptor that overrides intercept() to add some headers in rest api
     */
    public static class ExtendHeaderRequest implements RequestInterceptor {
        /**
         * Filled by the constructors of the chain in superclass-first order and changed later by
         * PrivateHeaderRequest. HashMap accepts null values and does not define an iteration
         * order, so headers go out in no fixed order.
         */
        Map<String, String> headers = new HashMap<>();

        /**
         * Returns the live map, not a copy, so a caller's changes also affect later intercept
         * calls.
         */
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public void intercept(RequestFacade request) {
            // Each map entry is added exactly once per request; because keys are unique, no header
            // name repeats.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }
}
