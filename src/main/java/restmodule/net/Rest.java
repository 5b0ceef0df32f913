/*
 * Static hub of the REST layer. It keeps OkHttpClients with per-purpose timeouts and builds
 * Retrofit service proxies from them, attaching a shared Gson converter and a public or private
 * header interceptor from HTTPHeaderRequest. It can also send plain OkHttp GETs with those
 * headers, either synchronously or on a submitted task. It maps RetrofitError to RestError codes,
 * and it keeps the API endpoints in file-backed preferences. init() must run before getEndPoint,
 * getRootEndPoint or updateEndPoint, which require the settings it creates; updateEndPoint then
 * clears RestManager's cached services.
 */
package restmodule.net;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.Log;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import errors.RequestError;

import net.orange_box.storebox.StoreBox;
import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

import restmodule.models.NetMetaData;
import restmodule.models.RestError;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

public class Rest {

    //<editor-fold desc="Constants">

    public final static int HTTP_BAD_REQUEST = 400;

    public final static int HTTP_UNAUTHORIZED = 401;

    public final static int HTTP_FORBIDDEN = 403;

    public final static int HTTP_UNPROCESSABLE_ENTRY = 422;

    public final static int HTTP_UPGRADE_REQUIRED = 426;

    public final static int HTTP_INTERNAL_SERVER_ERROR = 500;

    /**
     * These negative codes are local markers, not HTTP statuses, so they cannot collide with a
     * real response code in RestError.
     */
    public final static int HTTP_UNPARSEABLE_ERROR = -1;
    public final static int NETWORK_ERROR = -2;
    public final static int INTERNAL_ERROR = -3;
    public final static int TIMEOUT_HEARTBEAT = 3000; //3 sec
    public final static int TIMEOUT_UI_CRITICAL = 6000; //6 sec
    public final static int TIMEOUT_UI_NORMAL = 15000; //15 sec
    /**
     * 60 seconds, used for long-operation write and read timeouts and for the synchronous
     * directRequest.
     */
    public final static int TIMEOUT_LONG_OPERATION = 60000;

    /**
     * Used only to parse HTTP error bodies in toRestError. Dates use a pattern with milliseconds
     * and a numeric zone offset; final, transient and static fields are skipped in both
     * directions.
     */
    private static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .create();

    /**
     * Built lazily by getGsonConverter with the same settings as gson, and then shared by every
     * service created here.
     */
    private static GsonConverter mGsonConverter;

    /**
     * The device and app fields stay null until init() fills them, except osName and deviceModel,
     * which have starting values; init() replaces deviceModel.
     */
    private static String osName = "Android";
    private static String osVersion;
    private static String deviceModel = Build.MODEL;
    private static String appID;
    private static String appName;
    private static String appVersion;
    private static String deviceType;
    private static String deviceAppUUID;
    private static String deviceUUID;

    /**
     * FULL logging is the general default; VOIP, heartbeat and uploader traffic all resolve to
     * NONE through this chain of aliases.
     */
    public static final RestAdapter.LogLevel LOG_LEVEL = RestAdapter.LogLevel.FULL;
    /* Voip request/response log*/
    public static final RestAdapter.LogLevel LOG_LEVEL_VOIP = RestAdapter.LogLevel.NONE;
    public static final RestAdapter.LogLevel LOG_LEVEL_HEARTBEAT = LOG_LEVEL_VOIP;
    public static final RestAdapter.LogLevel LOG_LEVEL_UPLOADER = LOG_LEVEL_HEARTBEAT;


