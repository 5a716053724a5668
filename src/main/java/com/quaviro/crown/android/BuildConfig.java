package com.quaviro.crown.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quaviro.crown.android";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2148";
  public static final int VERSION_CODE = 2148;
}
