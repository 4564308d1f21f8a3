package com.privozo.afksummer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.yiyou.aszg.aligames";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aszg_jy";
  public static final int VERSION_CODE = 1001;
  public static final String VERSION_NAME = "1.0.1";
}
