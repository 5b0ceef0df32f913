package com.zalrotia.sdk2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalrotia.selfservice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ProductionSelfService";
  public static final String FLAVOR_environment = "Production";
    public static final String FLAVOR_application = "SelfService";
  public static final int VERSION_CODE = 475;
  public static final String VERSION_NAME = "5.5.0";
}
