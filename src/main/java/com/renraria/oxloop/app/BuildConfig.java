package com.renraria.oxloop.app;

/**
 * Automatic configuration settings
 * 
 * Contains critical identification data like App ID and internal build codes.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renraria.oxloop.sample_institute";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 119;
  public static final String VERSION_NAME = "3.1.3.9";
}
