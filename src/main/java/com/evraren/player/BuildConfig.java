package com.evraren.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evraren.player";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "360_v4";
  public static final int VERSION_CODE = 209;
  public static final String VERSION_NAME = "4.3";
}
