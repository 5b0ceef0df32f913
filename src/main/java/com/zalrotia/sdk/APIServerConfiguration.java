/*
 * Maps a chosen environment to a server configuration and an API token. getServerEnvironment pairs
 * five token constants with five ServerConf constants. A string resource found by name in the
 * calling app can then replace the token. The result comes back as a ServerEnvironment with final
 * fields.
 */
package com.zalrotia.sdk;

import android.content.Context;
import android.content.res.Resources;

public class APIServerConfiguration {
    public static final String APITokenBeta = "YOUR_STAGING_API_TOKEN";
    public static final String APITokenStaging = "YOUR_STAGING_API_TOKEN";
    public static final String APITokenProduction = "YOUR_PRODUCTION_API_TOKEN";
    public static final String APITokenHelloLive = "YOUR_PARTNER_API_TOKEN";
    public static final String APITokenLiveLogik = "YOUR_PARTNER_API_TOKEN";
    /**
     * Each ServerConf is built once when the class loads, from a host, null as the second argument
     * and API version 2. All five use the same API version.
     */
    public static final LvgConf.ServerConf apiBetaServerConfiguration = LvgConf.ServerConf.build(
            "https://beta.api-host.example",
            null,
            LvgConf.APIVersion.API_V2
    );
    public static final LvgConf.ServerConf apiStagingServerConfiguration = LvgConf.ServerConf.build(
            "https://staging.api-host.example",
            null,
            LvgConf.APIVersion.API_V2
    );
    public static final LvgConf.ServerConf apiProductionServerConfiguration = LvgConf.ServerConf.build(
            "https://go.api-host.example",
            null,
            LvgConf.APIVersion.API_V2
    );
    public static final LvgConf.ServerConf apiHelloLiveServerConfiguration = LvgConf.ServerConf.build(
            "https://go.partner-host.example",
            null,
            LvgConf.APIVersion.API_V2
    );
    public static final LvgConf.ServerConf apiLiveLogikServerConfiguration = LvgConf.ServerConf.build(
            "https://go.partner-host.example",
            null,
            LvgConf.APIVersion.API_V2
    );


    /**
     * Throws NullPointerException if environment is null, because a Java switch on an enum reads
     * the value's ordinal.
     */
    public static ServerEnvironment getServerEnvironment(Context context, String resourceName, LvgConf.Environment environment) {
        LvgConf.ServerConf serverConf = null;
        String token = APITokenLiveLogik;
        switch (environment) {
            case BETA:
                token = APITokenBeta;
                serverConf = apiBetaServerConfiguration;
                break;
            case STAGING:
                token = APITokenStaging;
                serverConf = apiStagingServerConfiguration;
                break;
            case PRODUCTION:
                token = APITokenProduction;
                serverConf = apiProductionServerConfiguration;
                break;
            case HELLOLIVE:
                token = APITokenHelloLive;
                serverConf = apiHelloLiveServerConfiguration;
                break;
            case LIVELOGIK:
                token = APITokenLiveLogik;
                serverConf = apiLiveLogikServerConfiguration;
                break;
            // An environment without a case leaves serverConf null and sets the token to null,
            // though the resource lookup below can still fill in the token.
            default:
                token = null;
                break;
        }

        // a token string resource in the app overrides the built-in token
        String bbt = getTokenFromResource(context, resourceName);
        // Only a non-null result replaces the token; when no resource is found, the token chosen
        // by the switch stays.
        if (bbt != null) {
            token = bbt;
        }

        return new ServerEnvironment(serverConf, token);
    }

    private static String getTokenFromResource(Context context, String resourceName) {
        String packageName = context.getPackageName();
        Resources res = context.getResources();
        // getIdentifier returns 0 when the package has no string resource with this name. That
        // case is mapped to null so the caller keeps the built-in token.
        int resourceId = res.getIdentifier(resourceName, "string", packageName);
        if (resourceId == 0) {
            return null;
        } else {
            return context.getString(resourceId);
        }
    }

    /**
     * Holder for the result. Both fields are final, and either can be null in the cases described
     * above.
     */
    public static class ServerEnvironment {
        public final LvgConf.ServerConf serverConf;
        public final String token;

        public ServerEnvironment(LvgConf.ServerConf serverConf, String token) {
            this.serverConf = serverConf;
            this.token = token;
        }
    }

}
