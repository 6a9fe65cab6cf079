package com.syvilio.oxbump;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvilio.oxbump";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "OxBump";
  public static final int VERSION_CODE = 19000;
  public static final String VERSION_NAME = "1.9.0";
}
