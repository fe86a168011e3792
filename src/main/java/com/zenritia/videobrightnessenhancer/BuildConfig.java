package com.zenritia.videobrightnessenhancer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenritia.videobrightnessenhancer";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.40";
  public static final int VERSION_CODE = 40;
}
