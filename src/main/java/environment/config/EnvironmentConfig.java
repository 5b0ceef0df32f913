package environment.config;

import com.zalrotia.sdk.LvgConf;

/**
 * Server environment of the build flavor; this flavor is Production.
 */
public class EnvironmentConfig {
    /**
     * Fixed for the whole build; pointing at another server means building another flavor.
     */
    public static final LvgConf.Environment ENVIRONMENT = LvgConf.Environment.PRODUCTION;
}
