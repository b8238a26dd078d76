package com.soldelin.foeandroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soldelin.foeandroid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleUniversalUnity";
  public static final int VERSION_CODE = 1382;
  public static final String VERSION_NAME = "1.349.15";
  public static final String FLAVOR_arch = "universal";
  public static final boolean CRASHLYTICS = true;
  public static final String PLATFORM = "and_google";
  public static final boolean PAD_ENABLED = true;
  public static final String FLAVOR_target = "google";
  public static final String FLAVOR_type = "unity";
}
