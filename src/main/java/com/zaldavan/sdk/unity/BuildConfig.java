package com.zaldavan.sdk.unity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zaldavan.sdk.unity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2101;
  public static final String VERSION_NAME = "2.1.0.1";
  public static final boolean DEV_UNITY_LOG = true;
}
