package com.telvaren.xdj;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.telvaren.xdj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 11600;
  public static final String VERSION_NAME = "1.16.0";
  // Fields from the variant
  public static final boolean LOG_DEBUG = false;
}