    /**
     * Applied as a network interceptor, so the real request is still sent. Afterwards, while
     * debugging is on and error throwing is enabled, the response code, body and message are
     * replaced by the configured debug error, keeping the original content type, so callers see a
     * simulated server failure.
     */
    protected static final Interceptor NETWORK_TEST_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            if (CommonSingleton.getDebug().isDebuggable() && CommonSingleton.getDebug().isThrowError()) {
                return response.newBuilder()
                        .code(CommonSingleton.getDebug().getError().getErrorNumber())
                        .body(ResponseBody.create(response.body().contentType(), CommonSingleton.getDebug().getError().getErrorMessage()))
                        .message(CommonSingleton.getDebug().getError().getErrorMessage())
                        .build();
            }
            return response;
        }
    };

    //</editor-fold>

    //<editor-fold desc="Fields">

    protected static IRestServiceSetting restServiceSetting;


    /**
     * These clients are shared by every service built on them; their timeouts are set once in the
     * static block below.
     */
    protected static OkHttpClient uiHTTPCriticalClient = new OkHttpClient();

    protected static OkHttpClient uiHTTPNormalClient = new OkHttpClient();

    protected static OkHttpClient srvHTTPLongOperationClient = new OkHttpClient();

    /**
     * Both fields are set by init() and updateEndPoint; endPoint is the default base URL for
     * createThreadService.
     */
    protected static String rootEndPoint;
    protected static String endPoint;

    /**
     * The heartbeat client is compared by hashCode in createThreadService so that it gets the
     * debug error interceptor only when heartbeat errors are enabled.
     */
    protected static OkHttpClient heartbeatHTTPClient = new OkHttpClient();
    //</editor-fold>

    //<editor-fold desc="Proxy Factory">

    static {
        // Timeouts per client: critical UI calls 6 s, normal UI 15 s, long operations connect in
        // 30 s and then allow 60 s for write and read, and heartbeat 3 s.
        uiHTTPCriticalClient.setConnectTimeout(TIMEOUT_UI_CRITICAL, TimeUnit.MILLISECONDS);
        uiHTTPCriticalClient.setWriteTimeout(TIMEOUT_UI_CRITICAL, TimeUnit.MILLISECONDS);
        uiHTTPCriticalClient.setReadTimeout(TIMEOUT_UI_CRITICAL, TimeUnit.MILLISECONDS);

        uiHTTPNormalClient.setConnectTimeout(TIMEOUT_UI_NORMAL, TimeUnit.MILLISECONDS);
        uiHTTPNormalClient.setWriteTimeout(TIMEOUT_UI_NORMAL, TimeUnit.MILLISECONDS);
        uiHTTPNormalClient.setReadTimeout(TIMEOUT_UI_NORMAL, TimeUnit.MILLISECONDS);

        srvHTTPLongOperationClient.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
        srvHTTPLongOperationClient.setWriteTimeout(TIMEOUT_LONG_OPERATION, TimeUnit.MILLISECONDS);
        srvHTTPLongOperationClient.setReadTimeout(TIMEOUT_LONG_OPERATION, TimeUnit.MILLISECONDS);

        heartbeatHTTPClient.setConnectTimeout(TIMEOUT_HEARTBEAT, TimeUnit.MILLISECONDS);
        heartbeatHTTPClient.setWriteTimeout(TIMEOUT_HEARTBEAT, TimeUnit.MILLISECONDS);
        heartbeatHTTPClient.setReadTimeout(TIMEOUT_HEARTBEAT, TimeUnit.MILLISECONDS);
    }

    /**
     * Create Protocol Gateway and default Rest API config
     *
     * @param cls                  Rest API class
     * @param setPrivateHttpHeader Header with session data, set to "false" if user haven't session yet
     * @param httpClient           Client HTTP to manage request
     * @param logLevel             Default level log for thread method
     * @param <T>                  API Service
     */
    public static <T> T createThreadService(Class<T> cls, boolean setPrivateHttpHeader, OkHttpClient httpClient, RestAdapter.LogLevel logLevel) {
        // Uses the static endPoint, which is null until init() has run.
        return createThreadService(endPoint, cls, setPrivateHttpHeader, httpClient, logLevel);
    }

    /**
     * Create Protocol Gateway and default Rest API config
     *
     * @param endpoint             Points server
     * @param cls                  Rest API class
     * @param setPrivateHttpHeader Header with session data, set to "false" if user haven't session yet
     * @param httpClient           Client HTTP to manage request
     * @param logLevel             Default level log for thread method
     * @param <T>                  API Service
     */
    public static <T> T createThreadService(String endpoint, Class<T> cls, boolean setPrivateHttpHeader, OkHttpClient httpClient, RestAdapter.LogLevel logLevel) {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(endpoint);
        builder.setConverter(getGsonConverter());
        // The interceptor goes into the client's own list, so it affects every service built on
        // that shared client, not just this one.
        if (CommonSingleton.getDebug().isDebuggable()) {
            httpClient.networkInterceptors().add(NETWORK_TEST_INTERCEPTOR);
        }
        builder.setLogLevel(logLevel);
        builder.setLog(new Log.RetrofitLog());
        // A fresh interceptor is created for each service: private adds session credentials,
        // public adds only app and token headers.
        builder.setRequestInterceptor(setPrivateHttpHeader ? new HTTPHeaderRequest.PrivateHeaderRequest() : new HTTPHeaderRequest.PublicHeaderRequest());
        // With no client set, RestAdapter falls back to its own default client.
        if (httpClient != null) {
            builder.setClient(new OkClient(httpClient));
            if (CommonSingleton.getDebug().isDebuggable()) {
                if (httpClient.hashCode() != heartbeatHTTPClient.hashCode() || CommonSingleton.getDebug().isEnabledHeartbeatNetworkError()) {
                    httpClient.networkInterceptors().add(NETWORK_TEST_INTERCEPTOR);
                }
            }
        }
        // Returns a dynamic proxy implementing the API interface cls, bound to the endpoint,
        // converter and interceptor configured above.
        return builder.build().create(cls);
    }

    /**
     * Added as an application interceptor in debug mode; it logs the URL, connection and headers
     * before the call, then the response headers and the elapsed time.
     */
    public static class LoggingInterceptor implements Interceptor {

        /**
         * Logcat truncates long lines, so text over 4000 characters is logged in slices. For a
         * 9000-character string, chunkCount is 2 and the loop logs [0,4000), [4000,8000) and then
         * substring(8000) for the rest.
         */
        public static void showLongString(String str) {
            if (str != null && str.length() > 4000) {
                int max_log_length = 4000;
                int chunkCount = str.length() / max_log_length;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = max_log_length * (i + 1);
                    if (max >= str.length()) {
                        Log.v("RestAPI", str.substring(max_log_length * i));
                    } else {
                        Log.v("RestAPI", str.substring(max_log_length * i, max));
                    }
                }
            } else {
                Log.v("RestAPI", str);
            }
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            long startTime = System.nanoTime();
            Log.d("RestAPI", String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));
            Response response = chain.proceed(request);
            long endTime = System.nanoTime();
            // The nanosecond difference divided by 1e6 gives milliseconds; for example, 12,345,678
            // ns prints as "12.3ms".
            Log.d("RestAPI", String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (endTime - startTime) / 1e6d, response.headers()));
            return response;
        }

    }

    /**
     * Send get request by using direct HTTP client
     *
     * @param url       Url for request
     * @param httpCache Env header
     */
    public static Response directRequest(String url, HTTPHeaderRequest.ExtendHeaderRequest httpCache) throws IOException {
        // A new client is made for each call with 60 s timeouts; none of the shared clients or
        // their interceptors are used.
        final OkHttpClient client = new OkHttpClient();
        if (CommonUtils.isDebugMode()) {
            client.interceptors().add(new LoggingInterceptor());
        }
        client.setConnectTimeout(TIMEOUT_LONG_OPERATION, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(TIMEOUT_LONG_OPERATION, TimeUnit.MILLISECONDS);
        client.setReadTimeout(TIMEOUT_LONG_OPERATION, TimeUnit.MILLISECONDS);
        Request.Builder builder = new Request.Builder();
        // Headers come straight from getHeaders() without calling intercept, so a
        // PrivateHeaderRequest contributes the credentials from its construction or from its last
        // intercept.
        for (Map.Entry<String, String> entry : httpCache.getHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        builder.url(url);
        // no-cache makes OkHttp validate with the server instead of serving a stored response.
        builder.cacheControl(new CacheControl.Builder().noCache().build());

        // Runs synchronously on the calling thread and returns the response whatever its status;
        // the caller owns the response body, and IOException propagates.
        return client.newCall(builder.build()).execute();
    }

    /**
     * Asynchronous variant: the call runs inside a task given to CommonSingleton.submit, with 15 s
     * timeouts, and the listener is called from that task.
     */
    public static void directRequest(final String uri, final HTTPHeaderRequest.ExtendHeaderRequest restHeader, final OnDirectRequestListener onDirectRequestListener) {
        CommonSingleton.submit(new Runnable() {
            @Override
            public void run() {

                final OkHttpClient client = new OkHttpClient();
                if (CommonUtils.isDebugMode()) {
                    client.interceptors().add(new LoggingInterceptor());
                }
                client.setConnectTimeout(TIMEOUT_UI_NORMAL, TimeUnit.MILLISECONDS);
                client.setWriteTimeout(TIMEOUT_UI_NORMAL, TimeUnit.MILLISECONDS);
                client.setReadTimeout(TIMEOUT_UI_NORMAL, TimeUnit.MILLISECONDS);
                Request.Builder builder = new Request.Builder();
                for (Map.Entry<String, String> entry : restHeader.getHeaders().entrySet()) {
                    // A self-service session has no e-mail or token: sent empty, as Retrofit does.
                    builder.addHeader(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
                builder.url(uri);
                builder.cacheControl(new CacheControl.Builder().noCache().build());

                Request request = builder.build();
                try {
                    Response response = client.newCall(request).execute();
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, is reported as a RequestError built from the response.
                    if (response.code() == 200) {
                        onDirectRequestListener.success(response);
                    } else {
                        onDirectRequestListener.failure(RequestError.fromResponse(uri, response));
                    }
                } catch (IOException e) {
                    // Only IOException is routed to the listener; other exceptions thrown inside
                    // the task do not reach it.
                    onDirectRequestListener.failure(RequestError.fromException(uri, e));
                }
            }
        });
    }

    /**
     * Reads the stored preference, not the static endPoint field.
     */
    public static String getEndPoint() {
        Objects.requireNonNull(restServiceSetting, "Can't get end point, init() must call first ");
        return restServiceSetting.getEndPoint();
    }

    public static GsonConverter getGsonConverter() {
        if (mGsonConverter == null) {
            mGsonConverter = new GsonConverter(new GsonBuilder()
                    .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .create());
        }
        return mGsonConverter;
    }

    protected static String getOSName() {
        return osName;
    }

    protected static String getOsVersion() {
        return osVersion;
    }

    public static String getRootEndPoint() {
        Objects.requireNonNull(restServiceSetting, "Can't get root end point, init() must call first ");
        return restServiceSetting.getRootEndPoint();
    }

    /**
     * Caches device and app details, then opens the stored settings and picks the endpoints. By
     * default both use the configured server; with auth enabled the stored values replace them. If
     * a session exists but nothing is stored, the configured server is used and persisted through
     * updateEndPoint, which also resets RestManager.
     */
    public static void init() {
        appID = CommonUtils.getAppId();
        appName = CommonUtils.getAppName();
        appVersion = CommonUtils.getAppInfo().versionName;
        osVersion = CommonUtils.getDeviceOSVersion();

        deviceModel = CommonUtils.getDeviceModel();
        deviceType = CommonUtils.getDeviceType();
        deviceAppUUID = CommonUtils.getDeviceAppUUID();
        deviceUUID = CommonUtils.getDeviceUUID();


        restServiceSetting = StoreBox.create(LvgApplication.getContext(), IRestServiceSetting.class);

        endPoint = CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server;
        rootEndPoint = CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server;
        if (CommonSingleton.getInstance().getLvgConf().isAuthEnabled()) {
            // Stored values are used as they are, so without a saved endpoint these become null or
            // empty unless the session check below replaces them.
            endPoint = restServiceSetting.getEndPoint();
            rootEndPoint = restServiceSetting.getRootEndPoint();
        }
        if (SessionPrefs.isSession() && TextUtils.isEmpty(restServiceSetting.getEndPoint())) {
            endPoint = CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server;
            rootEndPoint = CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server;
            updateEndPoint(endPoint, rootEndPoint);
        }
    }

    /**
     * Set UI error
     */
    public static void processUIError(RetrofitError retrofitError) {
        // Shows a one-off error alert; the overload below attaches the request metadata and posts
        // a sticky error instead.
        EventAlert.error(toRestError(retrofitError));
    }

    /**
     * Set stick error
     */
    public static void processUIError(RetrofitError retrofitError, NetMetaData netMetaData) {
        EventAlert.stickyError(netMetaData, toRestError(retrofitError));
    }

    /**
     * Return RestError from given RetrofitError
     */
    public static @NonNull
    RestError toRestError(@NonNull RetrofitError retrofitError) {
        // These defaults apply if reading the kind or response throws: the kind stays UNEXPECTED,
        // so the switch rethrows the original error; the 520 placeholder response is then never
        // read.
        RetrofitError.Kind errorKind = RetrofitError.Kind.UNEXPECTED;
        retrofit.client.Response response = new retrofit.client.Response("", 520, "", new ArrayList<>(), null);
        try {
            errorKind = retrofitError.getKind();
            response = retrofitError.getResponse();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("REST.class error", ex.getMessage());
        }

        RestError restError = null;
        switch (errorKind) {
            // No connection gets a fixed message and NETWORK_ERROR (-2) and is not reported to
            // ErrorHandler.
            case NETWORK:
                RestError netError = new RestError();
                netError.setError("No internet connection");
                netError.setErrorCode(NETWORK_ERROR);
                return netError;
            // A body that could not be converted is reported to ErrorHandler and surfaces as
            // HTTP_UNPARSEABLE_ERROR (-1).
            case CONVERSION:
                ErrorHandler.getInstance().setError(retrofitError, "Conversion error");
                RestError conversionError = new RestError();
                conversionError.setError("Internal application error");
                conversionError.setErrorCode(HTTP_UNPARSEABLE_ERROR);
                return conversionError;
            case HTTP:
                try {
                    // The body is expected as a TypedByteArray; if the cast or parse fails, the
                    // failure is reported and restError stays null, so the status branches below
                    // fall back to their built-in messages.
                    String json = new String(((TypedByteArray) response.getBody()).getBytes());
                    restError = gson.fromJson(json, RestError.class);
                } catch (Exception ex) {
                    ErrorHandler.getInstance().setError(ex, "Fatal error");
                }

                switch (response.getStatus()) {
                    // 401 keeps the server's parsed message but forces its code to
                    // HTTP_UNAUTHORIZED.
                    case HTTP_UNAUTHORIZED:
                        if (restError != null) {
                            restError.setErrorCode(HTTP_UNAUTHORIZED);
                        } else {
                            restError = new RestError();
                            restError.setError("Authentication error");
                            restError.setErrorCode(HTTP_UNAUTHORIZED);
                        }
                        return restError;
                    case HTTP_BAD_REQUEST:
                        if (restError != null) {
                            restError.setErrorCode(HTTP_BAD_REQUEST);
                            if(restError.getErrorDetails() != null) {
                                // The title is copied into the message, so any non-null title then
                                // equals the message and is cleared. For example, title "Invalid
                                // phone" ends as message "Invalid phone" with title "".
                                restError.getErrorDetails().setMessage(restError.getErrorDetails().getTitle());

                                if (restError.getErrorDetails().getTitle() != null
                                        && restError.getErrorDetails().getTitle().equals(restError.getErrorDetails().getMessage()))
                                    restError.getErrorDetails().setTitle("");
                            }
                        } else {
                            restError = new RestError();
                            restError.setError("Request error: bad request");
                            restError.setErrorCode(HTTP_BAD_REQUEST);
                        }
                        return restError;
                    case HTTP_UPGRADE_REQUIRED:
                        if (restError != null) {
                            restError.setErrorCode(HTTP_UPGRADE_REQUIRED);
                        } else {
                            restError = new RestError();
                            restError.setError("Upgrade required");
                            restError.setErrorCode(HTTP_UPGRADE_REQUIRED);
                        }
                        return restError;
                    case HTTP_UNPROCESSABLE_ENTRY:
                        // 422 is parsed again by RestError.byRetrofit; its detail message becomes
                        // the error text, or a fixed fallback when that message is empty.
                        restError = RestError.byRetrofit(retrofitError);
                        restError.setError(!TextUtils.isEmpty(restError.getErrorDetails().getMessage())
                                ? restError.getErrorDetails().getMessage()
                                : "Request error: unprocessable entry");
                        restError.setErrorCode(HTTP_UNPROCESSABLE_ENTRY);
                        return restError;
                    case HTTP_INTERNAL_SERVER_ERROR:
                        // The body of a 500 is ignored; the user sees a fixed message while the
                        // full error is reported with its status.
                        RestError isError = new RestError();
                        isError.setError("Internal server error");
                        isError.setErrorCode(HTTP_INTERNAL_SERVER_ERROR);
                        ErrorHandler.getInstance().setError(retrofitError, "Request status:" + response.getStatus());
                        return isError;
                    default:
                        // Any other status gets code -1 and no message text; the report carries
                        // the status, e.g. "Request status:404".
                        RestError defError = new RestError();
                        defError.setErrorCode(HTTP_UNPARSEABLE_ERROR);
                        ErrorHandler.getInstance().setError(retrofitError, "Request status:" + response.getStatus());
                        return defError;
                }
            case UNEXPECTED:
            default:
                // UNEXPECTED and any unlisted kind are not mapped: the RetrofitError, which is
                // unchecked, is rethrown to the caller.
                throw retrofitError;
        }
    }

    /**
     * Update endpoint point url by string
     */
    public static void updateEndPoint(String endPoint, String rootEndPoint) {
        // Order matters: the field and both preferences are written before RestManager resets,
        // because the reset reads the endpoint back through getEndPoint(). Only the static
        // endPoint field is assigned here; the rootEndPoint field keeps its old value, while
        // getRootEndPoint returns the stored one.
        Objects.requireNonNull(restServiceSetting, "Can't update end point, init() must call first ");
        Rest.endPoint = endPoint;
        restServiceSetting.setEndPoint(endPoint);
        restServiceSetting.setRootEndPoint(rootEndPoint);
        RestManager.resetRestService();
    }
    //</editor-fold>

    protected String getAppId() {
        // These instance getters return the static values from init() and are null before it runs.
        return appID;
    }

    protected String getAppName() {
        return appName;
    }

    protected String getAppVersion() {
        return appVersion;
    }

    protected String getDeviceAppUUID() {
        return deviceAppUUID;
    }

    protected String getDeviceModel() {
        return deviceModel;
    }

    protected String getDeviceType() {
        return deviceType;
    }

    protected String getDeviceUUID() {
        return deviceUUID;
    }

    //<editor-fold desc="Inner Classes">

    /**
     * Interface for handler for direct rest request result
     */
    public interface OnDirectRequestListener {
        /**
         * success receives only status-200 responses; failure receives RequestErrors from other
         * statuses or from IOExceptions.
         */
        void success(Response response);

        void failure(RequestError requestError);
    }

    /**
     * Store information about rest url server point
     */
    @SaveOption(SaveMode.APPLY)
    @FilePreferences("REST_SERVICE")
    private interface IRestServiceSetting {
        /**
         * StoreBox generates this interface over the "REST_SERVICE" preference file; each setter
         * and getter pair shares one key, and SaveMode.APPLY writes asynchronously.
         */
        @KeyByString("END_POINT")
        void setEndPoint(String url);

        @KeyByString("END_POINT")
        String getEndPoint();

        @KeyByString("ROOT_END_POINT")
        void setRootEndPoint(String url);

        @KeyByString("ROOT_END_POINT")
        String getRootEndPoint();
    }
    //</editor-fold>
}
