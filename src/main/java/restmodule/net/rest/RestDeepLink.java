/*
 * Turns a deep-link URI into a BaseDeepLink and reports the result through
 * OnDeepLinkActionObjectListener. getActionByDeepLink fetches the URI through Rest's callback
 * form, and DirectRequestActionByDeepLink parses the reply or retries once after a network error.
 * getActionByOpenURI runs on CommonSingleton's executor and makes two calls: a JSON request whose
 * reply carries a url field, then a fetch of that url, whose body is parsed. Both paths store the
 * URI being resolved in CommonSingleton.
 */
package restmodule.net.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

import errors.RequestError;

import restmodule.deeplink.BaseDeepLink;
import restmodule.models.Session;
import restmodule.net.HTTPHeaderRequest;
import restmodule.net.Rest;

public class RestDeepLink {
    private static final String TAG = RestDeepLink.class.getSimpleName();
    /**
     * Gson skips final, transient and static fields and expects dates with milliseconds and a zone
     * offset; here it only parses URIResponse.
     */
    private Gson gson = new GsonBuilder()
            .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

    public RestDeepLink() {
    }

    /**
     * Public headers are the default and are swapped for private ones only when SessionPrefs holds
     * a saved session; the same header object is reused if the request is retried.
     */
    public void getActionByDeepLink(String uri, OnDeepLinkActionObjectListener onDeepLinkActionObjectListener) {
        CommonSingleton.getInstance().setUriDeepLink(uri);
        HTTPHeaderRequest.ExtendHeaderRequest extendHeaderRequest = new HTTPHeaderRequest.PublicHeaderRequest();
        Session session = SessionPrefs.getSession();
        if (session != null) {
            extendHeaderRequest = new HTTPHeaderRequest.PrivateHeaderRequest();
        }
        Rest.directRequest(uri, extendHeaderRequest, new DirectRequestActionByDeepLink(uri, extendHeaderRequest, onDeepLinkActionObjectListener));
    }

    public void getActionByOpenURI(final String uri, final OnDeepLinkActionObjectListener onDeepLinkActionObjectListener) {
        CommonSingleton.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HTTPHeaderRequest.ExtendHeaderRequest extendHeaderRequest = new HTTPHeaderRequest.JSONHeaderRequest();
                    Response response = Rest.directRequest(uri, extendHeaderRequest);
                    // Once the first call returns 200, code holds 200; it changes only if the
                    // second call fails.
                    int code = 0;
                    if (response.code() == 200) {
                        code = response.code();
                        String value = response.body().string();
                        Rest.LoggingInterceptor.showLongString(value);
                        Type objectType = new TypeToken<URIResponse>() {}.getType();
                        URIResponse uriResponse = gson.fromJson(value, objectType);
                        // The stored URI is replaced by the resolved url before that url is
                        // checked, so it may become null.
                        CommonSingleton.getInstance().setUriDeepLink(uriResponse.url);

                        Session session = SessionPrefs.getSession();
                        String url = uriResponse.url;
                        if (url != null) {
                            extendHeaderRequest = session != null ? new HTTPHeaderRequest.PrivateHeaderRequest() : new HTTPHeaderRequest.PublicHeaderRequest();
                            response = Rest.directRequest(url, extendHeaderRequest);
                            if (response.code() == 200) {
                                value = response.body().string();
                                Rest.LoggingInterceptor.showLongString(value);
                                BaseDeepLink baseDeepLink = BaseDeepLink.createBaseDeepLink(value);
                                onDeepLinkActionObjectListener.success(value, baseDeepLink);
                                return;
                            }
                            code = response.code();
                            value = response.body().string();
                            Rest.LoggingInterceptor.showLongString(value);
                        }
                        // Reached in two cases: the reply had no url, giving status 200 with the
                        // JSON body, or the second fetch was not 200, giving that fetch's status
                        // and body.
                        onDeepLinkActionObjectListener.failure(RequestError.fromHttpStatus(uri, code, value));
                    } else {
                        onDeepLinkActionObjectListener.failure(RequestError.fromResponse(uri, response));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // After an I/O failure on either call, the stored URI is cleared before the
                    // error is reported.
                    CommonSingleton.getInstance().setUriDeepLink(null);
                    onDeepLinkActionObjectListener.failure(RequestError.fromRequestException(uri, e));
                }
            }
        });
    }

    /**
     * Gson fills url from the reply's "url" member and leaves it null when that member is absent.
     */
    private class URIResponse {
        public String url;
    }

    private class DirectRequestActionByDeepLink implements Rest.OnDirectRequestListener {

        private String url;
        private HTTPHeaderRequest.ExtendHeaderRequest header;
        private OnDeepLinkActionObjectListener onDeepLinkActionObjectListener;

        /**
         * Counts the retries for this one request; the object is passed back to Rest as its own
         * listener when a request is resent.
         */
        private int attempt = 0;

        public DirectRequestActionByDeepLink(String url, HTTPHeaderRequest.ExtendHeaderRequest header, OnDeepLinkActionObjectListener onDeepLinkActionObjectListener) {
            this.url = url;
            this.header = header;
            this.onDeepLinkActionObjectListener = onDeepLinkActionObjectListener;
        }

        @Override
        public void failure(RequestError requestError) {
            // Only NETWORK errors are retried. For example, a first NETWORK failure sets attempt
            // to 1 and resends the request, and a second one sets it to 2 and is reported. Every
            // other error type is reported at once.
            if (requestError.getType() == RequestError.ErrorType.NETWORK) {
                if (attempt < 1) {
                    attempt++;
                    Rest.directRequest(url, header, this);
                    return;
                }
                attempt++;
            }
            onDeepLinkActionObjectListener.failure(requestError);
        }

        @Override
        public void success(Response response) {
            String value;
            try {
                // If the body cannot be read, a body-read error is reported that names the URI
                // that was requested.
                value = response.body().string();
                BaseDeepLink baseDeepLink = BaseDeepLink.createBaseDeepLink(value);
                onDeepLinkActionObjectListener.success(value, baseDeepLink);
            } catch (IOException e) {
                e.printStackTrace();
                onDeepLinkActionObjectListener.failure(RequestError.fromBodyReadException(url, e));
            }
        }
    }

    /**
     * In the getActionByOpenURI path, both callbacks run on the executor thread and not on the
     * caller's thread.
     */
    public interface OnDeepLinkActionObjectListener {
        void success(String response, BaseDeepLink baseDeepLink);

        void failure(RequestError requestError);
    }
}
